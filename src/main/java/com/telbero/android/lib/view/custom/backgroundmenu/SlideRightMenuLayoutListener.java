/*
 * Right-hand counterpart of the left slide. The first global layout sets the menu's right margin
 * to minus its width. The second unregisters, adds a RightMenuScrollListener that shrinks that
 * margin as the content scrolls, shows the menu and scrolls to x equal to the width.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.telbero.android.lib.util.DeviceInfo;

class SlideRightMenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SGBackgroundMenu menu;
    boolean marginApplied;
    int offset;

    
    SlideRightMenuLayoutListener(SGBackgroundMenu menu) {
        this.menu = menu;
        marginApplied = false;
        offset = 0;
    }

    @Override
    public void onGlobalLayout() {
        final int width = menu.currentMenu.getWidth();
        // The width is taken once, on the first call that sees a nonzero width, so later passes
        // reuse it.
        if ( offset == 0) {
            offset = width;
        }

        if (!marginApplied) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.currentMenu.getLayoutParams();
            params.rightMargin = offset * -1;

            marginApplied = true;
            menu.currentMenu.setLayoutParams(params);

       } else {
            //if we are sized, then remove this listener
            if (DeviceInfo.isSdkAtLeast(16)) {
                menu.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                menu.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            menu.contentLayout.addScrollListener(new RightMenuScrollListener(menu));

            menu.currentMenu.setVisibility(View.VISIBLE);
            // A 250-pixel menu starts at margin -250 and the content scrolls to 250.
            menu.contentLayout.smoothScrollTo(offset, 0, 0);
        }
    }
}
