/*
 * Loads and shows full-screen interstitials through one shared manager. The constructor prepares
 * the ad request and an AdMob load callback, and loadAd starts a load with them. The callback
 * stores the ad, and its full-screen callback clears the ad once it is shown and loads another
 * after a dismissal or a failed show. showAd displays an ad only while the app is in the
 * foreground, preferring the AdMob ad over a loaded Facebook one.
 */
package com.solrivo.android.main.ads;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.solrivo.android.main.WallpaperApplication;
import com.solrivo.android.main.utility.WallpaperUtils;

/**
 * Process-wide singleton holding one AdMob interstitial and an optional Facebook fallback. The
 * activity passed last is the one kept.
 */
public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    InterstitialAd admobAd;
    com.facebook.ads.InterstitialAd facebookAd;
    /**
     * Milliseconds of the latest successful load from either network. It is written by the AdMob
     * callback and by FacebookInterstitialListener.
     */
    long lastLoadTime = 0;
    /**
     * Told of loads (type 1 for AdMob, 0 for Facebook) and of AdMob load failures, but only when
     * it is non-null.
     */
    AdCallback listener;
    private AdRequest adRequest;
    private InterstitialAdLoadCallback loadCallback;
    private AppCompatActivity activity;

    private InterstitialAdManager(AppCompatActivity activity, AdCallback callback) {
        this.activity = activity;
        if (adRequest == null) {
            adRequest = WallpaperUtils.buildAdRequest(activity);
        }
        // admobAd is always null during construction, so the callback is always built; loadAd
        // depends on it.
        if (admobAd == null)
            loadCallback = new InterstitialAdLoadCallback() {
                @Override
                public final void onAdLoaded(InterstitialAd interstitialAd) {
                    Log.i("ads loaded", "seelog");
                    admobAd = interstitialAd;
                    lastLoadTime = System.currentTimeMillis();
                    // An AdMob success passes no view; only the type tells which network loaded.
                    if (listener != null)
                        listener.onLoaded(1, null);
                    admobAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public final void onAdDismissedFullScreenContent() {
                            admobAd = null;
                            Log.i("reloading after dismiss", "seelog");
                            loadAd();

                        }

                        @Override
                        public final void onAdFailedToShowFullScreenContent(AdError adError) {

                            admobAd = null;
                            loadAd();
                        }

                        @Override
                        public final void onAdShowedFullScreenContent() {
                            // Cleared as soon as the ad appears, so showAd cannot show the same ad
                            // twice; the replacement loads on dismissal.
                            admobAd = null;
                        }
                    });
                }

                @Override
                public final void onAdFailedToLoad(LoadAdError loadAdError) {
                    admobAd = null;
                    Log.i("failed to load", "seelog");
                    if (listener != null)
                        listener.onFailed();
                    // A Facebook ad that has not finished loading is destroyed and dropped. A
                    // loaded one is kept as the fallback for showAd.
                    if (facebookAd != null && !facebookAd.isAdLoaded()) {

                        facebookAd.destroy();
                        facebookAd = null;
                    }

                }
            };
    }

    /**
     * Double-checked creation, so concurrent callers get one instance. Each activity passed in
     * replaces the one kept.
     */
    private static InterstitialAdManager createInstance(AppCompatActivity activity) {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager(activity, null);
                }
            }
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Returns the current instance without creating one, so it is null until getInstance has run.
     */
    public static InterstitialAdManager peekInstance() {
        return instance;
    }

    public static InterstitialAdManager getInstance(AppCompatActivity activity) {
        return createInstance(activity);
    }

    /**
     * Does nothing until an activity, a request and a load callback exist. Each call starts a new
     * AdMob request, and its result arrives in loadCallback.
     */
    public final void loadAd() {
        if (activity == null)
            return;
        if (adRequest == null)
            return;
        if (loadCallback == null)
            return;

        InterstitialAd.load(
                activity,
                "INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                loadCallback
        );
    }

    public final void showAd() {
        Log.i("call to display", "seelog");
        try {
            // An app not in the foreground or an error reading it skips showing entirely.
            if (!WallpaperApplication.getInstance().isInForeground())
                return;

        } catch (Exception exception) {
            exception.printStackTrace();

            return;
        }

        Log.i("app on resumed", "seelog");

        try {
            // AdMob takes priority. The Facebook ad is shown only if it is non-null and reports
            // itself loaded; if neither is ready, nothing is shown.
            if (admobAd != null) {
                Log.i("before showing admob", "seelog");
                admobAd.show(activity);
            } else if (facebookAd != null && facebookAd.isAdLoaded()) {

                facebookAd.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
