/*
 * Builds and starts a single Volley queue whose network layer is the OkHttp-based stack wrapped in
 * the redirect-repeating network, with a disk cache in the app's cache directory under "volley".
 */
package com.telbero.android.lib.core.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.app.SGAbstractApplication;

import java.io.File;

public class VolleyRequestQueue {

    private RequestQueue requestQueue;

    public VolleyRequestQueue() {
	HttpClientStack client = new HttpClientStack(
		ControllerRegistry.getCategoryController().getHttpClient());
	RetryingNetwork httpClientNetwork = new RetryingNetwork(client);
	File cacheDir = new File(SGAbstractApplication.getAppContext().getCacheDir(), "volley");
	requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), httpClientNetwork);
	requestQueue.start();
    }

    /**
     * @param request
     *            to process and deliver to owning request queue.
     */
    public void addRequest(Request<?> request) {
	// A null request is ignored rather than queued.
	if (request != null) {
	    requestQueue.add(request);
	}
    }
}
