package com.telbero.android.lib.core.a;

import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.core.PendingRequest;

/**
 * Interface for resource handling.
 */
public interface ResourceLoader extends HtmlPatterns {

    /**
     * Starts loading a pending request, reporting results through the three callbacks given here.
     */
    public void load(PendingRequest pendingRequest, ResourceCallback callback, ErrorCallback errorCallback, ContentListener listener);

    public void handleData(String url, String localData, long requestIndex);

    public void handleError(String url, int statusCode, String message);

    public void handleBytes(String url, byte[] localBytes, long timestamp);

    public void finish();

    public void reset();

    /**
     * Looks up a request by its url.
     */
    public PendingRequest findResource(final String url);

}
