/* Stand-in for the ad SDK's initialization status: an empty marker handed to the listener. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
