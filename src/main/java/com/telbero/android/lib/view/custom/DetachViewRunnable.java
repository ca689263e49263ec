/*
 * Detaches the web view from its parent when that parent is a view group, then clears the web
 * view's own child views; with no such parent it does nothing.
 */
package com.telbero.android.lib.view.custom;

import android.view.ViewGroup;

class DetachViewRunnable
implements Runnable {

    final SGWebView webview;

    DetachViewRunnable(SGWebView wv) {
        webview = wv;
    }

    @Override
    public void run() {

        if (webview.getParent() != null && webview.getParent() instanceof ViewGroup) {
            ((ViewGroup) webview.getParent()).removeView(webview);
            webview.removeAllViews();
        }
    }
}
