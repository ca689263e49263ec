package com.telbero.android.lib.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Encodes urls for use as cache keys and as the path of content provider urls, and decodes them
 * again.
 */
public class UrlCodec {

    /**
     * Returns the url encoded as UTF-8, or null for a null url.
     */
    public static String encode(String url) {
        if (url == null) {
            return null;
        }
        try {
            // URLEncoder encodes for form data: a space becomes '+', and '/', ':' and '?' are
            // percent-encoded, so the result fits in one path segment.
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this branch is not expected to run; it would give
            // null.
            return null;
        }
    }

    /**
     * Undoes encode; returns null for a null value.
     */
    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            // This turns '+' back into a space, so it inverts encode. A malformed '%' sequence
            // throws IllegalArgumentException, which is not caught here.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * The cache key of a url; the same as its encoded form, so parsers and the cache agree.
     */
    public static String toCacheKey(String url) {
        // Example: "a b/c" gives "a+b%2Fc".
        return encode(url);
    }
}
