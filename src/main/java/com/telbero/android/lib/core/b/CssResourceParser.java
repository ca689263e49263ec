/*
 * Rewrites stylesheet text so each url(...) reference can be swapped for a cache address.
 * onTimedContent records the resource's id, url, bucket and cacheTime, then the scan splits the
 * text into contentParts, alternating copied text with absolute reference urls. Each url part is
 * registered with BaseResourceParser, which loads it and replaces the part by its index when the
 * answer reaches onDataReady. A dummy pending id held over the scan keeps the reassembled text
 * from being persisted too early.
 */
package com.telbero.android.lib.core.b;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CssResourceParser extends BaseResourceParser {

    /**
     * Group 1 is the reference inside url() without one optional quote on each side, so
     * url('img/a.png') and url(img/a.png) both give img/a.png.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("url\\([\"\']?(.*?)[\"\']?\\)");

    private String logTag = this.getClass().getSimpleName();
    private String cssContent;
    private URI resourceUri;

    /**
     * Counts parentDirPattern matches in the reference; buildUrl drops that many directories from
     * the stylesheet's path, and a null reference gives 0.
     */
    private int countParentDirs(String str) {
        int indexCount = 0;

        if (str != null) {
            Matcher m = parentDirPattern.matcher(str);
            while (m.find()) {
                indexCount++;
            }
        }

        return indexCount;
    }


    private String buildUrl(String url, String path, URI baseUri) {
        String basePath = buildBasePath(path, countParentDirs(url));
        String end = removeRelativeSegments(url);

        StringBuilder sb = new StringBuilder();
        sb.append(baseUri.getScheme());
        sb.append("://");
        sb.append(baseUri.getAuthority());
        sb.append("/");
        // an empty base path (the stylesheet's directory is the root) adds no second "/"
        sb.append(basePath.length() > 0 ? basePath + "/" : "");
        sb.append(end);

        return sb.toString();
    }

    /**
     * Reads resourceUri, so resolveBasePath must run first: "//cdn/x.png" takes only its scheme,
     * "/x.png" its scheme and authority, and other relative references go through buildUrl.
     */
    private String resolveUrl(URI groupUri, String group, String path) {
        if ((groupUri.getScheme() == null) || (groupUri.getAuthority() == null)) {

            if (group.startsWith("//")) {
                group = resourceUri.getScheme() + ":" + group;
            } else if (group.startsWith("/")) {
                group = resourceUri.getScheme() + "://" + resourceUri.getAuthority()
                        + group;
            } else {
                group = buildUrl(group, path, resourceUri);
            }
        } else {
            String query = groupUri.getQuery();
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

    private void parseContent(String content, String url) {
        // Blank or null content is only logged, so nothing is registered, flushed or persisted.
        if (content != null && content.trim().length() > 0) {
            String path = resolveBasePath();
            Matcher m = URL_PATTERN.matcher(content);
            scanMatches(m, path);
        } else {
            Log.w(logTag, "no content available.");
        }

    }


    private String removeRelativeSegments(String uriPart) {
        // A null part gives an empty string.
        String r = (uriPart != null) ? uriPart.replaceAll("\\../", "") : "";
        return r;
    }

    private String buildBasePath(String path, int parentDirs) {
        String urlPart = "";

        if (path != null) {
            String[] list = path.split("/");
            // With path "/a/b/c.css" and parentDirs 1 the split has four entries, so only "a" is kept.
            for (int i = 0; i < list.length - parentDirs - 1; i++) {
                // join the directory segments with separators
                if (list[i].length() > 0) {
                    urlPart += urlPart.length() > 0 ? "/" + list[i] : list[i];
                }
            }
        }
        return urlPart;
    }


    /**
     * Sets resourceUri for resolveUrl and returns its path for buildBasePath.
     */
    private String resolveBasePath() {
        try {
            resourceUri = new URI(resourceUrl);
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }
        String path = resourceUri.getPath();
        return path;
    }

    @Override
    public void onTimedContent(String content, String resourceUrl, String resourceId, String bucket, long cacheTime) {
        // These must be set before parsing, since resolveBasePath reads resourceUrl and flush
        // persists under resourceId, bucket and cacheTime.
        this.cssContent = content;
        this.resourceId = resourceId;
        this.resourceUrl = resourceUrl;
        this.bucket = bucket;
        this.cacheTime = cacheTime;

        parseContent(cssContent, this.resourceUrl);
    }

    protected void scanMatches(Matcher m, String path) {
        try {
            findResources(m, path);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    protected void findResources(Matcher m, String path) throws URISyntaxException {
        int position = 0;
        int start;
        super.addDummyEntry();

        while (m.find()) {
            int count = m.groupCount();
            for (int i = 1; i <= count; i++) {

                String group = m.group(i).trim();
                String lowerCaseGroup = group.toLowerCase(Locale.ENGLISH);
                // Empty and data: references add no part and leave position alone, so their text
                // stays in the next copied part.
                if (lowerCaseGroup.length() > 0 && !lowerCaseGroup.startsWith("data:") && !lowerCaseGroup.startsWith("\"data:") && !lowerCaseGroup.startsWith("'data:")) {
                    start = m.start(i);
                    String substring = cssContent.substring(position, start);
                    contentParts.add(substring);
                    // Advance past the raw reference and the whitespace around it, so neither is
                    // copied again; the closing quote and parenthesis stay in the next text part.
                    position = m.end(i);
                    // A reference of just "/" is neither registered nor written back, because
                    // position has already moved past it.
                    if (!group.equals("/")) {
                        try {
                            String encodedGroup = group.replace("|", "%7C");
                            URI groupUri = new URI(encodedGroup);
                            String resolvedUrl = resolveUrl(groupUri, group, path);
                            if (resolvedUrl.trim().length() > 0) {
                                contentParts.add(resolvedUrl);
                                // The index is that of the url part just added, which replaceParts
                                // later overwrites with the cache address.
                                super.registerPart(resolvedUrl, contentParts.size() - 1);
                            } else {
                                Log.w(logTag, "findResources/no replace with empty/invalid url! Parameters are groupUri: '" + groupUri + "' and group: '" + group + "' and path: '" + path + "'");
                            }
                        } catch (URISyntaxException e) {
                            // A reference that is not a valid URI stays in the output as it is,
                            // and parsing goes on with the next one.
                            contentParts.add(group);
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.w(logTag, "findResources/no replace with linked file: " + lowerCaseGroup);
                }
            }
        }
        // The text after the last reference completes the parts before the dummy entry is
        // released; if every load has answered, removeDummyEntry flushes at once.
        String substring = cssContent.substring(position, cssContent.length());
        contentParts.add(substring);
        super.removeDummyEntry();

    }
}
