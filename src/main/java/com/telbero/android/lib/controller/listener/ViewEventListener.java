package com.telbero.android.lib.controller.listener;

import android.view.View;

/**
 * Interface for types that follow the scrolling of a background menu view
 */
public interface ViewEventListener {

    /**
     * Called when the view has finished a scroll
     *
     * @param scrolledView - The view that has scrolled
     */
    void onScrollFinished(View scrolledView);

    /**
     * Called when the attached view was scrolled
     *
     * @param position       - The number of whole view widths scrolled
     * @param positionOffset - The fraction of a view width scrolled past position
     * @param offsetPixels   - The pixels scrolled past position
     */
    void onScroll(int position, float positionOffset, int offsetPixels);

    /**
     * Called on every frame of a smooth scroll with the current scroll position
     *
     * @param x - The horizontal scroll position
     * @param y - The vertical scroll position
     */
    void onScrollPositionChanged(int x, int y);
}
