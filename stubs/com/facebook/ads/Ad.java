/* Stand-in for the Audience Network SDK's common ad type, handed to listeners. */
package com.facebook.ads;

public interface Ad {
}
