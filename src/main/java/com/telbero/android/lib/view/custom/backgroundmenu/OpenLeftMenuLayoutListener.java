/*
 * Opens the left menu on the content layout's first global layout. It unregisters itself and adds
 * an OpenLeftMenuPageListener to catch the end of the scroll. It then smooth-scrolls the content
 * to its left edge minus the menu's width.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.ViewTreeObserver;

import com.telbero.android.lib.util.DeviceInfo;

class OpenLeftMenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    final SGBackgroundMenu menu;

    OpenLeftMenuLayoutListener(final SGBackgroundMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onGlobalLayout() {
        //this will only get called once
        if (DeviceInfo.isSdkAtLeast(16)) {
            menu.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            menu.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        
        OpenLeftMenuPageListener listener = new OpenLeftMenuPageListener(this);
        menu.contentLayout.addScrollListener(listener);

        // For example, content left 0 and menu width 250 give a target of -250.
        final int leftOffset = menu.contentLayout.getLeft() - menu.currentMenu.getWidth();
        menu.contentLayout.smoothScrollTo(leftOffset, 0, 0);
    }

}
