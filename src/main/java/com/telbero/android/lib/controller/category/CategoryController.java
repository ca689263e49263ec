package com.telbero.android.lib.controller.category;

import com.telbero.android.app.SGAbstractApplication;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * Holds the app's HTTP client and the cookie jar it uses, which keeps cookies across app starts.
 */
public class CategoryController {

	private final PersistentCookieJar cookieJar;

	private final OkHttpClient httpClient;

	public CategoryController() {
		// Stored cookies are read from the shared preferences while the jar is constructed.
		cookieJar = new PersistentCookieJar(SGAbstractApplication.getAppContext());
		// The client is built once with this jar, so every request it sends and every response it
		// receives shares the same cookies.
		httpClient = new OkHttpClient.Builder().cookieJar(cookieJar).build();
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	public CookieJar getCookieJar() {
		return cookieJar;
	}

	/**
	 * The same jar as getCookieJar, with access to every stored cookie.
	 */
	public PersistentCookieJar getCookieStore() {
		return cookieJar;
	}
}
