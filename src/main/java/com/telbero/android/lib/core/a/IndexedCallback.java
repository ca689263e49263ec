package com.telbero.android.lib.core.a;

/**
 * Interface for indexed callback.
 */
public interface IndexedCallback {

    /**
     * Called with the result for an indexed request.
     */
    public void onIndexedResult(String requestId, int requestIndex, String data);

}
