/*
 * Passes WebChromeClient events of one SGWebView back to that webview. Console messages go to its
 * JS log handler, and load progress goes to it as a fraction. JS dialogs, icons, titles and focus
 * requests fall through to the default WebChromeClient behavior.
 */
package com.telbero.android.lib.controller.webview;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.custom.SGWebView;

public class WebChromeHandler extends WebChromeClient implements HtmlPatterns {

	private String tag = getClass().getSimpleName();
	private SGWebView webView;

	public WebChromeHandler(SGWebView webView) {
		this.webView = webView;
	}

	/**
	 * Forwards the JS console messages of the webview to it.
	 */
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		if (webView != null) {
			webView.handleJsLogMessage(message);
		}
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage cm) {
		// The ConsoleMessage overload feeds the three-argument one, so both reach
		// handleJsLogMessage with only the message text. Returning false leaves the WebView's own
		// default console handling in place.
		onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
		return false;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			android.webkit.JsResult result) {

		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {

		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);

		if (webView != null) {
			// newProgress runs from 0 to 100, so 45 becomes 0.45f; casting to float before
			// dividing by the long 100 avoids integer division, which would give 0.
			webView.notifyPageProgress((float) newProgress / 100l);
		}
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}

	@Override
	public void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
	}
}
