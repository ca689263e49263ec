package com.telbero.android.lib.view.scanner;

import android.view.ViewGroup;

/**
 * This runnable removes the ScannerFragment's rootLayout from its parent
 */
class DetachViewRunnable implements Runnable {

    final ScannerFragment fragment;

    DetachViewRunnable(ScannerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The old view may already be gone from its container.
        if (fragment.rootLayout.getParent() != null) {
            ((ViewGroup) fragment.rootLayout.getParent()).removeView(fragment.rootLayout);
        }
    }
}
