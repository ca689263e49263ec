package com.telbero.android.lib.controller;

import android.annotation.SuppressLint;
import android.util.Log;

import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.HashMap;

/**
 * Process-wide cache of web views created ahead of time, keyed by a caller-chosen string.
 */
public class WebViewPreloader implements HtmlPatterns {

    // singleton
    private static WebViewPreloader instance = null;

    // members
    protected String tag = this.getClass().getSimpleName();
    private HashMap<String, SGWebView> webViews;

    private WebViewPreloader() {
        webViews = new HashMap<String, SGWebView>();

    }

    public static synchronized WebViewPreloader getInstance() {

        if (WebViewPreloader.instance == null) {
            WebViewPreloader.instance = new WebViewPreloader();
        }

        return WebViewPreloader.instance;
    }


    public SGWebView preloadPreviewWebView(String uniqueKey) {

        SGWebView webView = WebViewRegistry.getInstance().createWebView("preview", null,  null);

        // When the key already exists, the new view is returned but not cached, so a later
        // getWebView returns the older one.
        putWebView(uniqueKey, webView);
        return webView;
    }


    public synchronized void putWebView(String key, SGWebView webview) {

        Log.v(tag, "adding webview with id to map: " + key);
        if(!webViews.containsKey(key)){
            webViews.put(key, webview);
        }

    }

    /**
     * Returns a preload webview with the given key or null.
     *
     * @param key the key to search for
     * @return the SGWebView or null, if no webview could be found
     */
    @SuppressLint("NewApi")
    public synchronized SGWebView getWebView(String key) {
        SGWebView webView = null;
        if (webViews.containsKey(key)) {
            webView = webViews.get(key);
            if (webView != null) {
                Log.v(tag, "found preloaded webview with given key: " + key);
                if (DeviceInfo.isSdkAtLeast(android.os.Build.VERSION_CODES.HONEYCOMB)) {
                    // getWebView resumes the view as a side effect. pauseWebView therefore resumes
                    // the view before pausing it.
                    webView.onResume();
                }
                return webViews.get(key);
            }
        }

        return webView;
    }

    /**
     * Clears all currently cached webviews
     */
    public synchronized void clearWebViews() {
        if (webViews != null) {
            webViews.clear();
        }
    }

    /**
     * Calls the {@link SGWebView#onPause()} method for the given id (if available) on devices with API level 11 or higher.
     *
     * @param id the id to pause
     * @return true if it was possible to pause the view, false otherwise
     */
    @SuppressLint("NewApi")
    public boolean pauseWebView(String id) {
        if (DeviceInfo.isSdkAtLeast(android.os.Build.VERSION_CODES.HONEYCOMB)) {
            if (id != null) {
                SGWebView view = getWebView(id);
                if (view != null) {
                    view.onPause();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calls the {@link SGWebView#onResume()} method for the given id (if available) on devices with API level 11 or higher.
     *
     * @param id the id to resume
     * @return true if it was possible to resume the view, false otherwise
     */
    @SuppressLint("NewApi")
    public boolean resumeWebView(String id) {
        if (DeviceInfo.isSdkAtLeast(android.os.Build.VERSION_CODES.HONEYCOMB)) {
            if (id != null) {
                SGWebView view = getWebView(id);
                if (view != null) {
                    view.onResume();
                    return true;
                }
            }
        }
        return false;
    }

}
