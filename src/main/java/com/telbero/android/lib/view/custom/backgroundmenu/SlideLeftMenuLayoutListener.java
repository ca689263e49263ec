/*
 * Slides the left menu in over two global layouts. The first pass pushes the menu off with a
 * negative left margin equal to its width. The second pass unregisters, attaches a
 * LeftMenuScrollListener, shows the menu and scrolls the content to its left edge minus that
 * width.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.telbero.android.lib.util.DeviceInfo;

class SlideLeftMenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SGBackgroundMenu menu;
    boolean marginApplied;
    int offset;

    SlideLeftMenuLayoutListener(SGBackgroundMenu menu) {
        this.menu = menu;
        marginApplied = false;
        offset = 0;
    }

    @Override
    public void onGlobalLayout() {
        final int width = menu.currentMenu.getWidth();
        if ( offset == 0) {
            offset = width;
        }

        if (!marginApplied) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.currentMenu.getLayoutParams();
            params.leftMargin = offset * -1;

            marginApplied = true;
            // setLayoutParams requests a new layout, which brings the second call; for example, a
            // 250-pixel menu gets margin -250 and the scroll target becomes the content's left
            // minus 250.
            menu.currentMenu.setLayoutParams(params);

       } else {
            //if we are sized, then remove this listener
            if (DeviceInfo.isSdkAtLeast(16)) {
                menu.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                menu.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            final int leftOffset = menu.contentLayout.getLeft() - offset;
            menu.contentLayout.addScrollListener(new LeftMenuScrollListener(menu));

            menu.currentMenu.setVisibility(View.VISIBLE);
            menu.contentLayout.smoothScrollTo(leftOffset, 0, 0);
        }
    }
}
