/* Stand-in for the Audience Network SDK's native banner renderer: it returns a plain bar showing the word "Ad". */
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_50(50);

        private final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    private NativeBannerAdView() {
    }

    /**
     * The ad argument is ignored. Unlike the SDK, which fills the view from the loaded ad, this
     * always draws the same labelled bar.
     */
    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type,
                              NativeAdViewAttributes attributes) {
        if (attributes == null)
            attributes = new NativeAdViewAttributes();
        FrameLayout bar = new FrameLayout(context);
        bar.setBackgroundColor(attributes.backgroundColor);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(attributes.titleTextColor);
        label.setGravity(Gravity.CENTER);
        bar.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        float density = context.getResources().getDisplayMetrics().density;
        int heightPx = (int) (type.heightDp * density + 0.5f);
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        return bar;
    }
}
