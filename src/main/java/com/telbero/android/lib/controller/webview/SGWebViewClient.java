/*
 * Routes page events and link clicks from an SGWebView to the app. Page start and finish are
 * forwarded to the webview's notify methods. Cookies from the category controller's store are
 * copied into the WebView cookie manager at each page start. Clicked urls with the sgcmd, sgapi,
 * mailto and tel schemes are handled in-app instead of loaded. A tel url that is waiting for the
 * CALL_PHONE permission is held in pendingTelUrl until the PermissionManager reports back through
 * onPermissionResult.
 */
package com.telbero.android.lib.controller.webview;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import okhttp3.Cookie;

import com.google.gson.Gson;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.ResourceMonitor;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.controller.permission.PermissionListener;
import com.telbero.android.lib.controller.permission.PermissionManager;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class SGWebViewClient extends WebViewClient implements HtmlPatterns,
		PermissionListener {

	private SGWebView webView;
	private SGActivityAbstract activity;
	/**
	 * False by default, so onPageFinished clears the webview history after every finished page.
	 */
	private boolean keepHistory = false;
	/**
	 * Holds the last tel url deferred for a permission request; a later deferred url overwrites
	 * it, and it is not cleared after dialing.
	 */
	private String pendingTelUrl;
	private boolean loading = false;
	private String tag = getClass().getSimpleName();

	public SGWebViewClient(SGWebView webView, SGActivityAbstract activity) {
		this.webView = webView;
		this.activity = activity;

	}

	/**
	 * Starts a call to the phone number of the given tel url.
	 *
	 * @param url
	 */
	private void dialPhone(String url) {
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission; a missing
		// grant raises SecurityException, which is logged and not rethrown.
		Intent tel = new Intent(Intent.ACTION_CALL, Uri.parse(url));
		try {
			activity.startActivity(tel);
		} catch (SecurityException e) {
			Log.e(tag, "Security Exception on calling Call intent.");
		}
	}

    /**
     * Copies the stored cookies into the webview's cookie manager.
     */
	public synchronized void syncCookies() {
		List<Cookie> cookies = ControllerRegistry
				.getCategoryController().getCookieStore().loadAll();

		// An empty store skips the cookie managers entirely.
		if (cookies.size() != 0) {
			CookieSyncManager cookieSyncManager = CookieSyncManager
					.getInstance();
			CookieManager cookieManager = CookieManager.getInstance();

			for (Cookie cookie : cookies) {
				// The loop stops at the first cookie named $Version, so cookies after it in the
				// list are not copied either.
				if ("$Version".equals(cookie.name())) {
					break;
				}

				// For name sid, value 42 and domain d this gives "sid=42; Domain=d", which is set
				// using the domain as the url.
				String cookieString = cookie.name() + "=" + cookie.value()
						+ "; Domain=" + cookie.domain();
				cookieManager.setCookie(cookie.domain(), cookieString);
			}
			cookieSyncManager.sync();
		}
	}

	@Override
	public void onPermissionResult(int requestCode, boolean permissionGranted) {

		// requestCode is not checked, so any granted result dials the pending url; a denial leaves
		// it stored but not dialed.
		if (permissionGranted) {
			dialPhone(pendingTelUrl);
		}
	}

	/**
	 * Passes an sgapi url to the activity.
	 */
	protected void handleSgApi(String decodedUrl) {
		// Nothing is opened once the activity is gone or finishing; otherwise the url is passed on
		// unchanged.
		if (decodedUrl != null && activity != null
				&& !activity.isFinishing())
			activity.openPage(webView, decodedUrl, null,
					null, null, null, null, false, false);
	}

	public void setKeepHistory(boolean keepHistory) {
		this.keepHistory = keepHistory;
	}

	/**
	 * Parses the JSON command collection following the "sgcmd:" prefix and
	 * passes it to the command handler together with the webview.
	 */
	@SuppressWarnings({"unchecked"})
	protected void handleSgCmd(String decodedUrl) {
		if (decodedUrl != null) {
			// Strips the six-character prefix, so "sgcmd:{"a":1}" yields the JSON {"a":1}.
			String cmds = decodedUrl.substring("sgcmd:".length());
			// The anonymous TypeToken subclass keeps the generic Map type at runtime; Gson then
			// returns JSON numbers as Double, nested objects as maps and arrays as lists.
			Type type = new MapTypeToken().getType();
			Gson gson = new Gson();
			Map<String, Object> commandsMap = (Map<String, Object>) gson
					.fromJson(cmds, type);
			SGCommandHandler.getInstance()
					.performCommandsFromCommandCollection(commandsMap, webView);
		}
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);

		Log.v(tag, "call onLoadResource() with url: " + url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if (url != null) {
			// about:blank is only logged as a warning and gets none of the finish handling below.
			if (url.equalsIgnoreCase("about:blank")) {
				Log.w(tag, "call onPageFinished with url: '" + url
						+ "' on SGWebView with id: '" + webView.getUniqueId()
						+ "'");
			} else {
				Log.v(tag, "call onPageFinished with url: '" + url
						+ "' on SGWebView with id: '" + webView.getUniqueId()
						+ "'");

				if (webView != null) {
					webView.notifyPageFinished(url);

                    /*
                     * Below KitKat the lib flag is set here for every page
                     * whose webview type is not "content".
                     */
					if (!DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
						if (!webView.getWebViewType().equalsIgnoreCase("content")) {
							webView.setLibIsDefined(true);
						}

						// This also runs only below KitKat and applies to every webview type.
						webView.setOnPageFinishedAsCalled();
					}

					// Runs on every API level, after the pre-KitKat flag updates above.
					webView.checkLibIsDefined(url);

					ResourceMonitor.getInstance().sendBroadcastMessage(2, webView.getUniqueIdAsString());

					// Clear the history after loading the page unless it is to be kept
					if (!keepHistory) {
						webView.clearHistory();
					}
				}
			}
		} else {
			Log.e(tag, "call onPageFinished has no 'url' given!");
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		Log.v(tag, "call onPageStarted with url: '" + url
				+ "' on SGWebView with id: '" + webView.getUniqueId() + "'");

		if (webView != null) {
			// Any url starting with "https" passes true for both flags; every other url, http
			// included, passes false for both.
			if (url.startsWith("https")) {
				webView.notifyPageStarted(url, true, true);
			} else {
				webView.notifyPageStarted(url, false, false);
			}
		}

		// Cookies are re-copied from the store at every page start, so cookies added to the store
		// since the last page reach the webview.
		syncCookies();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		return super.shouldInterceptRequest(view, url);
	}

	/**
	 * Handles the sgcmd, sgapi, mailto and tel schemes; all other urls are
	 * left to the default handling.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The base WebViewClient returns false, meaning the webview would load the url itself;
		// this value picks between the two branches below.
		boolean superValue = super.shouldOverrideUrlLoading(view, url);
		// Defaults to true, so a handled scheme is not loaded by the webview.
		boolean returnValue = true;

		if (view instanceof SGWebView) {
			SGWebView webview = (SGWebView) view;

			// A plus sign is kept (a number's +49, a mail address's a+b@); a url with a lone %
			// stays as given.
			try {
				// For example, "tel:+49%20123" becomes "tel:%2B49%20123" and then decodes to
				// "tel:+49 123".
				url = URLDecoder.decode(url.replace("+", "%2B"), "utf-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e1) {
			}


			if (!superValue) {
				Log.d(tag,
						"shouldOverrideUrlLoading on webview with id: "
								+ webview.getUniqueId()
								+ ", with decodedUrl: " + url);

				if (url.startsWith("sgcmd:")) {
					handleSgCmd(url);
				} else if (url.startsWith("sgapi")) {
					Log.v(tag,
							"shouldOverrideUrlLoading with no redirect => handleSgCmdScheme with url: '"
									+ url + "'");
					handleSgApi(url);
				} else if (url.startsWith("mailto:")) {
					try {
						// Any exception, including no app for SENDTO, is logged, and the url still
						// counts as handled.
						Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						activity.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(tag, "No email program defined on device.");
					}
				} else if (url.startsWith("tel:")) {
					try {
						// Check permission on tel-link to call number
						if (PermissionManager.getInstance(activity).checkPermission(
								Manifest.permission.CALL_PHONE,
								3, this)) {
							dialPhone(url);
						} else {
							// Remember the url to dial once the permission is granted
							pendingTelUrl = url;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(tag, "No dialer program defined on device.");
						// When checking or dialing throws, super's value is returned, leaving the
						// tel url to the webview's default handling.
						return superValue;
					}
				} else {
					// All other urls use the default handling
					returnValue = superValue;
				}
			} else {
				// When super already claims the url, only sgcmd urls are still run; other urls
				// keep returnValue true and are not loaded.
				if (url.startsWith("sgcmd:")) {
					Log.v(tag,
							"shouldOverrideUrlLoading with redirect => handleSgCmdScheme with url: '"
									+ url + "'");
					handleSgCmd(url);
					returnValue = true;

				}

			}
		} else {
			// A plain WebView gets the base behavior with no scheme handling.
			returnValue = superValue;
		}
		return returnValue;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
