package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.animation.Interpolator;

/**
 * Decelerating curve for the content scroller of an {@link SgFrameLayout}.
 */
class ScrollInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        // Quintic ease-out, the same curve as the menu animations.
        t -= 1.0f;
        // Example: t = 0.5 gives 1 - 0.5^5 = 0.96875.
        return t * t * t * t * t + 1.0f;
    }
}
