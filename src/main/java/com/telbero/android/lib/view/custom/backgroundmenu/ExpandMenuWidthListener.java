/*
 * Follows the same two-pass reveal as the alt variant but ends in ExpandMenuAnimationListener. The
 * first global layout saves the menu's width, also as the widthBeforeHide tag, and sets its layout
 * width to 0. The layout this requests makes the second call remove the listener and start the
 * expand animation with the menu made visible.
 */
package com.telbero.android.lib.view.custom.backgroundmenu;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.controller.animation.ExpandAnimation;
import com.telbero.android.lib.util.DeviceInfo;

class ExpandMenuWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SGBackgroundMenu menu;
    int width;
    boolean sized;

    ExpandMenuWidthListener(SGBackgroundMenu menu) {
        this.menu = menu;
        width = 0;
        sized = false;
    }

    @Override
    public void onGlobalLayout() {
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
                // Removal must come before animating; otherwise every layout pass during the
                // animation would build and start a new one. The removal method's name differs
                // from API 16 on.
                menu.currentMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                menu.currentMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

           //now animate
           final int animTime  = 600;
           ExpandAnimation anim = new ExpandAnimation(menu.currentMenu, 0, width, true, animTime);
           anim.setInterpolator(SGBackgroundMenu.scrollInterpolator);
           anim.setAnimationListener(new ExpandMenuAnimationListener(this));

           menu.currentMenu.setVisibility(View.VISIBLE);
           menu.currentMenu.startAnimation(anim);
        }
    }
}
