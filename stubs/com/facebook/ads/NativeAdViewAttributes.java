/* Stand-in for the Audience Network SDK's native view colours, set fluently. */
package com.facebook.ads;

public class NativeAdViewAttributes {
    int backgroundColor = 0xffffffff;
    int titleTextColor = 0xff000000;
    int descriptionTextColor = 0xff000000;
    int buttonBorderColor = 0xff000000;
    int buttonTextColor = 0xff000000;
    int buttonColor = 0xffffffff;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        descriptionTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        buttonBorderColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        buttonColor = color;
        return this;
    }
}
