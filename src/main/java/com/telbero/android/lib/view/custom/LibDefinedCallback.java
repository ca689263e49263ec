/*
 * Reads the result of a script check on the loaded page. A null result, or the text "null",
 * notifies the activity and marks the library undefined; any other result marks the page finished
 * and the library defined. Margins are set last in every case.
 */
package com.telbero.android.lib.view.custom;

import android.util.Log;
import android.webkit.ValueCallback;

class LibDefinedCallback
implements ValueCallback {

    final SGWebView webview;

    LibDefinedCallback(SGWebView wv) {
        webview = wv;
    }

    public void handleLibDefined(String value) {
        Log.v(webview.logTag, "checkSGLibIsDefined.onReceiveValue: " + value);
        if (value == null || (
            value != null && value.trim().equalsIgnoreCase("null"))) {

            webview.activity.onLibTelberoMissing(webview);
            webview.setLibIsDefined(false);
        } else {
            webview.setOnPageFinishedAsCalled();
            webview.setLibIsDefined(true);
        }
        // A "splashScreen" web view is then treated as finished and defined despite the null
        // result, after the activity has already been notified.
        if ((value == null || value.trim().equalsIgnoreCase("null"))
            && webview.getWebViewType().equalsIgnoreCase(
                "splashScreen")) {

            webview.setOnPageFinishedAsCalled();
            webview.setLibIsDefined(true);
        }
        webview.setMargins();
    }

    @Override
    public void onReceiveValue(Object value) {
        handleLibDefined((String) value);
    }
}
