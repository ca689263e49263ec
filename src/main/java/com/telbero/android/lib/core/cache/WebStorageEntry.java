package com.telbero.android.lib.core.cache;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class WebStorageEntry {

	public long		timestamp;

	public JSONArray array;
	public String	key;
	public String	value;
	public String	json;

	public WebStorageEntry() {
	}

	public WebStorageEntry(final String json, final long pTimestamp) {
		this.json = json;
		timestamp = pTimestamp;
	}

	public WebStorageEntry(final String json, final String pKey, final String pValue) {
		array = new JSONArray();
		this.json = json;
		key = pKey;
		value = pValue;
	}

	/**
	 * Only entries built with the three-argument constructor have an array; others throw a
	 * NullPointerException here. Each call appends again, so a second call yields six elements.
	 */
	public JSONArray toJsonArray() {

		try {

			array.put(key);
			array.put(value);

			if (json != null) {
				// The json content is stored as a json array string.
				// Its first element is unwrapped and added to the main array.
				final JSONArray tJsonArray = new JSONArray(json);
				// Only the first element is kept; an empty array throws JSONException, leaving key
				// and value already added.
				array.put(tJsonArray.get(0));
			} else {
				array.put(json);
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}
		Log.e("WEB-STORAGE", array.toString());
		return array;

	}

}
