package com.telbero.android.lib.core.cache;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A web storage item: its json value with a ttl in seconds (0 never expires) when stored, or with
 * the request serial and its age in seconds when read.
 */
public class WebStorageEntry {

	public long		ttl;

	public JSONArray array;
	public String	serial;
	public String	age;
	public String	json;

	public WebStorageEntry() {
	}

	public WebStorageEntry(final String json, final long pTtl) {
		this.json = json;
		ttl = pTtl;
	}

	public WebStorageEntry(final String json, final String pSerial, final String pAge) {
		array = new JSONArray();
		this.json = json;
		serial = pSerial;
		age = pAge;
	}

	/**
	 * Only entries built with the three-argument constructor have an array; others throw a
	 * NullPointerException here. Each call appends again, so a second call yields six elements.
	 */
	public JSONArray toJsonArray() {

		try {

			array.put(serial);
			array.put(age);

			if (json != null) {
				// The json content is stored as a json array string.
				// Its first element is unwrapped and added to the main array.
				final JSONArray tJsonArray = new JSONArray(json);
				// Only the first element is kept; an empty array throws JSONException, leaving serial
				// and age already added.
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
