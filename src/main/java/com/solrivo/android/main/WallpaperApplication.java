/*
 * Sets up app-wide state at startup: it keeps the application in a static field for getInstance,
 * initializes ads, and registers an ActivityTracker that isInForeground later queries. While
 * preference "8" is 0, it saves the default display size in portrait order, the short side under
 * "8" and the long side under "7". When preference "n" is above 2, it creates an AppOpenManager
 * with the same tracker.
 */
package com.solrivo.android.main;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.solrivo.android.main.ads.AppOpenManager;
import com.solrivo.android.main.dynamic.ActivityTracker;
import com.solrivo.android.main.utility.Preferences;
import com.solrivo.android.main.utility.WallpaperUtils;

public class WallpaperApplication extends Application {

	private static WallpaperApplication instance;
	ActivityTracker activityTracker;

	public static WallpaperApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		WallpaperUtils.initAds(this);
		try {
			// Loads and initializes the AsyncTask class here on the main thread during startup,
			// swallowing any failure.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			// ignored
		}
		activityTracker = new ActivityTracker();
		registerActivityLifecycleCallbacks(activityTracker);
		// Once "8" holds a nonzero width this block is skipped, so the size is measured only once.
		if (Preferences.getPreference(getApplicationContext(),
				"8", 0) == 0) {
			WindowManager wm;
			wm = (WindowManager)(getSystemService(Context.WINDOW_SERVICE));
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			// store the portrait orientation: width is the shorter side
			if (width > height) {
				int temp = width;
				width = height;
				height = temp;
			}
			Preferences.setPreference(this, "8", width);
			Preferences.setPreference(this, "7", height);
		}
		if (Preferences.getPreference(this, "n", 0) > 2) {
			new AppOpenManager(this, this.activityTracker);
		}
	}

	public final boolean isInForeground() {
		return this.activityTracker.isForeground();
	}
}
