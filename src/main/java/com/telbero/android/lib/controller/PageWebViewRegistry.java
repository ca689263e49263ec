/*
 * Holds SGWebViews that are waiting for page content, keyed by page identifier, and feeds them
 * content and data responses as a ContentListener. addWebView queues a view under a page id.
 * onContentUpdated then loads the content into every queued view for that id and drops the entry,
 * so a view must be queued again to get a later update. onDataResponse sends a reply to the view
 * named in its serial, which it looks up in WebViewRegistry rather than in this queue. Only one
 * shared instance exists, and each getInstance call with a non-null activity replaces the stored
 * activity.
 */
package com.telbero.android.lib.controller;

import android.util.Log;

import com.telbero.android.lib.core.a.ContentListener;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class PageWebViewRegistry implements ContentListener, HtmlPatterns {

	/**
	 * Member variables declaration
	 */
	protected String logTag = this.getClass().getSimpleName();
	/**
	 * Views grouped by page id; an entry exists only between addWebView and the next content
	 * update for that id.
	 */
	private HashMap<String, ArrayList<SGWebView>> pageWebViews = new HashMap<String, ArrayList<SGWebView>>();
	private static SGActivityAbstract activity = null;
	private static volatile PageWebViewRegistry instance = null;

	private PageWebViewRegistry() {

	}

	public static PageWebViewRegistry getInstance(SGActivityAbstract act) {
		if (act != null) {
			activity = act;
		}
		if (instance == null) {
			synchronized (PageWebViewRegistry.class) {
				if (instance == null) {
					instance = new PageWebViewRegistry();
				}
			}
		}
		return instance;
	}

	private void prepareEventResponse(String serial, int status, String body,
			String bodyContentType) {
		// The serial has the form "webViewId:eventId", so "42:7" gives view 42 and event "7". Any
		// other number of parts sends nothing, and a non-numeric view id makes Long.parseLong
		// throw.
		String[] uniqueIds = serial.split(":");
		if (uniqueIds != null && uniqueIds.length == 2) {
			String wvID = uniqueIds[0];
			String eventID = uniqueIds[1];
			// Response order is event id, status, body, content type, e.g. ["7", 200, "{}", "application/json"].
			JSONArray response = new JSONArray();
			response.put(eventID);
			response.put(status);
			response.put(body);
			response.put(bodyContentType);
			SGWebView current = WebViewRegistry.getInstance().getWebView(
					Long.parseLong(wvID));
			if (current != null) {
				current.sendDataResponse(response);
			} else {
				Log.w(logTag,
						"can not prepareSGEventDataResponse => found no SGWebView with webViewUniqueIdentifer: "
								+ wvID);
			}
		}
	}

	private void loadPages(String pageIdentifier, String baseUrl,
			String contentData, boolean cached) {
		Log.v(logTag, "Notify for : " + pageIdentifier);
		ArrayList<SGWebView> webviews = pageWebViews.get(pageIdentifier);
		if (webviews != null) {
			for (SGWebView webView : webviews) {
				webView.setPageIdentifier(pageIdentifier);
				webView.setBaseUrl(baseUrl);
				webView.setCached(cached);
				// Splash-screen views load only cached content; all other views load whatever
				// content arrives.
				if(webView.getWebViewType().equals("splashScreen")){
					if(cached){
						webView.loadDataWithBaseURL(baseUrl, contentData,"text/html", "utf-8", null);
					}
				}
				else{
					webView.loadDataWithBaseURL(baseUrl, contentData,
							"text/html", "utf-8", null);
				}
			}
			// The entry is removed after the loop, so each queued view is loaded once per
			// registration.
			pageWebViews.remove(pageIdentifier);
		}
	}
	
	@Override
	public void onDataReady(String key, Object data, long timeSpent) {
	}

	@Override
	public void onDataResponse(String serial, int status, String body,
			String bodyContentType) {
		this.prepareEventResponse(serial, status, body, bodyContentType);
	}

	@Override
	public void onContentUpdated(String identifer, String baseURL,
			String data, boolean fromCache) {
		this.loadPages(identifer, baseURL, data, fromCache);
	}

	public void addWebView(String pageIdentifier, SGWebView webView) {

		Log.i(logTag, "addToMap : " + pageIdentifier + " wvId : "
				+ webView.getUniqueId());
		if(pageIdentifier != null && webView != null){
		// 1 is the resource type of an SGWebView
		ResourceMonitor.getInstance().sendBroadcastMessage(
				1, webView.getUniqueIdAsString());
		// The list is put back even when it already existed, and adding the same view twice queues
		// it twice.
		ArrayList<SGWebView> webViewList = pageWebViews.get(pageIdentifier);
		if (webViewList != null) {
			webViewList.add(webView);
		} else {
			webViewList = new ArrayList<SGWebView>();
			webViewList.add(webView);
		}
		pageWebViews.put(pageIdentifier, webViewList);
		}
	}
}
