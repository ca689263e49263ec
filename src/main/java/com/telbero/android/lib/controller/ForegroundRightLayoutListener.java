/*
 * Hides a right-aligned foreground menu in a single layout pass. It reads the menu's measured
 * width and stores it in the controller's savedWidth and the widthBeforeHide tag. It then sets the
 * right margin to minus that width so the menu sits just past the right edge, shows the menu and
 * unregisters itself. SlidingMenuController makes the menu invisible before registering this
 * listener, so the menu only appears once it has been moved.
 */
package com.telbero.android.lib.controller;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.RelativeLayout.LayoutParams;

import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.util.DeviceInfo;

class ForegroundRightLayoutListener implements OnGlobalLayoutListener {

    final SlidingMenuController controller;

    ForegroundRightLayoutListener(final SlidingMenuController slidingMenuController) {
        controller = slidingMenuController;
    }

    @Override
    public void onGlobalLayout() {
        controller.savedWidth = controller.menuLayout.getWidth();
        controller.menuLayout.setTag(IdResources.widthBeforeHide, controller.savedWidth);
        final LayoutParams menuLayoutParams = (LayoutParams) controller.menuLayout.getLayoutParams();
        menuLayoutParams.rightMargin = controller.savedWidth * -1;
        controller.menuLayout.setLayoutParams(menuLayoutParams);
        controller.menuLayout.setVisibility(View.VISIBLE);
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN))
            controller.menuLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        else
            controller.menuLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
