/*
 * Takes a script evaluation result as a string, parses it as an integer and hands it to the web
 * view's height setter.
 */
package com.telbero.android.lib.view.custom;

import android.util.Log;
import android.webkit.ValueCallback;

class HeightCallback
implements ValueCallback {

    final SGWebView webview;

    HeightCallback(SGWebView wv) {
        webview = wv;
    }

    public void handleHeight(String value) {

        if (value != null) {
            try {
                // Text that is not a plain integer, such as "12.5" or a quoted value, throws
                // NumberFormatException, which is caught and logged, so the setter is not called.
                webview.setWebViewHeight(Integer.parseInt(value));

            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.w(webview.logTag, "error setting new webView mHeight: " + e.getMessage());
            }
        }
    }

    @Override
    public void onReceiveValue(Object value) {
        handleHeight((String) value);
    }

}
