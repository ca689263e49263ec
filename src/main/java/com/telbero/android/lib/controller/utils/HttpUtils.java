package com.telbero.android.lib.controller.utils;

import okhttp3.MediaType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpUtils {

	/**
	 * Shared with HttpPostTask as the type of every posted body.
	 */
	static final MediaType MEDIA_TYPE =
			MediaType.parse("application/octet-stream; charset=utf-8");

	/**
	 * Returns a query for the given map<String, String> params
	 * 
	 * @param params
	 *            The params for the query.
	 * @return String the params as query string.
	 */
	public static String buildQueryString(Map<String, String> params) {
		final StringBuilder query = new StringBuilder();

		// A null or empty map gives an empty string.
		if (params != null && params.size() > 0) {
			try {
				final Set<String> keys = params.keySet();
				if (keys != null) {
					final Iterator<String> keysIter = keys.iterator();
					int i = 0;
					String key;
					while (keysIter.hasNext()) {
						key = keysIter.next();
						// Keys and values are URL-encoded as UTF-8, and a null value becomes
						// empty. Example: {a=null, b="x y"} gives "a=&b=x+y", in the map's
						// iteration order.
						query.append(URLEncoder.encode(key, "utf-8") + "="
								+ URLEncoder.encode(params.get(key) != null ? params.get(key) : "", "utf-8"));
						i++;
						// The "&" goes between pairs only, never after the last.
						if (i < keys.size()) {
							query.append("&");
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "";
			}
		}
		return query.toString();
	}

	/**
	 * Runs the post request in a seperate thread.
	 * 
	 * @param url
	 * @param query
	 * @param body
	 */
	public static void postAsync(String url, String query, String body) {
		// A null or empty url, or a null body, is dropped silently. Each accepted call starts its
		// own thread.
		if (url != null && !url.isEmpty() && body != null) {
			HttpPostTask postTask = new HttpPostTask(url, query, body);
			new Thread(postTask).start();
		}
	}
}
