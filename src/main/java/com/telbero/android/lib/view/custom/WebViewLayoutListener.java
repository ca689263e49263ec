/*
 * On the next global layout, sends the web view a "viewDidAppear" or "viewDidDisappear" event with
 * the single argument 0, chosen by its visibility, then asks the web view to unregister the layout
 * listener.
 */
package com.telbero.android.lib.view.custom;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * This listener react on layout changes on the WebView.
 */
class WebViewLayoutListener
implements ViewTreeObserver.OnGlobalLayoutListener {

    final SGWebView webview;

    WebViewLayoutListener(SGWebView wv) {
        webview = wv;
    }

    @Override
    public void onGlobalLayout() {
        if (webview.getVisibility() == View.VISIBLE) {
            webview.sendIntegerEvent("viewDidAppear",
                    new Integer[] {0});
        } else if (webview.getVisibility() == View.GONE
                   || webview.getVisibility() == View.INVISIBLE) {
            webview.sendIntegerEvent("viewDidDisappear",
                    new Integer[] {0});
        }
        webview.unregisterLayoutListener();
    }
}
