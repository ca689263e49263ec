package com.telbero.android.lib.core.a;

/**
 * Interface for class wishing to know when content is available.
 */
public interface ContentListener {

    /**
     * Receives the outcome of a request started by loadResource or a registration; parsers treat a
     * null data or a non-positive cacheTime as nothing to substitute.
     */
    public void onDataReady(String requestId, Object data, long cacheTime);

    /**
     * Receives the answer to a data request: the request's serial, the status, the body and its
     * content type.
     */
    public void onDataResponse(String serial, int status, String body, String bodyContentType);

    /**
     * Receives the content of a page and the base url to load it with.
     */
    public void onContentUpdated(String pageId, String baseUrl, String content, boolean fromCache);

}
