/*
 * Keeps one SGWebView reference, which is null until setWebView stores one; a later call replaces
 * it.
 */
package com.telbero.android.lib.controller.webview;

import com.telbero.android.lib.view.custom.SGWebView;

public class WebViewHolder {
	private SGWebView webView;
	
	/**
	 * The log tag for this object
	 */
	private String tag = getClass().getSimpleName();
	
	public WebViewHolder() {
	}

	public void setWebView(SGWebView wv) {
		this.webView = wv;
	}

}
