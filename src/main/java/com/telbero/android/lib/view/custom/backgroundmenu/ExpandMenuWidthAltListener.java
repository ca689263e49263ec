/*
 * Reveals the current menu over two global layout passes. The first pass records the menu's
 * natural width, stores it as the widthBeforeHide view tag and collapses the layout width to 0.
 * The layout this requests brings a second pass, which unregisters the listener, makes the menu
 * visible and starts an ExpandAnimation given 0 and the recorded width.
 * ExpandMenuAltAnimationListener handles the end of that animation.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.controller.animation.ExpandAnimation;
import com.telbero.android.lib.util.DeviceInfo;

class ExpandMenuWidthAltListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SGBackgroundMenu menu;
    int width;
    boolean sized;

    ExpandMenuWidthAltListener(SGBackgroundMenu menu) {
        this.menu = menu;
        width = 0;
        sized = false;
    }

    @Override
    public void onGlobalLayout() {
        // The width is read only while it is still 0, so the later pass, which sees the collapsed
        // view, keeps the width measured before collapsing; for example, 250 stays 250.
        if ( width == 0) {
            width = menu.currentMenu.getWidth();
            menu.currentMenu.setTag(IdResources.widthBeforeHide, width);
        }

        if (!sized) {
            sized = true;
            ((RelativeLayout.LayoutParams) menu.currentMenu.getLayoutParams()).width = 0;
            menu.currentMenu.requestLayout();
       } else {
            //if we are sized, then remove this listener
            if (DeviceInfo.isSdkAtLeast(16)) {
                menu.currentMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                menu.currentMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

           //now animate
           final int animTime  = 600;
           ExpandAnimation anim = new ExpandAnimation(menu.currentMenu, 0, width, true, animTime);
           anim.setInterpolator(SGBackgroundMenu.scrollInterpolator);
           anim.setAnimationListener(new ExpandMenuAltAnimationListener(this));

            menu.currentMenu.setVisibility(View.VISIBLE);
           menu.currentMenu.startAnimation(anim);
        }
    }
}
