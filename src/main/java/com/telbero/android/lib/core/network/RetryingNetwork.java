package com.telbero.android.lib.core.network;

import okhttp3.Headers;
import okhttp3.Response;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * Network implementation that delegates the request to the RequestExecutor and repeats
 * the request while the response has a redirect status code (at most three times).
 */
public class RetryingNetwork implements Network {

    /**
     * Executor used to start the request.
     */
    private RequestExecutor executor;

    public RetryingNetwork(RequestExecutor requestExecutor) {
	this.executor = requestExecutor;
    }

    /**
     * Converts the response headers into a map whose lookups ignore the case of the names.
     * 
     * @param headers response headers
     */
    private Map<String, String> headersToMap(Headers headers) {
	Map<String, String> headersMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	for (String key : headers.names()) {
	    headersMap.put(key, headers.get(key));
	}
	return headersMap;
    }

    /**
     * Adds cache information headers.
     * 
     * @param headers
     * @param entry
     */
    private void addCacheHeaders(Map<String, String> headers, Cache.Entry entry) {
	// If there's no cache entry, we're done.
	if (entry == null) {
	    return;
	}

	if (entry.etag != null) {
	    headers.put("If-None-Match", entry.etag);
	}

	if (entry.serverDate > 0) {
	    Date refTime = new Date(entry.serverDate);
	    // The date is formatted in the default locale and time zone.
	    headers.put("If-Modified-Since", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz").format(refTime));
	}
    }

    private boolean shouldRetry(int statusCode, int retryCount) {
	// Only 3xx codes retry, at most three times for each request.
	if (statusCode >= 300 && statusCode < 400 && retryCount < 3) {
	    return true;
	}
	return false;
    }

    /**
     * Performs the specified request.
     * 
     * @param request
     *            Request to process
     * @return A {@link NetworkResponse} with data and headers
     */
    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
	// An IOException with no response sends the request again while its retry policy allows.
	while (true) {
	    Response response = null;
	    byte[] responseContents = null;
	    Map<String, String> responseHeaders = new HashMap<String, String>();
	    try {
		// Gather headers.
		HashMap<String, String> headers = new HashMap<String, String>();
		addCacheHeaders(headers, request.getCacheEntry());
		int retryCount = 0;
		do {
		    response = executor.perform(request, headers);
		} while (shouldRetry(response.code(), retryCount++));

		// Any non-success code ends in an IOException, which the catch turns into a
		// RuntimeException that carries the status code.
		if (!response.isSuccessful()) {
		    throw new IOException();
		}

		responseHeaders = headersToMap(response.headers());

		// A missing body becomes an empty array rather than null.
		responseContents = response.body() != null ? response.body().bytes() : new byte[0];

		return new NetworkResponse(response.code(), responseContents, responseHeaders, false);

	    } catch (SocketTimeoutException e) {
		throw new RuntimeException("SocketTimeoutException:" + request.getUrl(), e);
	    } catch (MalformedURLException e) {
		throw new RuntimeException("Bad URL " + request.getUrl(), e);
	    } catch (IOException e) {
		// without a response the request is sent again, if the retry policy has an attempt
		// left; otherwise its error is thrown
		if (response != null) {
		    int statusCode = response.code();
		    throw new RuntimeException("IOException code: " + statusCode +
			    " url: " + request.getUrl(), e);
		}
		request.getRetryPolicy().retry(new NoConnectionError(e));
	    }
	}
    }

}
