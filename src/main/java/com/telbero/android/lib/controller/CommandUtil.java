package com.telbero.android.lib.controller;

import java.util.regex.Pattern;

/**
 * Checks on the values commands carry: tab targets, page sources and inline content.
 */
public class CommandUtil {

    /** a scheme (as in http:, https:, sgapi:, file:, about:) followed by the rest of the url */
    private static final Pattern urlPattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:.+$");

    private CommandUtil() {
    }

    /**
     * A tab target is valid when it is a non-blank name.
     */
    public static boolean isValidTarget(String targetTab) {
        // Null, empty and whitespace-only names all fail.
        return targetTab != null && targetTab.trim().length() > 0;
    }

    /**
     * A url is valid when it has a scheme and something after it, e.g. "http://host/page" or
     * "sgapi:pageId".
     */
    public static boolean isValidUrl(String url) {
        // The url is trimmed before matching, so surrounding spaces pass. The pattern needs at
        // least one character after the colon, so "http:" alone fails.
        return url != null && urlPattern.matcher(url.trim()).matches();
    }

    /**
     * Same check as isValidUrl.
     */
    public static boolean isUrlValid(String url) {
        return isValidUrl(url);
    }

    /**
     * Inline content is valid when it is not blank; its base url may be null, else it must be a
     * valid url.
     */
    public static boolean isContentValid(String content, String baseUrl) {
        // A blank base url fails rather than counting as absent; only null skips the url check.
        return content != null && content.trim().length() > 0 && (baseUrl == null || isValidUrl(baseUrl));
    }

    /**
     * The source a web view was opened with (the src of its command) is valid when it is a valid
     * url.
     */
    public static boolean isValidCommand(String source) {
        return isValidUrl(source);
    }
}
