package com.telbero.android.lib.controller.listener;

/**
 * To be used when a view gets hidden or visible
 *
 */
public interface ViewStateListener {
    /**
     * Called when the view has been
     * changed from visible to hidden
     */
    void onHide();
    /**
     * Called when the view has been changed from hidden to visible
     */
    void onShow();
}
