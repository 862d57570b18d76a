/*
 * Loads a Facebook native banner and renders it as a HEIGHT_50 view with fixed colours. loadAd
 * replaces any held ad and registers this object as its listener. onAdLoaded renders the current
 * ad and reports it as type 0, and onError reports failure; both ignore callbacks from ads that
 * are no longer held. destroyAd releases the held ad.
 */
package com.solrivo.android.main.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

public class NativeBannerAdLoader implements NativeAdListener {
    private static final String TAG = "b";

    private NativeBannerAd nativeAd;

    private final NativeBannerAdView.Type adSize = NativeBannerAdView.Type.HEIGHT_50;

    private int backgroundColor;
    private int titleColor;
    private int buttonTextColor;
    private int descriptionColor;
    private int buttonColor;
    String placementId;
    private final Context context;
    AdCallback listener;

    /**
     * Only stores its arguments and fixes the colours; nothing loads until loadAd is called.
     */
    public NativeBannerAdLoader(Context context, String placementId, AdCallback listener) {
        this.context = context;
        this.listener = listener;
        this.placementId = placementId;

        backgroundColor = 0xffffffff;
        titleColor = 0xff4e5665;
        buttonTextColor = 0xffffffff;
        descriptionColor = 0xff90949c;
        buttonColor = 0xff4080ff;

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Callbacks for an ad that loadAd replaced or destroyAd cleared are dropped, so a late
        // result from an old request is never rendered or reported.
        if (nativeAd == null || nativeAd != ad || context == null) {
            return;
        }

        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            return;
        }

        NativeAdViewAttributes attributes;
        attributes = new NativeAdViewAttributes()
                .setBackgroundColor(backgroundColor)// Background color
                .setTitleTextColor(titleColor)// Title text color
                .setDescriptionTextColor(descriptionColor)// Description text color
                .setButtonBorderColor(buttonColor)
                .setButtonTextColor(buttonTextColor)// Button text color
                .setButtonColor(buttonColor);// Button background color

        // The rendered view goes to the listener as type 0, which AdRotator treats as a native
        // banner and schedules a refresh for.
        View view = NativeBannerAdView.render(context, nativeAd, adSize, attributes);
        this.listener.onLoaded(0, view);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // Same staleness check as onAdLoaded, so an error from an old request does not cause a
        // provider change.
        if (nativeAd != ad)
            return;
        listener.onFailed();
    }

    /**
     * Exceptions from destroy, including one from a null nativeAd, are swallowed, and the field is
     * cleared afterwards in every case.
     */
    public final void destroyAd() {
        try {
            nativeAd.destroy();
        } catch (Exception exception) {

        }
        nativeAd = null;
    }

    public final void loadAd() {
        // A held ad is released before it is replaced.
        if (nativeAd != null)
            destroyAd();
        // Instantiate a NativeBannerAd object.
        nativeAd = new NativeBannerAd(context, placementId);
        nativeAd.setAdListener(this);
        nativeAd.loadAd();

    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
    }
}
