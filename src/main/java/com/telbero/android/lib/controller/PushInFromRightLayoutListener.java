/*
 * Hides a right-aligned push-in menu in one layout pass. It keeps the first measured width in its
 * own savedWidth, unregisters itself, sets the right margin to minus that width and shows the
 * menu. Unlike the foreground listeners, it writes neither the controller's savedWidth nor the
 * widthBeforeHide tag.
 */
package com.telbero.android.lib.controller;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.RelativeLayout.LayoutParams;

import com.telbero.android.lib.util.DeviceInfo;

class PushInFromRightLayoutListener implements OnGlobalLayoutListener {

    final SlidingMenuController controller;
    int savedWidth;

    PushInFromRightLayoutListener(final SlidingMenuController slidingMenuController) {
        this.controller = slidingMenuController;
        savedWidth = 0;
    }

    @Override
    public void onGlobalLayout() {
        final int width = controller.menuLayout.getWidth();

        if (savedWidth == 0) {
            savedWidth = width;
        }
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN))
            controller.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            controller.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        final LayoutParams menuLayoutParams = (LayoutParams) controller.menuLayout.getLayoutParams();
        menuLayoutParams.rightMargin = savedWidth * -1;
        controller.menuLayout.setLayoutParams(menuLayoutParams);

        controller.menuLayout.setVisibility(View.VISIBLE);
    }
}
