/*
 * Hides a left-aligned foreground menu beyond the left edge once layout has measured its width.
 * SlidingMenuController makes the menu invisible and then registers this listener on the menu's
 * tree observer. Every pass copies the width into the controller's savedWidth and the
 * widthBeforeHide tag. The first pass sets the left margin to minus that width, which requests
 * another layout. The next pass shows the menu and unregisters the listener.
 */
package com.telbero.android.lib.controller;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.RelativeLayout.LayoutParams;

import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.util.DeviceInfo;

class ForegroundLeftLayoutListener implements OnGlobalLayoutListener {

    final SlidingMenuController controller;
    boolean initialized;

    ForegroundLeftLayoutListener(final SlidingMenuController slidingMenuController) {
        controller = slidingMenuController;
        initialized = false;
    }

    @Override
    public void onGlobalLayout() {
        controller.savedWidth = controller.menuLayout.getWidth();
        controller.menuLayout.setTag(IdResources.widthBeforeHide, controller.savedWidth);
        if (!this.initialized) {
            // first layout pass: move the menu out of sight
            final LayoutParams menuLayoutParams = (LayoutParams) controller.menuLayout.getLayoutParams();
            menuLayoutParams.leftMargin = controller.savedWidth * -1;
            controller.menuLayout.setLayoutParams(menuLayoutParams);
            initialized = true;
        } else {
            controller.menuLayout.setVisibility(View.VISIBLE);
            // removeOnGlobalLayoutListener exists only from Jelly Bean (API 16); older releases
            // need the older removeGlobalOnLayoutListener name.
            if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN))
                controller.menuLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else
                controller.menuLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
