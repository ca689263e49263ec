/*
 * Tracks one outstanding load under its key and fans out its result to every listener added before
 * completion. It can also carry preloaded content, an extra object and the LoadHandler that
 * performs the load, whose delay is reported as the response time. Equality and hashing use only
 * the key.
 */
package com.telbero.android.lib.core;

import com.telbero.android.lib.core.a.ContentListener;
import com.telbero.android.lib.core.a.LoadHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PendingRequest {
	// we always will need the key as a resource identifier
	private String key = null;

	/**
	 * The handler performing the load; setRequest counts each non-null handler set.
	 */
	private LoadHandler request = null;

	private Object extra = null;

	private String resourceUrl;

	private String content;

	// number of times a request was set
	private int requestCount = 0;

	private List<ContentListener> listeners = null;

	/**
	 * Used when nothing is preloaded and no handler exists yet.
	 */
	public PendingRequest(String key, String resourceUrl, Object extra) {
		this(key, resourceUrl, extra, null, null);
	}

	public PendingRequest(String key, String resourceUrl, Object extra,
			String content, LoadHandler request) {
		// use a synchronized as we may have concurrent access
		this.listeners = Collections.synchronizedList(new ArrayList<ContentListener>());

		this.key = key;
		this.content = content;
		this.setResourceUrl(resourceUrl);
		this.setExtra(extra);
		this.setRequest(request);
	}

	public String getKey() {
		return this.key;
	}

	public void addListener(ContentListener listener) {
		if (listener != null) {
			this.listeners.add(listener);
		}
	}

	/**
	 * Null handlers are ignored, so neither the handler nor the count can be reset through this
	 * setter.
	 */
	public void setRequest(LoadHandler request) {
		if (request != null) {
			this.request = request;
			this.requestCount++;
		}
	}

	/**
	 * Like setResourceUrl, a null argument leaves the earlier value in place.
	 */
	public void setExtra(Object extra) {
		if (extra != null) {
			this.extra = extra;
		}
	}

	public void setResourceUrl(String resourceUrl) {
		if (resourceUrl != null) {
			this.resourceUrl = resourceUrl;
		}
	}

	public void notifyResponse(String requestId, Object data, long ttl) {
		// Iterates over a snapshot so listeners added during a callback do not disturb the loop.
		for (ContentListener listener : new ArrayList<ContentListener>(listeners)) {
			listener.onDataReady(requestId, data, ttl);
		}
	}

	public void notifyPageResponse(String pageId, String resourceUrl,
			String content, boolean isFromCache) {
		for (ContentListener listener : new ArrayList<ContentListener>(listeners)) {
			listener.onContentUpdated(pageId, resourceUrl, content, isFromCache);
		}
	}

  public LoadHandler getRequest() {
		return request;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getContent() {
		return this.content;
	}

  /**
   * Returns -1 while no handler has been set, otherwise the handler's delay.
   */
  public long getResponseTime() {
		// -1 means no request has been set yet.
		return request != null ? request.getDelay() : -1;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof PendingRequest) {

			if (obj == this)
				return true;

			PendingRequest info = (PendingRequest) obj;

			// Two requests with the same key are equal whatever their listeners or content.
			return this.key.equals(info.key);
		}

		return false;
	}

	@Override
	public int hashCode() {
		return this.key.hashCode();
	}

}
