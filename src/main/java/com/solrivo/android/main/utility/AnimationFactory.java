package com.solrivo.android.main.utility;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide-in animations for the picture that replaces the current one.
 */
public final class AnimationFactory {
    /**
     * Milliseconds.
     */
    private static final long DURATION = 300;

    /** The next picture comes in from the right. */
    public static Animation nextAnimation() {
        return slideIn(1.0f);
    }

    /** The previous picture comes in from the left. */
    public static Animation previousAnimation() {
        return slideIn(-1.0f);
    }

    /**
     * fromX is a fraction of the parent width: 1.0 starts one full width to the right, -1.0 one to
     * the left; it ends at 0, in place.
     */
    private static Animation slideIn(float fromX) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        return animation;
    }
}
