package com.telbero.android.lib.controller.listener;

import android.view.View;

/**
 * Interface for types that might need to be infomed of an inflated views event
 */
public interface ViewEventListener {

    /**
     * Called when the view has been attached to the Window
     *
     * @param attachedView - The view that has been attached
     */
    void onViewAttached(View attachedView);

    /**
     * Called when the attached view was scrolled
     *
     * @param offset         - The offset of the view
     * @param positionOffset - The position offset of the view
     * @param offsetPixels   - The pixels that have been offset from the top
     */
    void onScroll(int offset, float positionOffset, int offsetPixels);

    /**
     * Called when the view size attribute has changed
     *
     * @param width  - The new width
     * @param height - The new height
     */
    void onSizeChanged(int width, int height);
}
