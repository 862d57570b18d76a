/*
 * Creates and loads an AdMob anchored adaptive banner as soon as it is constructed, sized to the
 * screen width in density-independent pixels. A successful load is reported to the AdCallback as
 * type 1 together with the AdView itself. A load error, or an exception while sizing or loading,
 * is reported as onFailed. destroy releases the AdView.
 */
package com.solrivo.android.main.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.solrivo.android.main.utility.WallpaperUtils;

public final class BannerAdLoader {
    Context context;
    private AdView adView;
    AdCallback listener;
    String adUnitId;

    public BannerAdLoader(Context context, String id, AdCallback listener) {
        this.context = context;
        this.listener = listener;
        this.adUnitId = id;
        // The request comes from the same shared builder that the app-open and interstitial loads
        // use.
        AdRequest request = WallpaperUtils.buildAdRequest(context);
        adView = new AdView(this.context);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public final void onAdLoaded() {
                // The listener receives the AdView itself, which AdRotator adds to its container.
                listener.onLoaded(1, adView);
            }

            @Override
            public final void onAdFailedToLoad(LoadAdError adError) {
                if (listener != null)
                    listener.onFailed();
            }

            @Override
            public final void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public final void onAdClosed() {
            }

            @Override
            public final void onAdImpression() {

            }
        });
        try {

            // The size is set before loadAd. A failure in either step falls through to onFailed,
            // so the rotator can move on to the next provider.
            adView.setAdSize(computeAdSize());
            adView.loadAd(request);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (listener != null)
                listener.onFailed();
        }
    }

    public final void destroy() {
        if (adView != null)
            adView.destroy();
    }

    /**
     * Converts the display width to dp by dividing pixels by density. For example, 1080 px at
     * density 2.75 gives 392 dp, truncated from 392.7. It then asks AdMob for the anchored
     * adaptive size at that width.
     */
    private AdSize computeAdSize() {
        try {
            Display display = context instanceof AppCompatActivity ? ((AppCompatActivity) context).getWindowManager()
                    .getDefaultDisplay() : ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        } catch (Exception ex) {
            ex.printStackTrace();
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            float adWidthPixels = dm.widthPixels;

            float density = dm.density;
            int adWidth = (int) (adWidthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        }
    }
}
