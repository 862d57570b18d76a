/* Stand-in for the Audience Network SDK's entry point: it only remembers that it was initialized. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }

    public static synchronized void initialize(Context context) {
        // This flag is set at once, while the real SDK initializes in the background.
        initialized = true;
    }
}
