package com.telbero.android;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.telbero.android.lib.view.custom.SGWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * A page as WebView drives it: it finishes loading, sends commands through sgcmd: urls and receives
 * SGEvent calls. Test classes that read the events declare {@code @Config(shadows = Pages.RecordingWebView.class)}.
 */
public final class Pages {

    private Pages() {
    }

    /** The first web view under the view that has loaded a url, or null. */
    public static SGWebView loadedWebView(View view) {
        if (view instanceof SGWebView) {
            return shadowOf((WebView) view).getLastLoadedUrl() != null ? (SGWebView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SGWebView found = loadedWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Ends the page's load as WebView does for a page that includes the app's library. */
    public static void finishLoading(SGWebView page) {
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"lib.js\"");
    }

    /** The page sends one command. */
    public static void send(SGWebView page, String command, String params) throws Exception {
        String collection = "{\"ver\":\"1.2\",\"cmds\":[{\"c\":\"" + command + "\",\"p\":" + params + "}]}";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sgcmd:" + URLEncoder.encode(collection, "UTF-8"));
    }

    /** The arguments of every event of that name the page has received, in order. */
    public static List<JSONArray> events(SGWebView page, String name) {
        List<JSONArray> found = new ArrayList<>();
        String prefix = "SGEvent.__call(" + org.json.JSONObject.quote(name) + ",";
        for (String script : Shadow.<RecordingWebView>extract(page).scripts()) {
            for (String call : script.split(";(?=SGEvent\\.__call\\()")) {
                if (call.startsWith(prefix)) {
                    try {
                        found.add(new JSONArray(call.substring(prefix.length(), call.lastIndexOf(')'))));
                    } catch (JSONException e) {
                        throw new AssertionError(call, e);
                    }
                }
            }
        }
        return found;
    }

    /** WebView's shadow that keeps every script the app runs in the page. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {

        private final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            synchronized (scripts) {
                scripts.add(script);
            }
            super.evaluateJavascript(script, callback);
        }

        List<String> scripts() {
            synchronized (scripts) {
                return new ArrayList<>(scripts);
            }
        }
    }
}
