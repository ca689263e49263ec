/*
 * Hides a left-aligned push-in menu beyond the left edge over two layout passes. The width goes
 * into this listener's own savedWidth and the widthBeforeHide tag, not into the controller's
 * field. The first pass sets the left margin to minus that width, which requests another layout.
 * The following pass unregisters the listener and makes the menu visible.
 */
package com.telbero.android.lib.controller;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.RelativeLayout.LayoutParams;

import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.util.DeviceInfo;

class PushInFromLeftLayoutListener implements OnGlobalLayoutListener {

    final SlidingMenuController controller;
    int savedWidth;
    boolean initialized;

    PushInFromLeftLayoutListener(final SlidingMenuController slidingMenuController) {
        controller = slidingMenuController;
        savedWidth = 0;
        initialized = false;
    }

    @Override
    public void onGlobalLayout() {
        final int width = controller.menuLayout.getWidth();

        // Only a non-zero width sticks: if the first pass measures 0, savedWidth stays 0 and a
        // later pass reads the width again.
        if (savedWidth == 0) {
            savedWidth = width;
            controller.menuLayout.setTag(IdResources.widthBeforeHide, savedWidth);
        }
        if (!initialized) {
            // first layout pass: move the menu out of sight
            final LayoutParams menuLayoutParams = (LayoutParams) controller.menuLayout.getLayoutParams();
            menuLayoutParams.leftMargin = savedWidth * -1;
            controller.menuLayout.setLayoutParams(menuLayoutParams);
            initialized = true;
        } else {
            if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN))
                controller.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else
                controller.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            controller.menuLayout.setVisibility(View.VISIBLE);
        }
    }
}
