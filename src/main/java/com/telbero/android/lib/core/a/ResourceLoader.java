/*
 * Declares a loader that starts a pending request with a resource callback, an error callback and
 * a content listener, then takes each outcome by key as string data or bytes with an expiry, or an
 * error status and message.
 */
package com.telbero.android.lib.core.a;

import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.core.PendingRequest;

/**
 * Interface for resource handling.
 */
public interface ResourceLoader extends HtmlPatterns {

    public void load(PendingRequest pendingRequest, ResourceCallback callback, IndexedCallback errorCallback, ContentListener listener);

    public void handleData(String key, String data, long expiresAt);

    public void handleError(String key, int statusCode, String message);

    public void handleBytes(String key, byte[] data, long expiresAt);

    public void finish();

    public void reset();

    /**
     * Looks up a pending request by its key.
     */
    public PendingRequest findPendingRequest(final String key);

}
