package com.telbero.android.lib.core.a;

/**
 * Interface for class wishing to know when content is available.
 */
public interface ContentListener {

    /**
     * Receives the outcome of a request started by resolveUrl or a registration; parsers treat a
     * null data or a non-positive cacheTime as nothing to substitute.
     */
    public void onDataReady(String requestId, Object data, long cacheTime);

    public void onContentLoaded(String requestId, int index, String oldUrl, String cacheUrl);

    public void onContentUpdated(String requestId, String localResourcePath, String oldUrl, boolean freshData);

}
