package com.telbero.android.lib.core.network;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.android.volley.AuthFailureError;
import com.telbero.android.lib.core.a.LoadHandler;

import java.io.IOException;
import java.util.Map;

/**
 * 
 * {@link RequestExecutor} implementation based on the HTTP client.
 */
public class HttpClientStack implements RequestExecutor {

    /**
     * Client used for creating HTTP/S requests.
     */
    private OkHttpClient client;

    public HttpClientStack(OkHttpClient httpClient) {
	this.client = httpClient;
    }

    /**
     * A null body is left off, so the builder sends none. PUT requests send the body with PUT,
     * all others with POST.
     */
    private static void attachBody(Request.Builder httpRequestBuilder, com.android.volley.Request<?> request)
	    throws AuthFailureError {
	byte[] body = request.getBody();
	if (body != null) {
	    RequestBody requestBody = RequestBody.create(null, body);
	    if (request.getMethod() == com.android.volley.Request.Method.PUT) {
		httpRequestBuilder.put(requestBody);
	    } else {
		httpRequestBuilder.post(requestBody);
	    }
	}
    }

    private static void addHeaders(Request.Builder httpRequestBuilder, Map<String, String> headers) {
	for (String key : headers.keySet()) {
	    httpRequestBuilder.addHeader(key, headers.get(key));
	}
    }

    private Request.Builder buildRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders)
	    throws AuthFailureError {
	Request.Builder httpRequestBuilder = new Request.Builder();

	switch (request.getMethod()) {
	// Legacy method value: a request with a body becomes POST, one without becomes GET.
	case com.android.volley.Request.Method.DEPRECATED_GET_OR_POST:

	    // Ensure backwards compatibility: a request
	    // with a null body is a GET, otherwise a POST.
	    byte[] postBody = request.getPostBody();
	    if (postBody != null) {
		httpRequestBuilder.post(RequestBody.create(null, postBody)).addHeader(
		    "Content-Type", request.getPostBodyContentType()).url(request.getUrl());
	    } else {
		// Some builder calls return a new builder, so the result is reassigned.
		httpRequestBuilder = httpRequestBuilder.get().url(request.getUrl());
	    }

	    break;
	case com.android.volley.Request.Method.GET:
	    httpRequestBuilder = httpRequestBuilder.get().url(request.getUrl());
	    break;
	case com.android.volley.Request.Method.DELETE:
	    httpRequestBuilder = httpRequestBuilder.delete().url(request.getUrl());
	    break;
	case com.android.volley.Request.Method.POST:
	    httpRequestBuilder.addHeader("Content-Type", request.getBodyContentType());
	    attachBody(httpRequestBuilder, request);
	    httpRequestBuilder = httpRequestBuilder.url(request.getUrl());   	 
	    break;
	case com.android.volley.Request.Method.PUT:
	    httpRequestBuilder.addHeader("Content-Type", request.getBodyContentType());
	    attachBody(httpRequestBuilder, request);
	    httpRequestBuilder = httpRequestBuilder.url(request.getUrl());
	    break;
	default:
	    // Only the methods above are supported; any other value aborts the request.
	    throw new IllegalStateException("Unknown request method.");
	}

	return httpRequestBuilder;
    }

    @Override
    public Response perform(com.android.volley.Request<?> request,
	    Map<String, String> additionalHeaders) throws IOException, AuthFailureError {

	Request.Builder httpRequestBuilder = buildRequest(request, additionalHeaders);
	// Request headers are added after the extra headers. If add appends rather than replaces, both
	// copies of a duplicate name are sent.
	addHeaders(httpRequestBuilder, additionalHeaders);
	addHeaders(httpRequestBuilder, request.getHeaders());

	// mark the time the request is sent
	if(request instanceof LoadHandler){
	((LoadHandler)request).markStart();
	}

	Request httpRequest = httpRequestBuilder.build();

	// Blocks until the response arrives.
	return client.newCall(httpRequest).execute();

    }
}
