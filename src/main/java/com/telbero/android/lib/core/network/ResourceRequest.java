/*
 * Fetches one resource by GET through Volley and hands its body to a callback, tagged with a
 * request key, either as text or as bytes. parseNetworkResponse reads the cache headers, stores
 * the expiry and content type on the instance, and then chooses text or binary parsing from that
 * type. deliverResponse checks the same stored type again, so parsing has to run before delivery
 * for its casts to match. Failures go both to Volley's own error path and to the indexed error
 * callback, with a status code and a message. markStart records the send time, and getDelay
 * measures from it.
 */
package com.telbero.android.lib.core.network;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telbero.android.lib.common.SGConstants;
import com.telbero.android.lib.core.a.ContentType;
import com.telbero.android.lib.core.a.IndexedCallback;
import com.telbero.android.lib.core.a.LoadHandler;
import com.telbero.android.lib.core.a.ResourceCallback;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class ResourceRequest extends Request<Object> implements SGConstants, LoadHandler{
	private String requestKey;
	private ResourceCallback responseListener;
	private IndexedCallback errorListener;
	private String tag;
	/**
	 * Send time in epoch milliseconds, set by markStart; it stays zero until then.
	 */
	private long markedAt;

	/**
	 * Copied from the cache entry's ttl, which Volley keeps as an absolute time in milliseconds
	 * rather than a duration; it stays zero when no cache entry was parsed.
	 */
	private long expiresAt;
	/**
	 * Raw Content-Type value of the parsed response. It is null when the header is missing or no
	 * cache entry was parsed, and that null leads to binary handling.
	 */
	private String contentType;


	/**
	 * Serializes the parsing of binary responses.
	 */
	private static final Object parseLock = new Object();



	private ResourceRequest(int initialTimeoutMs, int maxRetries,
							String requestKey,
							int method,
							String url,
							Response.ErrorListener volleyErrorListener,
							ResourceCallback responseListener,
							IndexedCallback errorListener){

		// The Volley error listener may be null, because errors are also reported through
		// errorListener in deliverError.
		super(method, url, volleyErrorListener);
		this.tag = this.getClass().getSimpleName();
		this.requestKey = requestKey;
		this.responseListener = responseListener;
		this.errorListener = errorListener;

		// setting our custom retry policy
		setRetryPolicy(new RequestRetryPolicy(initialTimeoutMs, maxRetries));
		// request must not be cached, 
		// since we have some caching strategy 
		// in place.
		setShouldCache(false);
	}



	/**
	 * Always uses GET. For example, a timeout of 20000 with 0 retries gives one attempt of 20 s,
	 * since the policy throws on the first retry call once 1 > 0.
	 */
	public ResourceRequest(int initialTimeoutMs, int maxRetries,
			String key,
			String url,
			ResourceCallback responseListener,
			IndexedCallback errorListener){
		// No Volley error listener is passed.
		this(initialTimeoutMs,
				maxRetries,
				key,
				Method.GET,
				url,
				null,
				responseListener,
				errorListener);
	}

	// html, css and javascript are handled as text
	private boolean isTextContent(){
		// Matching is by prefix on the lowercased type, so a value such as "text/html;
		// charset=utf-8" still counts as text.
		if(this.contentType != null){
			String lowerCaseType = this.contentType.toLowerCase(Locale.ENGLISH);
			if(lowerCaseType.startsWith("text/html") ||
				lowerCaseType.startsWith("application/xhtml+xml") ||
				lowerCaseType.startsWith("text/css") ||
				lowerCaseType.startsWith("application/javascript") ||
				lowerCaseType.startsWith("application/x-javascript") ||
				lowerCaseType.startsWith("text/javascript"))
				{
				return true;
				}

		}
		return false;
	}

	/**
	 * The cache entry is only passed through as Volley metadata, because this request has caching
	 * turned off.
	 */
	protected Response<Object> parseText(Cache.Entry cacheControl, NetworkResponse response) {
		String data  = null;
		try {
			// Try on the basis of self reported response encoding
			data  = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e1) {
			// fall back to the default charset
			data  = new String(response.data);
		}

		return Response.success(data, cacheControl);
	}

	/**
	 * Process network response.
	 */
	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response) {
		// Volley returns null here when the headers forbid caching, for example no-store; the body
		// is then treated as bytes.
		Cache.Entry cacheControl = HttpHeaderParser.parseCacheHeaders(response);
		Response<Object> parsedResult = null;

		if(cacheControl != null){
			// This assignment and the next only run when a cache entry exists; otherwise both
			// fields keep their earlier values.
			this.expiresAt = cacheControl.ttl;
			this.contentType = cacheControl.responseHeaders.get("Content-Type");

			// The lowercase spelling is tried in case the header map is case-sensitive.
			if(this.contentType == null){
				this.contentType = cacheControl.responseHeaders.get("content-type");
			}

			Log.v(tag, "parseNetworkResponse/read contentType is: '"+this.contentType+"' of url: '"+ this.getUrl() + "'");

			if(isTextContent()){
				parsedResult = parseText(cacheControl, response);
			} else {
				parsedResult = parseBinary(cacheControl, response);
			}

		} else {
			parsedResult = parseBinary(cacheControl, response);
		}
		return parsedResult;
	}

	@Override
	protected void deliverResponse(Object response) {
		// This must apply the same rule as parseNetworkResponse, because the String or byte[] cast
		// below depends on which parser produced the object.
		if(isTextContent()){
			Log.d(this.tag, "onResponse/string with url: '"+this .getUrl()+"' and contentType: '"+this.contentType+"'");

			this.responseListener.onResource(
					this.requestKey,
					(String) response,
					this.expiresAt,
					this.getStringContentType());
		} else {
			Log.d(this.tag, "onResponse/binary with url: '"+this .getUrl()+"' and contentType: '"+this.contentType+"'");
			this.responseListener.onBytes(
                                                      this.requestKey,
                                                      (byte[]) response,
                                                      this.expiresAt);
		}
	}

	/**
	 * Parses the response body as raw bytes.
	 */
	protected Response<Object> parseBinary(Cache.Entry cacheControl, NetworkResponse response) {
		byte[] data = response.data;

		// The lock is static, so binary parsing runs one at a time across every instance; the
		// response array is returned as is.
		synchronized (parseLock) {
			try {
				Object parsed = null;

				if(data != null){
					parsed = data;
					return Response.success(parsed, cacheControl);
				} else {
					// A null body becomes a ParseError, which Volley then routes to deliverError.
					return Response.error(new ParseError(response));
				}

			} catch (OutOfMemoryError e) {
				// response.data is non-null on this path, since the OOM can only come from the
				// non-null branch.
				VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
				return Response.error(new ParseError(e));
			}

		}
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);

		// -1 stands for no HTTP status, such as a failure without a networkResponse; a server 404
		// gives 404.
		int errorCode = -1;
		if(error != null && error.networkResponse != null) {
			errorCode = error.networkResponse.statusCode;
		}

		String errorMessage = "unknown_error_VolleyRessourceRequest";
		if(error != null && error.getMessage() != null) {
			errorMessage = error.getMessage();
		}

		this.errorListener.onError(this.requestKey, errorCode, errorMessage);
	}

	@Override
	public long getDelay() {
		// Before markStart has been called, markedAt is 0 and this returns the whole epoch time.
		return System.currentTimeMillis() - markedAt;
	}

	@Override
	public void start() {
		//noop
	}

	@Override
	public void markStart() {
		// Called by the HTTP stack just before the call executes, so getDelay covers the network
		// time from then on.
		markedAt = System.currentTimeMillis();
	}

	/**
	 * Maps the stored type to one of three string types. For example, "text/css; charset=utf-8"
	 * gives CSS, while null or an unmatched type falls back to HTML.
	 */
	public ContentType getStringContentType(){
		// html is also the fallback for unknown types
		if(this.contentType != null){
			String lowerCaseType = this.contentType.toLowerCase(Locale.ENGLISH);
			if(lowerCaseType.startsWith("text/html") || lowerCaseType.startsWith("application/xhtml+xml")){
				return ContentType.SG_STRING_CONTENT_TYPE_HTML;
			} else if(lowerCaseType.startsWith("text/css")){
				return ContentType.SG_STRING_CONTENT_TYPE_CSS;
			} else if(lowerCaseType.startsWith("application/javascript") ||
					lowerCaseType.startsWith("application/x-javascript") ||
					lowerCaseType.startsWith("text/javascript"))	{

				return ContentType.SG_STRING_CONTENT_TYPE_JAVASCRIPT;
			}

		}
		return ContentType.SG_STRING_CONTENT_TYPE_HTML;
	}
}
