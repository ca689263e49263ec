package com.telbero.android.lib.core.network;

import c.ab;
import c.aw;

import com.android.volley.c_2;
import com.android.volley.k;
import com.android.volley.m;
import com.android.volley.o;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Network implementation that delegates the request to the RequestExecutor and repeats
 * the request while the response has a redirect status code (at most three times).
 */
public class RetryingNetwork implements k {

    /**
     * The count is shared by every request on this network and is never reset, so only three
     * redirect retries happen in total across its lifetime.
     */
    private int retryCount;

    /**
     * Executor used to start the request.
     */
    private RequestExecutor executor;

    public RetryingNetwork(RequestExecutor requestExecutor) {
	this.executor = requestExecutor;
    }

    /**
     * Converts the response headers into a map.
     * 
     * @param headers response headers
     */
    private Map<String, String> headersToMap(ab headers) {
	Map<String, String> headersMap = new HashMap<String, String>();
	for (String key : headers.b()) {
	    headersMap.put(key, headers.a(key));
	}
	return headersMap;
    }

    /**
     * Adds cache information headers.
     * 
     * @param headers
     * @param entry
     */
    private void addCacheHeaders(Map<String, String> headers, c_2 entry) {
	// If there's no cache entry, we're done.
	if (entry == null) {
	    return;
	}

	if (entry.b != null) {
	    headers.put("If-None-Match", entry.b);
	}

	if (entry.c > 0) {
	    Date refTime = new Date(entry.c);
	    // The date is formatted in the default locale and time zone.
	    headers.put("If-Modified-Since", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz").format(refTime));
	}
    }

    private boolean shouldRetry(int statusCode) {
	// Only 3xx codes retry; the counter goes up only when the code is 3xx.
	if (statusCode >= 300 && statusCode < 400 && retryCount++ < 3) {
	    return true;
	}
	return false;
    }

    /**
     * Performs the specified request.
     * 
     * @param request
     *            Request to process
     * @return A {@link m} with data and headers
     */
    @Override
    public m a(o<?> request) {
	// An IOException with no response loops back and sends the request again, without limit.
	while (true) {
	    aw response = null;
	    byte[] responseContents = null;
	    Map<String, String> responseHeaders = new HashMap<String, String>();
	    try {
		// Gather headers.
		HashMap<String, String> headers = new HashMap<String, String>();
		addCacheHeaders(headers, request.f());
		do {
		    response = executor.perform(request, headers);
		} while (shouldRetry(response.b()));

		// Any non-success code ends in an IOException, which the catch turns into a
		// RuntimeException that carries the status code.
		if (!response.c()) {
		    throw new IOException();
		}

		responseHeaders = headersToMap(response.e());

		// A missing body becomes an empty array rather than null.
		responseContents = response.f() != null ? response.f().c() : new byte[0];

		return new m(response.b(), responseContents, responseHeaders, false);

	    } catch (SocketTimeoutException e) {
		throw new RuntimeException("SocketTimeoutException:" + request.d(), e);
	    } catch (MalformedURLException e) {
		throw new RuntimeException("Bad URL " + request.d(), e);
	    } catch (IOException e) {
		// without a response the request is sent again
		if (response != null) {
		    int statusCode = response.b();
		    throw new RuntimeException("IOException code: " + statusCode +
			    " url: " + request.d(), e);
		}
	    }
	}
    }

}
