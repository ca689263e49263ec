/*
 * Scroll listener with a single effect at the end of a content scroll. Its onScroll and
 * onScrollPositionChanged are empty, so intermediate scroll positions never reach the menu.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.View;

import com.telbero.android.lib.controller.listener.ViewEventListener;

/**
 * Passes the scrolled view to releaseCurrentMenu, together with this listener, once its scroll
 * finishes.
 */
class PageSelectListener implements ViewEventListener{
    final SGBackgroundMenu menu;

    PageSelectListener(final SGBackgroundMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onScrollFinished(final View child) {
        // This method has no guard on the view's type; whatever view the scroll reports is handed
        // on.
        menu.releaseCurrentMenu(child, this);
    }

    @Override
    public void onScroll(final int position, final float positionOffset, final int positionOffsetPixels) {
        return;
    }

    @Override
    public void onScrollPositionChanged(final int w, final int h) {
        return;
    }
}
