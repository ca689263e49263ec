package com.telbero.android.lib.controller.deeplink;

import android.net.Uri;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Opens deep links: sends the link to the backend with a serial, runs the commands the backend
 * answers with under that serial, and ends the link when the backend says it is finished.
 */
public interface DeepLinkHandler {

    /**
     * Call this before handleDeepLink: the activity supplies the link's referrer and goes with the
     * request to the backend.
     */
    void setActivity(SGActivityAbstract activity);

    /**
     * Sends the link to the backend (openDeepLink) and shows the loading overlay.
     */
    void handleDeepLink(Uri uri);

    /**
     * The backend's commands for the link with this serial are being run (deepLinkResponse).
     */
    void onDeepLinkResponse(int linkSerial);

    /**
     * The backend has finished the link with this serial (deepLinkResponseFinished).
     */
    void finishDeepLink(int linkSerial);
}
