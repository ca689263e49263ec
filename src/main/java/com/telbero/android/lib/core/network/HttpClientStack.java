package com.telbero.android.lib.core.network;

import c.al;
import c.ar;
import c.at;
import c.au;
import c.aw;

import com.android.volley.o;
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
    private al client;

    public HttpClientStack(al httpClient) {
	this.client = httpClient;
    }

    /**
     * A null body is left off, so the builder sends none.
     */
    private static void attachBody(at httpRequestBuilder, o<?> request) {
	byte[] body = request.q();
	if (body != null) {
	    httpRequestBuilder.a(au.a(null, body));
	}
    }

    private static void addHeaders(at httpRequestBuilder, Map<String, String> headers) {
	for (String key : headers.keySet()) {
	    httpRequestBuilder.b(key, headers.get(key));
	}
    }

    private at buildRequest(o<?> request, Map<String, String> additionalHeaders) {
	at httpRequestBuilder = new at();

	switch (request.a()) {
	// Legacy method value: a request with a body becomes POST, one without becomes GET.
	case -1: // deprecated GET or POST

	    // Ensure backwards compatibility: a request
	    // with a null body is a GET, otherwise a POST.
	    byte[] postBody = request.m();
	    if (postBody != null) {
		httpRequestBuilder.a(au.a(null, postBody)).b(
		    "Content-Type", request.l()).a(request.d());
	    } else {
		// Some builder calls return a new builder, so the result is reassigned.
		httpRequestBuilder = httpRequestBuilder.a().a(request.d());
	    }

	    break;
	case 0: // GET
	    httpRequestBuilder = httpRequestBuilder.a().a(request.d());
	    break;
	case 3: // DELETE
	    httpRequestBuilder = httpRequestBuilder.b().a(request.d());
	    break;
	case 1: // POST
	    httpRequestBuilder.b("Content-Type", request.p());
	    attachBody(httpRequestBuilder, request);
	    httpRequestBuilder = httpRequestBuilder.a(request.d());   	 
	    break;
	case 2: // PUT
	    httpRequestBuilder.b("Content-Type", request.p());
	    attachBody(httpRequestBuilder, request);
	    httpRequestBuilder = httpRequestBuilder.a(request.d());
	    break;
	default:
	    // Only methods -1 to 3 are supported; any other value aborts the request.
	    throw new IllegalStateException("Unknown request method.");
	}

	return httpRequestBuilder;
    }

    @Override
    public aw perform(o<?> request,
	    Map<String, String> additionalHeaders) throws IOException {

	at httpRequestBuilder = buildRequest(request, additionalHeaders);
	// Request headers are added after the extra headers. If add appends rather than replaces, both
	// copies of a duplicate name are sent.
	addHeaders(httpRequestBuilder, additionalHeaders);
	addHeaders(httpRequestBuilder, request.i());

	// mark the time the request is sent
	if(request instanceof LoadHandler){
	((LoadHandler)request).stop();
	}

	ar httpRequest = httpRequestBuilder.c();

	// Blocks until the response arrives.
	return client.a(httpRequest).a();

    }
}
