/*
 * Keeps one AdMob app-open ad and shows it whenever the whole process comes to the foreground. The
 * constructor registers with ProcessLifecycleOwner, so onStart runs on each process ON_START.
 * onStart shows the held ad if it is under four hours old and no ad is on screen; otherwise it
 * starts a load. After a dismissal or a failed show, the ad is dropped and a new one is loaded for
 * the next start.
 */
package com.solrivo.android.main.ads;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.solrivo.android.main.dynamic.ActivityTracker;
import com.solrivo.android.main.utility.WallpaperUtils;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver {
        private final Context context;
        AppOpenAd loadedAd = null;
        /**
         * Static, so every instance shares it. It is set when an ad appears and cleared on
         * dismissal, which stops onStart from showing a second ad over the first.
         */
        static boolean isAdShowing = false;
        private AppOpenAd.AppOpenAdLoadCallback loadCallback;
        ActivityTracker activityProvider;

        public AppOpenManager(Context context, final ActivityTracker activityProvider) {
            this.context = context;
            this.activityProvider = activityProvider;
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        }

        public final void loadAd() {
            if (context == null)
                return;
            // A held ad that is still within four hours is kept, so repeated calls do not replace
            // it.
            if (hasValidAd())
                return;
            loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

                @Override
                public final void onAdLoaded(AppOpenAd ad) {
                    loadedAd = ad;
                    loadTime = (new Date()).getTime();
                }

                // A failed load leaves loadedAd null, so the next onStart calls loadAd again.
                @Override
                public final void onAdFailedToLoad(LoadAdError loadAdError) {
                }
            };
            AdRequest request = WallpaperUtils.buildAdRequest(context);
            AppOpenAd.load(context, "APP_OPEN_AD_UNIT_ID", request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }

        private long loadTime = 0;

        // An app open ad is only used within four hours of loading.
        private boolean isLoadedRecently() {
            // Four hours is 14,400,000 ms, which fits in int arithmetic. With loadTime at 0
            // nothing counts as recent.
            return (new Date()).getTime() - loadTime < (1000 * 60 * 60 * 4);
        }

        private boolean hasValidAd() {
            return loadedAd != null && isLoadedRecently();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            if (context == null)
                return;
            if (!isAdShowing && hasValidAd()) {
                FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                    @Override
                    public final void onAdDismissedFullScreenContent() {
                        loadedAd = null;
                        isAdShowing = false;
                        loadAd();
                    }

                    @Override
                    public final void onAdFailedToShowFullScreenContent(AdError adError) {
                        loadedAd = null;
                        loadAd();
                    }

                    @Override
                    public final void onAdShowedFullScreenContent() {

                        isAdShowing = true;

                    }
                };
                loadedAd.setFullScreenContentCallback(fullScreenContentCallback);
                // Without a current activity the ad is not shown and stays held for the next
                // start, as long as it is still recent.
                if (activityProvider != null && activityProvider.getCurrentActivity() != null)
                    loadedAd.show(activityProvider.getCurrentActivity());
            } else {
                // Also reached while an ad is showing; there loadAd returns at once, because the
                // held ad is still valid.
                loadAd();
            }
        }
    }
