/*
 * Shows one banner in a container by trying ad providers in providerOrder, starting at
 * providerIndex. Each loader reports back through a ProviderListener. A success puts the view in
 * the container and makes its parent visible. A failure advances providerIndex and tries the next
 * provider, and running out of providers hides the parent. Native banners reload every 45 seconds
 * through refreshTask on the main-thread handler, and stop releases both loaders and the pending
 * refresh.
 */
package com.solrivo.android.main.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solrivo.android.main.utility.Preferences;
import com.solrivo.android.main.utility.WallpaperUtils;

public final class AdRotator {
    Context context;
    // 1: AdMob banner, 2: no ad, anything else: native banner
    int[] providerOrder = {1, 0};
    /**
     * Position in providerOrder of the provider being tried. It only ever increases, so a provider
     * that failed is not tried again.
     */
    int providerIndex = 0;
    int shownCount = 0;
    ViewGroup container;
    NativeBannerAdLoader nativeAdLoader;
    BannerAdLoader bannerAdLoader;
    String nativeAdUnitId, bannerAdUnitId;
    /**
     * Posted 45 seconds after a native banner is shown. Reloading replaces the held native ad, and
     * that ad's onLoaded posts this again, so native banners keep refreshing until stop removes it
     * or the providers run out.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            if (nativeAdLoader != null)
                nativeAdLoader.loadAd();
        }
    };
    Handler handler;

    public AdRotator(Context context, ViewGroup container) {
        this.context = context;
        // Main-looper handler, so refreshTask runs on the UI thread, where the loaders and views
        // are used.
        this.handler = new Handler(Looper.getMainLooper());
        this.container = container;
        this.nativeAdUnitId = null;
        this.bannerAdUnitId = "BANNER_AD_UNIT_ID";

        // A first-install time of zero or less skips the check, so loading goes ahead.
        long installedTimestamp = WallpaperUtils.getFirstInstallTime(context);
        // After more than one day since install (86,400,000 ms) and over 10 counted launches the
        // container is hidden and nothing is loaded.
        if (installedTimestamp > 0 && (System.currentTimeMillis() - installedTimestamp)
                > (24L * 1000 * 60 * 60)) {
            int launchCount = Preferences.getInt(context, "n", 0);
            if (launchCount > 10) {

                hideContainer();
                return;
            }

        }
        loadCurrentProvider();


    }

    /**
     * Walks providerOrder from providerIndex and starts the first usable provider. With the order
     * {1, 0} it starts the AdMob banner. If that fails, onFailed moves to index 1, the native
     * slot. That slot is skipped because the unit id is null, so providerIndex reaches 2 and the
     * container is hidden.
     */
    private void loadCurrentProvider() {

        for (int index = providerIndex; index < providerOrder.length; index++) {
            if (providerOrder[index] == 1) {

                // Any native loader from an earlier slot is destroyed before the banner takes over
                // the container.
                releaseNativeAd();
                bannerAdLoader = new BannerAdLoader(context, bannerAdUnitId, new ProviderListener());
                return;
            }
            // Type 2 releases the native ad and leaves the container as it is, with nothing
            // loading.
            if (providerOrder[index] == 2) {
                releaseNativeAd();
                return;
            }


            //start loading provider
            // With no native unit id the provider is skipped, and providerIndex advances for
            // onFailed to use.
            if (nativeAdUnitId == null || nativeAdUnitId.trim().equals("")) {
                providerIndex++;
                continue;
            }

            nativeAdLoader = new NativeBannerAdLoader(context, nativeAdUnitId, new ProviderListener());
            nativeAdLoader.loadAd();
            return;
        }
        // Reached only when every remaining slot was skipped.
        hideContainer();
    }

    private void releaseNativeAd() {
        try {
            if (nativeAdLoader != null) {
                nativeAdLoader.destroyAd();
                nativeAdLoader = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Releases the native ad first, so a refresh that still fires finds no loader. It then cancels
     * the refresh and destroys the banner. Errors are swallowed or printed rather than thrown.
     */
    public final void stop() {
        releaseNativeAd();
        try {
            handler.removeCallbacks(refreshTask);
        } catch (Exception ex) {
        }
        if (bannerAdLoader != null) {
            try {
                bannerAdLoader.destroy();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    /**
     * Hides the container's parent, not only the container. A null or non-ViewGroup parent throws,
     * and the exception is printed rather than propagated.
     */
    private void hideContainer() {
        try {
            container.removeAllViews();
            ((ViewGroup) container.getParent()).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final class ProviderListener implements AdCallback {
        @Override
        public final void onLoaded(int adtype, Object view) {
            // A null view is ignored, and whatever is already displayed stays.
            if (view == null)
                return;

            View adView = (View) view;

            if (container == null)
                return;
            // Only one ad view is held at a time; the old one is removed before the new one is
            // added at index 0.
            container.removeAllViews();
            try {
                ((ViewGroup) container.getParent()).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.setBackgroundColor(0x00000000);
            container.setVisibility(View.VISIBLE);
            container.addView(adView, 0);
            // Only native banners (type 0) schedule a refresh; an AdMob banner view is left in
            // place.
            if (adtype == 0)
                handler.postDelayed(refreshTask, 45000L);
            shownCount++;

        }

        @Override
        public final void onFailed() {
            if (container == null)
                return;
            // Reaching the end of providerOrder cancels any pending refresh and hides the
            // container; otherwise the next slot is tried.
            providerIndex++;
            if (providerIndex == providerOrder.length) {
                try {
                    handler.removeCallbacks(refreshTask);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                hideContainer();
            } else
                loadCurrentProvider();
        }
    }
}
