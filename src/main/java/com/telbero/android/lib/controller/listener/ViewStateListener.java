package com.telbero.android.lib.controller.listener;

/**
 * Told when the soft keyboard is shown or hidden over the view.
 */
public interface ViewStateListener {
    /**
     * Called when the soft keyboard has been hidden
     */
    void onKeyboardHidden();
    /**
     * Called when the soft keyboard has been shown
     */
    void onKeyboardShown();
}
