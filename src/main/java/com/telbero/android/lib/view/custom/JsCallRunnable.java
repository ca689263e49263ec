package com.telbero.android.lib.view.custom;

import android.util.Log;

import com.telbero.android.lib.model.Route;
import com.telbero.android.lib.util.DeviceInfo;

import org.json.JSONArray;

/**
 * Wrapper class for the call of script-evaluation.
 */
class JsCallRunnable
implements Runnable {

    final SGWebView webview;
    final Route[] events;

    JsCallRunnable(SGWebView wv, Route[] events) {
        webview = wv;
        this.events = events;
    }

    @Override
    public void run() {

        // Nothing is sent to a page whose activity is finishing.
        if (!webview.activity.isFinishing()) {

            StringBuilder sb = new StringBuilder();
            // Events without a name, or whose call cannot be built, are skipped; the rest join
            // into one script separated by semicolons.
            for (Route event : events) {
                String eventName = event.getEventName();
                JSONArray arguments = event.getArguments();
                if (eventName != null) {
                    String call = webview.buildEventCall(eventName, arguments);
                    if (call != null) {
                        sb.append(call + ";");
                    }
                }
            }
            // Only a non-empty script is logged and run; with no usable commands nothing happens.
            if (sb.toString() != null && sb.toString().length() > 0) {
                Log.d(webview.logTag,
                    "SGWebView with id " + webview.getUniqueId()
                    + "  mPageId : " + webview.pageIdentifier 
                    + ", callJavaScript: "
                    + sb.toString());

                /**
                 * evaluateJavascript -> callback -> log
                 *
                 * API 19 requires new call to evaluate script (instead of "javascript:")
                 * evaluateJavascript supports callback with JavaScript-evaluation result
                 */
                if (DeviceInfo.isSdkAtLeast(19)) {
                    // The result passes to JsResultLogger, which only logs it.
                    webview.evaluateJavascript(
                            sb.toString(),
                            new JsResultLogger(this));

                } else {
                    // Below API 19 the older call path is used and no result comes back.
                    webview.callJavaScript(sb.toString());

                }
            }
        }
    }
}
