package com.telbero.android.lib.controller.listener;

import com.telbero.android.lib.view.custom.SGWebView;

/**
 * Interface listener to get notified when a SGWebView has been fully loaded
 */
public interface WebViewLoadListener {

    /**
     * Called when the {@link com.telbero.android.lib.view.custom.SGWebView} has been fully loaded
     *
     * @param webView - The web view
     */
    void onWebViewReady(SGWebView webView);
}
