/*
 * Follows a content scroll to slide the right menu into view. Each new scroll x moves the menu's
 * negative right margin toward 0 by the absolute scroll distance. When the scroll finishes, it
 * unregisters from the content layout and marks the menu open.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.View;
import android.widget.RelativeLayout;

import com.telbero.android.lib.controller.listener.ViewEventListener;

class RightMenuScrollListener implements ViewEventListener {
    final SGBackgroundMenu menu;
    int lastOffset;
    int baseMargin;

    RightMenuScrollListener(SGBackgroundMenu menu){
        this.menu = menu;
        lastOffset = 0;
        baseMargin = 0;
    }

    @Override
    public void onScrollFinished(final View child) {
        menu.contentLayout.removeScrollListener(this);
        menu.menuPresenting = false;
        menu.setMenuOpen(true);
        menu.setMenuOpenFinished(true);
    }

    @Override
    public void onScroll(final int position, final float positionOffset, final int positionOffsetPixels) {
        return;
    }

    @Override
    public void onScrollPositionChanged(final int scrollX, final int scrollY) {
        //only update if there is a difference
        if (scrollX != lastOffset) {
            // Recording scrollX first means a repeated report of the same position causes no
            // layout request.
            lastOffset = scrollX;
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.currentMenu.getLayoutParams();
            int currMargin = params.rightMargin;
            // A base of 0 means the base has not been captured yet, so it is taken from the margin
            // at the first changed position.
            if (baseMargin == 0) {
                baseMargin = currMargin;
            }

            // Example: base -250 and scrollX 100 give -150; any sum above 0 is clamped to 0.
            currMargin = baseMargin + Math.abs(lastOffset);
            currMargin = currMargin > 0  ? 0 : currMargin;        
            params.rightMargin = currMargin;
            menu.currentMenu.requestLayout();
        }
    }
}
