package com.telbero.android.lib.controller.category;

import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookie jar that keeps its cookies in memory and writes the persistent ones to the app's shared
 * preferences, so they are loaded again on the next start. A cookie replaces one with the same
 * name, domain and path; expired cookies are dropped.
 */
public class PersistentCookieJar implements CookieJar {

	private final SharedPreferences prefs;

	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	public PersistentCookieJar(Context context) {
		prefs = context.getSharedPreferences("sg_cookie_store", Context.MODE_PRIVATE);
		// Each entry is keyed "name;domain;path" and holds the cookie in Set-Cookie form.
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			// The limit of 3 keeps any further ';' in the path inside the third part.
			String[] parts = entry.getKey().split(";", 3);
			Object value = entry.getValue();
			if (parts.length == 3 && value instanceof String) {
				// Parsing needs a url whose host matches the stored domain; otherwise the cookie
				// is rejected and null comes back.
				HttpUrl url = new HttpUrl.Builder().scheme("http").host(parts[1]).build();
				Cookie cookie = Cookie.parse(url, (String) value);
				// Entries that no longer parse are skipped but stay in the preferences.
				if (cookie != null) {
					cookies.put(entry.getKey(), cookie);
				}
			}
		}
		removeExpired();
	}

	private static String keyOf(Cookie cookie) {
		return cookie.name() + ";" + cookie.domain() + ";" + cookie.path();
	}

	private void removeExpired() {
		long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = null;
		Iterator<Map.Entry<String, Cookie>> iter = cookies.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Cookie> entry = iter.next();
			if (entry.getValue().expiresAt() <= now) {
				iter.remove();
				// An editor is opened only when something expires, so a pass with nothing to drop
				// writes nothing.
				editor = (editor == null) ? prefs.edit() : editor;
				editor.remove(entry.getKey());
			}
		}
		if (editor != null) {
			editor.commit();
		}
	}

	@Override
	public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
		long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = prefs.edit();
		for (Cookie cookie : list) {
			String key = keyOf(cookie);
			// An already-expired cookie in a response deletes the stored one with the same name,
			// domain and path; this is how a server removes a cookie.
			if (cookie.expiresAt() <= now) {
				cookies.remove(key);
				editor.remove(key);
			} else {
				cookies.put(key, cookie);
				if (cookie.persistent()) {
					editor.putString(key, cookie.toString());
				} else {
					// Session cookies live in memory only. Removing the key also drops an earlier
					// persistent copy on disk.
					editor.remove(key);
				}
			}
		}
		editor.commit();
	}

	@Override
	public synchronized List<Cookie> loadForRequest(HttpUrl url) {
		List<Cookie> result = new ArrayList<Cookie>();
		for (Cookie cookie : loadAll()) {
			if (cookie.matches(url)) {
				result.add(cookie);
			}
		}
		return result;
	}

	/**
	 * Returns every cookie that has not expired.
	 */
	public synchronized List<Cookie> loadAll() {
		removeExpired();
		return new ArrayList<Cookie>(cookies.values());
	}
}
