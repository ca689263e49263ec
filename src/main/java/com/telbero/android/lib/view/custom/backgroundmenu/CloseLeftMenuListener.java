package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.View;

import com.telbero.android.lib.controller.listener.ViewEventListener;

/**
 * Passes the attached child to releaseCurrentMenu, together with this listener.
 */
class CloseLeftMenuListener implements ViewEventListener{
    final SGBackgroundMenu menu;

    CloseLeftMenuListener(final SGBackgroundMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onViewAttached(final View child) {
        // Passing this lets releaseCurrentMenu identify, and presumably unregister, the calling
        // listener.
        menu.releaseCurrentMenu(child, this);
    }

    @Override
    public void onScroll(final int position, final float positionOffset, final int positionOffsetPixels) {
        return;
    }

    @Override
    public void onSizeChanged(final int w, final int h) {
        return;
    }
}
