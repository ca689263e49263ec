/*
 * Completes the left-menu open that OpenLeftMenuLayoutListener starts, reaching the menu through
 * that parent.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.View;

import com.telbero.android.lib.controller.listener.ViewEventListener;

/**
 * One-shot listener that marks the left menu as open when the content layout reports a finished
 * scroll.
 */
class OpenLeftMenuPageListener implements ViewEventListener{
    final OpenLeftMenuLayoutListener parent;

    OpenLeftMenuPageListener(OpenLeftMenuLayoutListener layoutListener) {
        parent = layoutListener;
    }

    @Override
    public void onScrollFinished(final View child) {
        // It unregisters itself only when the finished view is an SgFrameLayout; for any other
        // view it stays registered and runs again on the next finished scroll.
        if (child instanceof SgFrameLayout) {
            final SgFrameLayout frame = (SgFrameLayout) child;
            frame.removeScrollListener(this);
        }

        // The open flags are set whatever kind of view reported.
        parent.menu.menuPresenting = false;
        parent.menu.setMenuOpen(true);
        parent.menu.setMenuOpenFinished(true);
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
