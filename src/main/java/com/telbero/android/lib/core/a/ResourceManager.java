package com.telbero.android.lib.core.a;

import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Interface for resource management and caching.
 */
public interface ResourceManager extends HtmlPatterns, IndexedCallback, ResourceCallback {

    /**
     * Parsers call this once per found reference and expect onDataReady back on the passed
     * listener.
     */
    public String loadResource(ContentListener listener, String url);

    public void release();

    public void flush();

    /**
     * Asks the server for data with the dataRequest command, or, offline and unless bypassCache is
     * set, answers it from the cached data response of the page when there is one.
     */
    public void requestData(ContentListener listener, boolean bypassCache, String pageId, String serial, String body,
                                      String referer, String bodyContentType);

    /**
     * Asks the server for a page with the getPage command, or, offline, answers it from the cache
     * when it is there.
     */
    public void requestPage(ContentListener listener, String referer, String pageId);

    /**
     * Parsers call this with the reassembled body, using the id, url, bucket and cacheTime they
     * received in onTimedContent.
     */
    public void persistResource(String resourceId, String content, String resourceUrl, String bucket, long cacheTime);

    /**
     * Takes a page the server sent with the setPage command: hands it to the listeners waiting for
     * it, or, offline, parses and caches it.
     */
    public void setPage(String pageId, String baseUrl, String content, String bucket, long maxAge);

    /**
     * Caches the answer to a data request (the server's dataResponse command) under its page id.
     */
    public void storeDataResponse(int status, String pageId, String serial, String body, String bodyContentType, String bucket, long maxAge);

    public void attachActivity(SGActivityAbstract activity);

}
