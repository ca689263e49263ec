/*
 * Keeps every SGWebView reachable by its unique id, so other code, such as PageWebViewRegistry,
 * can find a view from a numeric id. createWebView builds a full-size view and passes it to
 * initWebView, which initialises the view and registers it. initialize receives whatever activity
 * setActivity last stored, which is null before any call.
 */
package com.telbero.android.lib.controller;

import android.util.Log;
import android.widget.RelativeLayout;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.SGWebFragment;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebViewRegistry implements HtmlPatterns {

	protected String logTag = this.getClass().getSimpleName();
	private static WebViewRegistry instance = null;
	private SGActivityAbstract activity = null;
	private HashMap<Long, SGWebView> webViews = new HashMap<Long, SGWebView>();

	private WebViewRegistry() {
	}

	/**
	 * @return - the singleton instance of this class
	 */
	public synchronized static WebViewRegistry getInstance() {
		// The instance is created lazily under the class lock, so concurrent first calls still get
		// one instance.
		if (instance == null) {
			instance = new WebViewRegistry();
		}
		return instance;
	}

	public SGWebView getWebView(long uniqueId) {
		return this.webViews.get(uniqueId);
	}

	public void setActivity(SGActivityAbstract activity) {
		this.activity = activity;
	}

	public SGWebView initWebView(SGWebView webView, final String viewId,
			SGWebFragment fragment, String layerData) {
		webView.initialize(this.activity, viewId,  fragment, layerData);
		this.register(webView);

		return webView; 
	}

	public SGWebView createWebView(final String viewId, SGWebFragment fragment,
			String layerData) {
		// The view is constructed with ControllerRegistry's activity, while initialize gets the
		// activity stored here; these are two separate sources.
		SGWebView webView = new SGWebView(ControllerRegistry.getActivity());
		Log.v(logTag, "creating a new instance of SGWebView with id: "
				+ webView.getUniqueId());
		webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		return this.initWebView(webView, viewId, fragment, layerData);
	}

	public void register(SGWebView webView) {
		// A later view whose id is already present is ignored, so the first registration wins.
		if (!this.webViews.containsKey(webView.getUniqueId())) {
			webViews.put(webView.getUniqueId(), webView);
		}
	}

	/**
	 * Destroys ALL the SGWebViews stored internally i.e. in the
	 * webviews map
	 */
	public void destroyWebViews() {
		Log.d(logTag, "call destroyWebViews(), map size is: "
				+ this.webViews.size());
		Iterator<Map.Entry<Long, SGWebView>> it = null;
		// a fresh iterator on every pass, as destroying a view changes the map
		while (((it = this.webViews.entrySet().iterator()) != null)
				&& it.hasNext()) {
			it.next().getValue().destroyWebView();
		}
		Log.d(logTag, "after destroyWebViews(), map size is: "
				+ this.webViews.size());
	}

	public void unregister(SGWebView webView) {
		// Removing an id that is not in the map leaves the map unchanged.
		this.webViews.remove(webView.getUniqueId());
	}
}
