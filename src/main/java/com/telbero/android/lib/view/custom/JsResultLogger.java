/*
 * Logs the result string of a script evaluation started by JsCallRunnable at verbose level, under
 * the tag of that runnable's web view.
 */
package com.telbero.android.lib.view.custom;

import android.util.Log;
import android.webkit.ValueCallback;

class JsResultLogger
implements ValueCallback {

    final JsCallRunnable parent;

    JsResultLogger(JsCallRunnable p) {
        parent = p;
    }

    public void logResult(String value) {
        Log.v(parent.webview.logTag, "evaluateJavascript/onReceiveValue: " + value);
    }

    @Override
    public void onReceiveValue(Object value) {
        logResult((String) value);
    }
}
