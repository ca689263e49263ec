package com.telbero.android.lib.core.network;

import com.android.volley.o;
import com.android.volley.r;
import com.android.volley.toolbox.a_2;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.app.SGAbstractApplication;

import java.io.File;

public class VolleyRequestQueue {

    private r requestQueue;

    public VolleyRequestQueue() {
	HttpClientStack client = new HttpClientStack(
		ControllerRegistry.getCookieController().getHttpClient());
	RetryingNetwork httpClientNetwork = new RetryingNetwork(client);
	// The Volley disk cache lives in the app cache directory, under "volley".
	File cacheDir = new File(SGAbstractApplication.getAppContext().getCacheDir(), "volley");
	requestQueue = new r(new a_2(cacheDir), httpClientNetwork);
	// Starts the queue's worker threads.
	requestQueue.a();
    }

    /**
     * @param request
     *            to process and deliver to owning request queue.
     */
    public void addRequest(o<?> request) {
	if (request != null) {
	    requestQueue.a(request);
	}
    }
}
