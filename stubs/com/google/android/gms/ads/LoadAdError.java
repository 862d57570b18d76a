/* Stand-in for the ad SDK's load error report. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
