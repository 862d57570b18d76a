/* Stand-in for the Audience Network SDK's error report. */
package com.facebook.ads;

public class AdError {
}
