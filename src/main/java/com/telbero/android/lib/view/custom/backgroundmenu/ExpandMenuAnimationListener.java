/*
 * Animation callback for the expand animation started by ExpandMenuWidthListener. Only the end
 * event matters: it reaches the menu through that parent listener, clears menuPresenting, and then
 * marks the menu open and open-finished.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.animation.Animation;

class ExpandMenuAnimationListener implements Animation.AnimationListener{
    final ExpandMenuWidthListener parent;

    ExpandMenuAnimationListener(ExpandMenuWidthListener layoutListener) {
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
