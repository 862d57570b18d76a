/* Stand-in for the Audience Network SDK's native banner ad: a load answers later on the main looper with a blank ad. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeBannerAd implements Ad {
    private final Context context;
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public NativeBannerAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never fetches or fails: unlike the SDK, onError is never called and the placement id goes
     * unused.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                loaded = true;
                if (listener != null)
                    listener.onAdLoaded(NativeBannerAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
