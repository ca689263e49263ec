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
     * Called when the page at this url has finished loading
     */
    void onPageFinished(String url);

    /**
     * Called when the page at this url has started loading
     *
     * @param url       - The URL being loaded
     * @param isSecure  - whether the page is served securely
     * @param isTrusted - whether the page is from a trusted domain
     */
    void onPageStarted(String url, boolean isSecure, boolean isTrusted);
}
