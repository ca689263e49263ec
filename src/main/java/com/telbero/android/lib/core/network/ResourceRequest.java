package com.telbero.android.lib.core.network;

import android.util.Log;

import com.android.volley.c_2;
import com.android.volley.m;
import com.android.volley.n;
import com.android.volley.o;
import com.android.volley.t;
import com.android.volley.u;
import com.android.volley.y;
import com.android.volley.z;
import com.android.volley.toolbox.e;
import com.telbero.android.lib.common.SGConstants;
import com.telbero.android.lib.core.a.ContentType;
import com.telbero.android.lib.core.a.IndexedCallback;
import com.telbero.android.lib.core.a.LoadHandler;
import com.telbero.android.lib.core.a.ResourceCallback;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class ResourceRequest extends o<Object> implements SGConstants, LoadHandler{
	private String requestKey;
	private ResourceCallback responseListener;
	private IndexedCallback errorListener;
	private String tag;
	private long markedAt;

	private long expiresAt;
	private String contentType;


	/**
	 * Serializes the parsing of binary responses.
	 */
	private static final Object parseLock = new Object();



	private ResourceRequest(int initialTimeoutMs, int maxRetries,
							String requestKey,
							int method,
							String url,
							u volleyErrorListener,
							ResourceCallback responseListener,
							IndexedCallback errorListener){

		super(method, url, volleyErrorListener);
		this.tag = this.getClass().getSimpleName();
		this.requestKey = requestKey;
		this.responseListener = responseListener;
		this.errorListener = errorListener;

		// setting our custom retry policy
		a(new RequestRetryPolicy(initialTimeoutMs, maxRetries));
		// request must not be cached, 
		// since we have some caching strategy 
		// in place.
		a(false);
	}



	public ResourceRequest(int initialTimeoutMs, int maxRetries,
			String key,
			String url,
			ResourceCallback responseListener,
			IndexedCallback errorListener){
		// Method 0 means GET, and no Volley error listener is passed.
		this(initialTimeoutMs,
				maxRetries,
				key,
				0,
				url,
				null,
				responseListener,
				errorListener);
	}

	// html, css and javascript are handled as text
	private boolean isTextContent(){
		if(this.contentType != null){
			String lowerCaseType = this.contentType.toLowerCase(Locale.ENGLISH);
			// This check must stay in line with getStringContentType, which maps the same
			// prefixes.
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

	protected t<Object> parseText(c_2 cacheControl, m response) {
		String data  = null;
		try {
			// Try on the basis of self reported response encoding
			data  = new String(response.b, e.a(response.c));
		} catch (UnsupportedEncodingException e1) {
			// fall back to the default charset
			data  = new String(response.b);
		}

		return t.a(data, cacheControl);
	}

	/**
	 * Process network response.
	 */
	@Override
	protected t<Object> a(m response) {
		c_2 cacheControl = e.a(response);
		t<Object> parsedResult = null;

		if(cacheControl != null){
			this.expiresAt = cacheControl.e;
			// The header is looked up under its exact case, then all lowercase.
			this.contentType = cacheControl.g.get("Content-Type");

			if(this.contentType == null){
				this.contentType = cacheControl.g.get("content-type");
			}

			Log.v(tag, "parseNetworkResponse/read contentType is: '"+this.contentType+"' of url: '"+ this.d() + "'");

			if(isTextContent()){
				parsedResult = parseText(cacheControl, response);
			} else {
				parsedResult = parseBinary(cacheControl, response);
			}

		} else {
			// With no parsed cache headers the content type is never set, so the body is treated
			// as binary.
			parsedResult = parseBinary(cacheControl, response);
		}
		return parsedResult;
	}

	@Override
	protected void a(Object response) {
		// The cast must match the type chosen while parsing; both branches use isTextContent on
		// the same contentType.
		if(isTextContent()){
			Log.d(this.tag, "onResponse/string with url: '"+this .d()+"' and contentType: '"+this.contentType+"'");

			this.responseListener.onResource(
					this.requestKey,
					(String) response,
					this.expiresAt,
					this.getStringContentType());
		} else {
			Log.d(this.tag, "onResponse/binary with url: '"+this .d()+"' and contentType: '"+this.contentType+"'");
			this.responseListener.onBytes(
                                                      this.requestKey,
                                                      (byte[]) response,
                                                      this.expiresAt);
		}
	}

	/**
	 * Parses the response body as raw bytes.
	 */
	protected t<Object> parseBinary(c_2 cacheControl, m response) {
		byte[] data = response.b;

		// One lock for all instances, so only one binary body is parsed at a time.
		synchronized (parseLock) {
			try {
				Object parsed = null;

				if(data != null){
					parsed = data;
					return t.a(parsed, cacheControl);
				} else {
					return t.a(new n(response));
				}

			} catch (OutOfMemoryError e) {
				// response.b is non-null on this path, since the OOM can only come from the
				// non-null branch.
				z.c("Caught OOM for %d byte image, url=%s", response.b.length, d());
				return t.a(new n(e));
			}

		}
	}

	@Override
	public void b(y error) {
		super.b(error);

		int errorCode = -1;
		// The code stays -1 when there is no network response, such as on a timeout.
		if(error != null && error.a != null) {
			errorCode = error.a.a;
		}

		String errorMessage = "unknown_error_VolleyRessourceRequest";
		if(error != null && error.getMessage() != null) {
			errorMessage = error.getMessage();
		}

		this.errorListener.onIndexedResult(this.requestKey, errorCode, errorMessage);
	}

	@Override
	public long getDelay() {
		// Before stop has been called, markedAt is 0 and this returns the whole epoch time.
		return System.currentTimeMillis() - markedAt;
	}

	@Override
	public void stop() {
		markedAt = System.currentTimeMillis();
	}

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
