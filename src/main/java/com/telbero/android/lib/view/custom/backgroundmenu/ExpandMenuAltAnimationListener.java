/*
 * Animation callback for the expand animation started by ExpandMenuWidthAltListener. Only the end
 * event has an effect: it clears the menu's menuPresenting flag and then marks the menu open and
 * open-finished. The start and repeat events are ignored.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.animation.Animation;

class ExpandMenuAltAnimationListener implements Animation.AnimationListener{
    final ExpandMenuWidthAltListener parent;

    ExpandMenuAltAnimationListener(ExpandMenuWidthAltListener layoutListener) {
        parent = layoutListener;
    }

    @Override
    public void onAnimationEnd(final Animation arg0) {
        parent.menu.menuPresenting = false;
        parent.menu.setMenuOpen(true);
        parent.menu.setMenuOpenFinished(true);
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
