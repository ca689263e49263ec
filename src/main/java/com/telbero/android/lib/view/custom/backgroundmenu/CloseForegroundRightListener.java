package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.animation.Animation;

import com.telbero.android.lib.IdResources;

/**
 * Completion listener of the closing animation of a foregroundRight menu: gives the menu back
 * the width it had before it was compressed, then releases it.
 */
class CloseForegroundRightListener implements Animation.AnimationListener {
    final SGBackgroundMenu menu;

    CloseForegroundRightListener(final SGBackgroundMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationEnd(final Animation arg0) {
        final SgFrameLayout frame = menu.currentMenu;
        if (frame != null) {
            // Ended here, so no later frame of the animation compresses the menu again.
            frame.clearAnimation();
            final Object widthBeforeHide = frame.getTag(IdResources.widthBeforeHide);
            if (widthBeforeHide instanceof Integer) {
                frame.getLayoutParams().width = (Integer) widthBeforeHide;
            }
        }
        menu.releaseCurrentMenu(null, null);
    }

    @Override
    public void onAnimationRepeat(final Animation arg0) {
        return;
    }

    @Override
    public void onAnimationStart(final Animation arg0) {
        return;
    }
}
