/*
 * Rewrites HTML so the sources of img, link and text/javascript script tags can be swapped for
 * cache addresses. onTimedContent records the resource's id, url, bucket and cacheTime;
 * buildBaseUrl derives the page's directory url and sets baseUri; the scan then splits the HTML
 * into contentParts, alternating copied text with absolute urls. Each url part goes to
 * registerPart, and the dummy entry held over the scan keeps flush from persisting before every
 * reference is registered.
 */
package com.telbero.android.lib.core.b;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlResourceParser extends BaseResourceParser {

    private String htmlContent;
    /**
     * Group 1 runs to the first quote of either kind; since . skips line breaks, a tag and its
     * attribute must share a line, and a script needs its type before its src.
     */
    public static final Pattern HTML_PATTERN = Pattern.compile("(?:<img.*?src=[\"\']|<link.*?href=[\"\']|<script.*?type=[\"\']text/javascript[\"\'].*?src=[\"\'])(.*?)[\"\']");
    private String logTag = this.getClass().getSimpleName();


    /* resolves a url without scheme or authority against the base url,
     * otherwise encodes the query of the url.
     */
    private String resolveRelativeUrl(URI groupUri, String group, String path) {
        if ((groupUri.getScheme() == null) || (groupUri.getAuthority() == null)) {

            if (group.startsWith("//")) {
                group = baseUri.getScheme() + ":" + group;
            } else if (group.startsWith("/")) {
                group = baseUri.getScheme() + "://" + baseUri.getAuthority()
                        + group;
            } else {
                group = path + group;
            }
        } else {
            String query = groupUri.getQuery();
            // The query is URL-encoded wherever its text occurs, so "?v=1" becomes "?v%3D1".
            if (query != null) {
                try {
                    String encoded = URLEncoder.encode(query, "utf-8");
                    group = group.replace(query, encoded);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return group;
    }

    /* builds the url of the directory containing the given url, ending with "/".
     */
    private StringBuilder buildBaseUrl(String url) {
        StringBuilder tmpUrl = null;

        try {
            // baseUri is read by resolveRelativeUrl, so it must be built before the scan.
            baseUri = new URI(url);
            String scheme = baseUri.getScheme();
            String authority = baseUri.getAuthority();
            String path = baseUri.getPath();
            StringTokenizer tokenizer = new StringTokenizer(path, "/");
            // A path ending with "/" names a directory, which is kept whole.
            int myPathLength = tokenizer.countTokens() + (path.endsWith("/") ? 1 : 0);
            tmpUrl = new StringBuilder();
            tmpUrl.append(scheme + "://");
            tmpUrl.append(authority);
            int index = 0;
            while (tokenizer.hasMoreTokens() && index < myPathLength - 1) {
                String part = tokenizer.nextToken();
                tmpUrl.append("/" + part);
                index++;
            }

            tmpUrl.append("/");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return tmpUrl;
    }


    /*
     * Will scan the complete basehtml to find the urls before they are forwarded to the cache for storage.
     * Content will be changed to include the correct cacheentry instead of directly the external referenced url.
     */
    private void parseHtml(String content, String url) {
        // Blank or null HTML is only logged, so nothing is registered, flushed or persisted.
        if (content != null && content.trim().length() > 0) {
            StringBuilder tmpUrl = buildBaseUrl(resourceUrl);
            Matcher m = HTML_PATTERN.matcher(content);
            scanMatches(m, tmpUrl);
        } else {
            Log.w(logTag, "no content available for " + resourceId);
        }

    }

    /*
     * TimedContentListener interface
     */
    @Override
    public void onTimedContent(String content, String resourceUrl, String resourceId, String bucket, long cacheTime) {
        Log.i(logTag, "Parse following resource : " + resourceId);
        // These must be set before parsing, since buildBaseUrl reads resourceUrl and flush
        // persists under resourceId, bucket and cacheTime.
        this.resourceId = resourceId;
        this.htmlContent = content;
        this.resourceUrl = resourceUrl;
        this.bucket = bucket;
        this.cacheTime = cacheTime;

        parseHtml(htmlContent, resourceUrl);

    }


    protected void scanMatches(Matcher m, StringBuilder path) {
        findResources(m, path);
    }

    protected void findResources(Matcher m, StringBuilder path) {

        int position = 0;
        int start;
        super.addDummyEntry();

        while (m.find()) {
            int count = m.groupCount();
            for (int i = 1; i <= count; i++) {

                String group = m.group(i).trim();
                String lowerCaseGroup = group.toLowerCase(Locale.ENGLISH);
                // A data: value adds no part and leaves position alone, so it stays in the next
                // copied text.
                if (lowerCaseGroup.startsWith("data:") || lowerCaseGroup.startsWith("\"data:") || lowerCaseGroup.startsWith("'data:")) {
                    Log.w(logTag, "findResources/no replace with linked file: " + lowerCaseGroup);
                } else {
                    start = m.start(i);
                    String substring = htmlContent.substring(position, start);
                    contentParts.add(substring);
                    position = m.end(i);
                    // Position has already moved past the value, so a value of just "/" is dropped
                    // from the output without being registered.
                    if (group.length() > 0 && !group.equals("/")) {
                        try {
                            String encodedGroup = group.replace("|", "%7C");
                            URI groupUri = new URI(encodedGroup);
                            String resolvedUrl = resolveRelativeUrl(groupUri, group, path.toString());
                            if (resolvedUrl.trim().length() > 0) {
                                contentParts.add(resolvedUrl);
                                // The index names the url part just added, which replaceParts
                                // swaps for the cache address once the resource answers.
                                super.registerPart(resolvedUrl, contentParts.size() - 1);
                            } else {
                                Log.w(logTag, "findResources/no replace with empty/invalid url! Parameters are groupUri: '" + groupUri + "' and group: '" + group + "' and path: '" + path + "'");
                            }
                        } catch (URISyntaxException e) {
                            // A value that cannot be parsed as a URI stays in the output as it is.
                            contentParts.add(group);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The tail after the last match completes contentParts before the dummy entry goes; if all
        // loads have answered, removeDummyEntry flushes now.
        String endPart = htmlContent.substring(position, htmlContent.length());
        contentParts.add(endPart);
        super.removeDummyEntry();
    }
}
