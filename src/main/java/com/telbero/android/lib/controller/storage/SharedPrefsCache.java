package com.telbero.android.lib.controller.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telbero.android.lib.ui.HtmlPatterns;

/**
 * Used to store and cache values to be persisted throughout the app lifecycle.
 */
public class SharedPrefsCache implements HtmlPatterns {

	/**
	 * The current context where this was called.
	 */
	private static Context context;
	/**
	 * The shared preferences that will be used.
	 */
	private SharedPreferences prefs;
	/**
	 * The log tag for this object
	 */
	protected final String logTag = getClass().getSimpleName();

	/**
	 * Constructor where we will open the preferences.
	 * 
	 * @param context
	 */
	public SharedPrefsCache(Context context) {
		// The context is static, so every instance shares it and a later constructor call replaces
		// it for all of them; openPrefs and isOnline read it.
		SharedPrefsCache.context = context;

		openPrefs(Context.MODE_PRIVATE);
	}

	private void openPrefs(int mode) {
		// Every instance opens the same preferences file, so keys written by one are seen by all.
		prefs = context.getSharedPreferences("sg_hybrid_shared_prefs", mode);
	}

	/**
	 * A null key skips the lookup and returns the default; prefs is reopened lazily if it is null.
	 */
	public int getInt(String key, int defaultValue) {
		int value = defaultValue;

		if (key != null) {
			if (prefs == null) {
				openPrefs(Context.MODE_PRIVATE);
			}

			value = prefs.getInt(key, defaultValue);
		}

		return value;
	}

	public String getString(String key, String defaultValue) {
		String value = defaultValue;

		if (key != null) {
			if (prefs == null) {
				openPrefs(Context.MODE_PRIVATE);
			}

			value = prefs.getString(key, defaultValue);
		}

		return value;
	}

	public boolean isCacheIgnored() {
		// Only a stored value of exactly 1 ignores the cache; a missing key reads as 0.
		int value = getInt("ignore_cache", 0);

		return (value == 1);
	}

	/**
	 * Returns true while the device has a connected network.
	 */
	public boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		// With no active network the info is null, which counts as offline.
		return (info != null && info.isConnected());
	}

	public void clearAll() {
		if (prefs == null) {
			openPrefs(Context.MODE_PRIVATE);
		}

		SharedPreferences.Editor editor = prefs.edit();

		// delete all keys
		editor.clear();

		// commit writes synchronously, so the caller waits until every key is removed from
		// storage.
		editor.commit();
	}

	public void putInt(String key, int value) {
		if (key != null) {
			if (prefs == null) {
				openPrefs(Context.MODE_PRIVATE);
			}

			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt(key, value);

			editor.commit();
		}
	}

	public void putString(String key, String value) {
		if (key != null) {
			if (prefs == null) {
				openPrefs(Context.MODE_PRIVATE);
			}

			SharedPreferences.Editor editor = prefs.edit();

			editor.putString(key, value);

			editor.commit();
		}
	}
}
