package com.telbero.android.lib.core.a;

/**
 * Interface for resource callback.
 */
public interface ResourceCallback {

    /**
     * Called with string data of a resource and its content type.
     */
    public void onResource(String requestId, String data, long cacheTime, ContentType responseType);

    /**
     * Called with the raw bytes of a resource.
     */
    public void onBytes(String requestId, byte[] byteResponse, long cacheTime);

}
