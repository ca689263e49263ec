package com.telbero.android.lib.core.network;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.core.PendingRequest;
import com.telbero.android.lib.core.cache.CachedBody;
import com.telbero.android.lib.core.a.ContentListener;
import com.telbero.android.lib.core.a.IndexedCallback;
import com.telbero.android.lib.core.a.LoadHandler;
import com.telbero.android.lib.core.a.ResourceCallback;
import com.telbero.android.lib.core.a.ResourceLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps track of pending resource requests by their key ({@link PendingRequest})
 * and sends new ones through the Volley request queue as {@link ResourceRequest}.
 */
public class RequestCallbackRegistry implements ResourceLoader {

    /**
     * A map to keep track of pending requests
     */
    private Map<String, PendingRequest> pendingRequests;

    /**
     * Map to keep track of requests that ended with an error
     */
    private Map<String, PendingRequest> failedRequests;

    /**
     * Only the failed map is synchronized; pendingRequests is a plain HashMap and needs outside
     * synchronization.
     */
    public RequestCallbackRegistry() {
	this.pendingRequests = new HashMap<String, PendingRequest>();
	this.failedRequests = Collections.synchronizedMap(new HashMap<String, PendingRequest>());
    }

    /**
     * Retrieve a managed request by its key
     * 
     * @param key
     * @return
     */
    @Override
    public PendingRequest findPendingRequest(String key) {
	return pendingRequests.get(key);
    }

    @Override
    public void reset() {
	// cancel does not remove entries from the map, so iterating while calling it is safe.
	Iterator<String> iter = pendingRequests.keySet().iterator();
	while (iter.hasNext()) {
	    String key = iter.next();
	    this.cancel(key, false);
	}

	this.pendingRequests.clear();
	this.failedRequests.clear();
    }

    @Override
    public void finish() {
    }

    @Override
    public void load(PendingRequest pending,
	    ResourceCallback resourceCallback,
	    IndexedCallback errorCallback,
	    ContentListener contentListener) {

	// If getKey is called on a null pending, this throws before the null check below.
	PendingRequest item = pendingRequests.get(pending.getKey());
	if (item != null) {
	    // add the current consumer
	    item.addListener(contentListener);
	} else {
	    VolleyRequestQueue volleyRequestQueue = ControllerRegistry.getVolleyRequestQueue();

	    if (pending != null) {
		String resourceUrl = pending.getResourceUrl();
		String reqKey = pending.getKey();
		if (resourceUrl != null && resourceUrl.trim().length() > 0
			&& reqKey != null && reqKey.trim().length() > 0) {
		    // 20 s timeout and no retries.
		    ResourceRequest request = new ResourceRequest(20000, 0,
			    reqKey, resourceUrl, resourceCallback,  errorCallback);
		    volleyRequestQueue.addRequest(request);
		    // The pending entry is put in the map before its request is set; putting it again
		    // afterwards leaves the same entry.
		    pendingRequests.put(reqKey, pending);
		    pending.setRequest(request);
		    pendingRequests.put(reqKey, pending);
		}
	    }
	}
    }

    @Override
    public void handleData(String key,
	    String data,
	    long expiresAt) {
	// Text results are not cached, unlike bytes.
	PendingRequest pending = pendingRequests.remove(key);
	if (pending != null) {
	    pending.notifyResponse(key, data, expiresAt);
	}
    }

    public void cancel(String key, boolean mayInterruptIfRunning) {
	if (key != null) {
	    PendingRequest item = pendingRequests.get(key);
	    if (item != null) {
		LoadHandler requestInfo = item.getRequest();
		if (requestInfo != null) {
		    // Cancels the running request; the entry stays in the map.
		    ((com.android.volley.Request<?>) requestInfo).cancel();
		}
	    }
	}
    }

    @Override
    public void handleBytes(String key, byte[] data, long expiresAt) {
	PendingRequest pending = pendingRequests.get(key);
	if (pending != null) {
	    pendingRequests.remove(key);
	    // A successful load clears any earlier error entry for this key.
	    failedRequests.remove(key);
	    CachedBody entry = new CachedBody(data, expiresAt);
	    ControllerRegistry.getCacheStore().putResource(key, entry);
	    pending.notifyResponse(key, data, expiresAt);
	}
    }

    @Override
    public void handleError(String key,
	    int errorCode, String message) {
	// Throws if the key is not pending; a duplicate error callback makes pending null.
	PendingRequest pending = pendingRequests.remove(key);
	failedRequests.put(key, pending);
	pending.notifyResponse(key, null, 0L);
    }
}
