package com.telbero.android.lib.controller.listener;

/**
 * This interface listens for page load changes.
 */
public interface PageLoadListener {

    /**
     * Called when the page load progress should be displayed
     */
    void setProgress(float progress);

    /**
     * Called when the page url should be displayed
     */
    void setUrl(String url);

    /**
     * Called when a new URL should be loaded
     *
     * @param url     - The URL to be loaded
     * @param animate - whether the load interface should animate
     */
    void loadUrl(String url, boolean animate, boolean reload);
}
