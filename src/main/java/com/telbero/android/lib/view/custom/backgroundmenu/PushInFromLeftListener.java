package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.View;
import android.widget.RelativeLayout;

import com.telbero.android.lib.controller.listener.ViewEventListener;

/**
 * Close path of a pushInFromLeft menu: while the content scrolls back, moves the menu's
 * left margin along with it, and releases the menu when the scroll has finished.
 */
class PushInFromLeftListener implements ViewEventListener {
    final SGBackgroundMenu menu;

    PushInFromLeftListener(final SGBackgroundMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onScrollFinished(final View child) {
        // Called while the content draws: the menu leaves its parent after this frame, not while
        // the parent is drawing its children.
        menu.post(new Runnable() {
            @Override
            public void run() {
                // This runs on a later pass of the message queue, after the current draw has
                // finished.
                menu.releaseCurrentMenu(child, PushInFromLeftListener.this);
            }
        });
    }

    @Override
    public void onScroll(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Page-style scroll events are not used by the close path.
        return;
    }

    @Override
    public void onScrollPositionChanged(final int scrollX, final int scrollY) {
        // With no current menu, a scroll moves nothing.
        if (menu.currentMenu != null) {
            // This cast requires the menu to sit in a RelativeLayout; other layout params throw
            // ClassCastException.
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.currentMenu.getLayoutParams();
            // The reverse of the open path: the content scrolled by the full width has margin 0,
            // the content back at 0 has margin -width, which hides the menu.
            params.leftMargin = Math.abs(scrollX) - menu.currentMenu.getWidth();
            // Without this, the changed margin would not be laid out until some other layout pass.
            menu.currentMenu.requestLayout();
        }
    }
}
