package com.telbero.android.lib.view.custom.backgroundmenu;

/**
 * Completion listener of the closing animation of a foregroundRight menu: the close of a
 * foregroundLeft menu does the same on the other side.
 */
class CloseForegroundRightListener extends CloseForegroundLeftListener {

    /**
     * Restoring the saved width is the same on either side, so nothing is overridden.
     */
    CloseForegroundRightListener(final SGBackgroundMenu menu) {
        super(menu);
    }
}
