/*
 * Routes lifecycle events to AppOpenManager in the adapter form the AndroidX lifecycle library
 * uses. Only ON_START is acted on, by calling receiver.onStart. An onAny pass and all other events
 * do nothing.
 */
package com.solrivo.android.main.ads;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
        final AppOpenManager receiver;

        AppOpenManager_LifecycleAdapter(final AppOpenManager manager) {
            receiver = manager;
        }

        @Override
        public final void callMethods(
                LifecycleOwner source,
                Lifecycle.Event event,
                boolean onAny,
                MethodCallsLogger logger) {
            boolean hasLogger = logger != null;
            if (onAny) {
                return;
            }
            if (event == Lifecycle.Event.ON_START) {
                // When a logger is supplied it must approve the call, so onStart runs at most once
                // for the event.
                if (!hasLogger
                        || logger.approveCall("onStart", 1)) {
                    receiver.onStart();
                    return;
                }
            }
        }
    }
