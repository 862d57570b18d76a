/*
 * Facebook interstitial listener that writes back into an InterstitialAdManager's package-private
 * fields. Only a successful load has an effect: it stamps lastLoadTime and reports the ad to the
 * manager's listener as type 0 with the Ad object. Errors, clicks and display events are ignored.
 */
package com.solrivo.android.main.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

final class FacebookInterstitialListener implements InterstitialAdListener {
    final InterstitialAdManager interstitialManager;

    FacebookInterstitialListener(final InterstitialAdManager manager) {
        interstitialManager = manager;
    }

    @Override
    public final void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public final void onAdClicked(Ad ad) {

    }

    @Override
    public final void onAdLoaded(Ad ad) {
        interstitialManager.lastLoadTime = System.currentTimeMillis();
        if (interstitialManager.listener != null)
            interstitialManager.listener.onLoaded(0, ad);
    }

    @Override
    public final void onError(Ad ad, AdError adError) {
    }

    @Override
    public final void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public final void onLoggingImpression(Ad ad) {

    }
}
