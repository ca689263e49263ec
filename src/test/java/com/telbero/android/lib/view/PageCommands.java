package com.telbero.android.lib.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.telbero.android.app12815.R;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;
import com.telbero.backend.stub.BackendStandIn;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app run from its launcher against the backend stand-in, with its first page open in the tab
 * "main": commands go in as a page's sgcmd: links or the stand-in's replies, events come out as
 * the page's SGEvent.__call scripts (the test class declares
 * {@code @Config(shadows = PageCommands.Scripts.class)} to keep them all). Replies are JSON with '
 * for ".
 */
public class PageCommands extends ExternalResource {

    /** WebView's shadow, keeping every script a web view evaluated, in order. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        final List<String> evaluated = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            evaluated.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    BackendStandIn backend;
    SGActivityAbstract activity;
    SGWebView page;
    private File replyFile;

    /** Starts the stand-in and the app; the reply file's entries besides appStart's first openPage. */
    void start(String replies, String appStartReplies) throws Exception {
        replyFile = File.createTempFile("replies", ".json");
        replies(replies, appStartReplies);
        backend = AppStart.startBackend(replyFile);
        activity = (SGActivityAbstract) AppStart.launch();
        SGWebView[] content = new SGWebView[1];
        assertTrue("first page loading", AppStart.runUntil(() -> (content[0] = webViewIn(
                activity.findViewById(R.id.flMainContentSmartphone))) != null
                && (shadowOf(content[0]).getLastLoadedUrl() != null
                || shadowOf(content[0]).getLastLoadDataWithBaseURL() != null), 10000));
        page = content[0];
    }

    /** Rewrites the reply file; the stand-in reads it for each command. */
    void replies(String replies, String appStartReplies) throws IOException {
        Files.writeString(replyFile.toPath(), ("{'appStart':[{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main'}}"
                + appStartReplies + "]" + replies + "}").replace('\'', '"'));
    }

    @Override
    protected void after() {
        try {
            if (backend != null) {
                backend.stop();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (replyFile != null) {
            replyFile.delete();
        }
    }

    /** The page finished loading and holds the page library, as the WebView reports it. */
    static void finishLoading(SGWebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost/page");
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"lib.js\"");
        idle(50);
    }

    /** The page navigates to sgcmd: with the commands. */
    void send(String commands) {
        send(page, commands);
    }

    static void send(SGWebView webView, String commands) {
        String json = "{'ver':'1.2','cmds':[" + commands + "]}";
        try {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                    "sgcmd:" + URLEncoder.encode(json.replace('\'', '"'), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        idle(20);
    }

    /** Every script the web view evaluated so far, one a line. */
    static String scripts(WebView webView) {
        return String.join("\n", ((Scripts) Shadow.extract(webView)).evaluated);
    }

    /** The page's scripts, once they hold the text; else as they are after 5 s. */
    String awaitScript(String part) {
        return awaitScript(page, part);
    }

    static String awaitScript(SGWebView webView, String part) {
        String expected = part.replace('\'', '"');
        AppStart.runUntil(() -> scripts(webView).contains(expected), 5000);
        return scripts(webView);
    }

    /** Parameters of every command of that name the backend got so far. */
    List<Map<String, Object>> sent(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> message : backend.getReceivedMessages()) {
            for (Map<String, Object> command : (List<Map<String, Object>>) message.get("cmds")) {
                if (name.equals(command.get("c"))) {
                    found.add((Map<String, Object>) command.get("p"));
                }
            }
        }
        return found;
    }

    /** Waits up to 10 s for the backend to get a command of that name. */
    void await(String name) {
        AppStart.runUntil(() -> !sent(name).isEmpty(), 10000);
    }

    static void idle(long ms) {
        AppStart.runUntil(() -> false, ms);
    }

    static SGWebView webViewIn(View view) {
        if (view instanceof SGWebView) {
            return (SGWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SGWebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
