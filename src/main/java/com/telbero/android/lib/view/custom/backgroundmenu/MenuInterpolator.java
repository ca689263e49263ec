package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.animation.Interpolator;

/**
 * Decelerating curve for the menu animations: fast at the start, easing into the end position.
 */
class MenuInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        // Quintic ease-out: 0 maps to 0, 1 maps to 1, and half the time covers about 97% of the
        // distance.
        t -= 1.0f;
        // Example: t = 0.8 gives 1 - 0.2^5 = 0.99968. Values outside 0..1 are not clamped.
        return t * t * t * t * t + 1.0f;
    }
}
