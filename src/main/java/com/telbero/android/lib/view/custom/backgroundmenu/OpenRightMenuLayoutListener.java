/*
 * Opens the right menu on the content layout's first global layout. It unregisters itself, adds an
 * OpenRightMenuPageListener to finish the open, and smooth-scrolls the content to x equal to the
 * menu's width.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.ViewTreeObserver;

import com.telbero.android.lib.util.DeviceInfo;

class OpenRightMenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    final SGBackgroundMenu menu;

    OpenRightMenuLayoutListener(final SGBackgroundMenu menu) {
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
        
        OpenRightMenuPageListener listener = new OpenRightMenuPageListener(this);
        menu.contentLayout.addScrollListener(listener);

        // Unlike the left case, the content's left position is not used; a 250-pixel menu gives a
        // target of 250.
        final int rightOffset = menu.currentMenu.getWidth();
        menu.contentLayout.smoothScrollTo(rightOffset, 0, 0);
    }

}
