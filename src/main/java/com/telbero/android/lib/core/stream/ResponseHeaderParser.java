package com.telbero.android.lib.core.stream;

import android.util.Log;

import com.telbero.android.lib.core.message.HttpConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * 
 * Provides various static methods to parse relevant values from stream responses.
 */
public class ResponseHeaderParser {
    private static String LOG_TAG = "SGStreamReaderUtil";

    /**
     * Finds the position where the message head ends (the first empty line).
     * 
     * @param data
     *            received data
     */
    public static int findHeaderEnd(String data) {
	// Returns -1 while the blank line has not arrived yet.
	return data.indexOf(HttpConstants.CRLF + HttpConstants.CRLF);
    }

    /**
     * Checks whether the content encoding header announces gzip.
     * 
     * @param headers
     *            parsed headers
     */
    public static boolean isGzipped(HashMap<String, String> headers) {
	return headers.containsKey(HttpConstants.CONTENT_ENCODING_HEADER)
		&& headers.get(HttpConstants.CONTENT_ENCODING_HEADER).equals(HttpConstants.GZIP_ENCODING_VALUE);

    }

    /**
     * Splits the response head into header entries; the status line is stored as status code.
     * 
     * @param data
     *            response head
     */
    public static HashMap<String, String> parseHeaders(String data) {
	HashMap<String, String> hash = new HashMap<String, String>();
	// Lines without a colon are taken as the status line; the space after the colon is optional.
	String[] splitted = data.trim().split(HttpConstants.CRLF);
	for (String value : splitted) {
	    String[] parts = value.split(":\\s*", 2);

	    if (parts.length > 1) {
		String key = parts[0].toLowerCase(Locale.ENGLISH);

		// Set-Cookie and Location keep their case; several Set-Cookie values are kept a CRLF
		// apart, and a later Location overwrites an earlier one. Other headers keep their first
		// value, lowercased.
		if (key.equals(HttpConstants.SET_COOKIE_HEADER) || key.equals(HttpConstants.LOCATION_HEADER)) {
		    hash.put(key, key.equals(HttpConstants.SET_COOKIE_HEADER) && hash.containsKey(key)
			    ? hash.get(key) + HttpConstants.CRLF + parts[1] : parts[1]);
		} else if (hash.get(key) == null) {
		    hash.put(key, parts[1].toLowerCase(Locale.ENGLISH));
		}
	    } else {
		// Match Status Code to keep the information; another line without a colon is skipped.
		Matcher statusCodeMatcher = HttpConstants.STATUS_LINE_PATTERN.matcher(parts[0]);
		Log.v(LOG_TAG, "Status Code Matcher " + statusCodeMatcher.matches());
		if (statusCodeMatcher.matches()) {
		    hash.put(HttpConstants.STATUS_CODE_HEADER, statusCodeMatcher.group(1));
		}
	    }

	}
	return hash;
    }

    /**
     * Checks whether the transfer encoding header announces chunked transfer.
     * 
     * @param headers
     *            parsed headers
     */
    public static boolean isChunked(HashMap<String, String> headers) {
	return headers.containsKey(HttpConstants.TRANSFER_ENCODING_HEADER)
		&& headers.get(HttpConstants.TRANSFER_ENCODING_HEADER).equals(HttpConstants.CHUNKED_VALUE);
    }
}
