/*
 * Tracks activity lifecycle callbacks to keep a reference to the activity most recently created or
 * resumed. It also keeps a count of resumed activities, so callers can ask whether any activity is
 * in the foreground and can fetch the current one.
 */
package com.solrivo.android.main.dynamic;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	/**
	 * Goes up on each resume and down on each pause, so it is above zero only while a resume has
	 * not yet been matched by a pause.
	 */
	private int resumedCount;
	private Activity currentActivity;

	@Override
	public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
		this.currentActivity = activity;
	}

	@Override
	public final void onActivityDestroyed(final Activity activity) {
		// Only the current activity's destruction clears the reference.
		if (this.currentActivity == activity)
			this.currentActivity = null;
	}

	@Override
	public final void onActivityPaused(final Activity activity) {
		this.resumedCount--;
	}

	@Override
	public final void onActivityResumed(final Activity activity) {
		this.currentActivity = activity;
		this.resumedCount++;
	}

	@Override
	public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
	}

	@Override
	public final void onActivityStarted(final Activity activity) {
	}

	@Override
	public final void onActivityStopped(final Activity activity) {
	}

	public final boolean isForeground() {
		return this.resumedCount > 0;
	}

	public final Activity getCurrentActivity() {
		return this.currentActivity;
	}
}
