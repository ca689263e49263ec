/*
 * Hands the view whose scroll finished to the menu's releaseCurrentMenu, passing itself as well,
 * and ignores both progress callbacks. It behaves the same as PageSelectListener.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.View;

import com.telbero.android.lib.controller.listener.ViewEventListener;

class PageSelectAltListener implements ViewEventListener{
    final SGBackgroundMenu menu;

    PageSelectAltListener(final SGBackgroundMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onScrollFinished(final View child) {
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
