package com.telbero.android.lib.core.a;

/**
 * Interface for a failed request.
 */
public interface IndexedCallback {

    /**
     * Called with the status code and message of a failed request.
     */
    public void onError(String requestId, int statusCode, String message);

}
