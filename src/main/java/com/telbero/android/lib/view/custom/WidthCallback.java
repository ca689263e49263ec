/*
 * Takes a script evaluation result as a string, parses it as an integer and hands it to the web
 * view's width setter.
 */
package com.telbero.android.lib.view.custom;

import android.util.Log;
import android.webkit.ValueCallback;

class WidthCallback
implements ValueCallback {

    final SGWebView webview;

    WidthCallback(SGWebView wv) {
        webview = wv;
    }

    public void handleWidth(String value) {

        if (value != null) {
            try {
                // Text that is not a plain integer, such as "12.5" or a quoted value, throws
                // NumberFormatException, which is caught and logged, so the setter is not called.
                webview.setWebViewWidth(Integer.parseInt(value));

            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.w(webview.logTag, "error setting new webView width: " + e.getMessage());
            }
        }
    }

    @Override
    public void onReceiveValue(Object value) {
        handleWidth((String) value);
    }

}
