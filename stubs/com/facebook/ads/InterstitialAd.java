/* Stand-in for the Audience Network SDK's interstitial: nothing here loads it, so it is never ready to show. */
package com.facebook.ads;

public class InterstitialAd implements Ad {
    /** This stand-in has no load, so there is never an ad to show. */
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
