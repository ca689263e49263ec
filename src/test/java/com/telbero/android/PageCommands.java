package com.telbero.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.view.SGActivityAbstract;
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
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app run from its launcher against the backend stand-in, and its pages as WebView drives them:
 * commands go in as a page's sgcmd: links or the stand-in's replies, events come out as the page's
 * SGEvent.__call scripts (a test class that reads them declares
 * {@code @Config(shadows = PageCommands.Scripts.class)} to keep them all). Replies and commands are
 * JSON with ' for ". After each test the rule stops the stand-in and removes the reply files.
 */
public class PageCommands extends ExternalResource {

    /** The stand-in's own reply file: appStart opens ${base}home.html in "main" and hides the splash. */
    public static final File STAND_IN_REPLIES = new File("stubs/backend/replies.json");

    /** WebView's shadow, keeping every script a web view evaluated, in order. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        /**
         * Iteration in scripts() and events() sees a snapshot that scripts added meanwhile do not
         * disturb.
         */
        final List<String> evaluated = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            evaluated.add(script);
            // Calling super keeps the shadow's last script and callback, which finishLoading and
            // reportsHeight answer.
            super.evaluateJavascript(script, callback);
        }
    }

    public BackendStandIn backend;
    public SGActivityAbstract activity;
    public SGWebView page;
    private File dir;

    /** Writes the reply file, which the stand-in reads for each command, with these files beside it (name, content, ...). */
    public File replies(String json, String... files) throws IOException {
        if (dir == null) {
            // There is one temporary directory per rule instance, made on first use and removed in
            // after().
            dir = Files.createTempDirectory("replies").toFile();
        }
        // Arguments come in name and content pairs. A trailing name without content is ignored.
        for (int i = 0; i + 1 < files.length; i += 2) {
            Files.writeString(new File(dir, files[i]).toPath(), files[i + 1]);
        }
        File replies = new File(dir, "replies.json");
        // Every ' becomes ", so a reply cannot hold a literal apostrophe. Files beside it are
        // written unchanged.
        Files.writeString(replies.toPath(), json.replace('\'', '"'));
        return replies;
    }

    /** Replies whose appStart opens ${base}home.html in the tab "main" and then runs appStartReplies; the other replies follow. */
    public static String home(String replies, String appStartReplies) {
        // Both arguments are spliced in after an element, so each must be empty or start with a
        // comma. home("", "") gives {'appStart':[{'c':'openPage',...}]}.
        return "{'appStart':[{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main'}}" + appStartReplies + "]" + replies + "}";
    }

    /** The stand-in on the port the app's apiUrl names, answering from the reply file. */
    public BackendStandIn startBackend(File replies) throws Exception {
        return backend = AppStart.startBackend(replies);
    }

    /** The app started from its launcher. */
    public SGActivityAbstract launch() {
        return activity = (SGActivityAbstract) AppStart.launch();
    }

    public SGActivityAbstract launch(File replies) throws Exception {
        startBackend(replies);
        return launch();
    }

    /** The app started against the stand-in, once its first page has loaded in the main content. */
    public SGWebView start(File replies) throws Exception {
        launch(replies);
        // "Loaded" means loadDataWithBaseURL or loadUrl was called, not that the page finished.
        // The search gives up after 10 s.
        assertTrue("first page loaded", AppStart.runUntil(() -> (page = find(activity.findViewById(R.id.flMainContentSmartphone),
                SGWebView.class, webView -> loaded(webView) != null)) != null, 10000));
        return page;
    }

    /** Starts with the replies of {@link #home}. */
    public SGWebView start(String replies, String appStartReplies) throws Exception {
        return start(replies(home(replies, appStartReplies)));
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
        if (dir != null) {
            // The delete is flat: the directory holds only files written by replies(), and it must
            // be empty before dir.delete() can succeed.
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }

    /** The page finished loading and holds the page library, as the WebView reports it. */
    public static void finishLoading(SGWebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost/page");
        // This answers the last evaluated script with the JSON string "lib.js". idle(50) then lets
        // the app react.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"lib.js\"");
        idle(50);
    }

    /** The page reports its height (the answer to the size probe a bar sends). */
    public static void reportsHeight(SGWebView bar, int heightDp) {
        // evaluateJavascript hands back JSON, so the height arrives as a bare number such as "48".
        shadowOf(bar).getLastEvaluatedJavascriptCallback().onReceiveValue(String.valueOf(heightDp));
    }

    /** The page navigates to sgcmd: with a 1.2 collection of the commands, encoded as encodeURIComponent does. */
    public static void sgcmd(SGWebView webView, String commands) {
        sgcmd(webView, "1.2", commands);
    }

    public static void sgcmd(SGWebView webView, String ver, String commands) {
        String json = "{'ver':'" + ver + "','cmds':[" + commands + "]}";
        try {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                    "sgcmd:" + URLEncoder.encode(json.replace('\'', '"'), "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page sends the commands and the app runs for 20 ms. */
    public void send(String commands) {
        send(page, commands);
    }

    public static void send(SGWebView webView, String commands) {
        sgcmd(webView, commands);
        idle(20);
    }

    /** Every script the web view evaluated so far, one a line. */
    public static String scripts(WebView webView) {
        // The cast holds only when the test class declares Scripts as a shadow; otherwise this
        // throws ClassCastException.
        return String.join("\n", ((Scripts) Shadow.extract(webView)).evaluated);
    }

    /** The page's scripts, once they hold the text; else as they are after 5 s. */
    public String awaitScript(String part) {
        return awaitScript(page, part);
    }

    public static String awaitScript(SGWebView webView, String part) {
        String expected = part.replace('\'', '"');
        // The timeout result is ignored. The caller's assertion gets the scripts as they are, so a
        // failure shows what did arrive.
        AppStart.runUntil(() -> scripts(webView).contains(expected), 5000);
        return scripts(webView);
    }

    /** The arguments of every event of that name the page has received, in order. */
    public static List<JSONArray> events(SGWebView webView, String name) {
        List<JSONArray> found = new ArrayList<>();
        // JSONObject.quote makes the name a JSON literal. For googleWalletError the prefix is
        // SGEvent.__call("googleWalletError",
        String prefix = "SGEvent.__call(" + JSONObject.quote(name) + ",";
        for (String script : ((Scripts) Shadow.extract(webView)).evaluated) {
            // A script may hold several calls. The lookahead splits only at ";" before the next
            // call and keeps "SGEvent.__call(" on the following piece.
            for (String call : script.split(";(?=SGEvent\\.__call\\()")) {
                if (call.startsWith(prefix)) {
                    try {
                        // The text between the prefix and the last ")" is the argument array. A
                        // trailing ";" lies after that ")".
                        found.add(new JSONArray(call.substring(prefix.length(), call.lastIndexOf(')'))));
                    } catch (JSONException e) {
                        throw new AssertionError(call, e);
                    }
                }
            }
        }
        return found;
    }

    /** The url of a file the stand-in serves. */
    public String url(String name) {
        return backend.getBaseUrl() + name;
    }

    /** Parameters of every command of that name the backend got so far. */
    public List<Map<String, Object>> sent(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> message : backend.getReceivedMessages()) {
            // These unchecked casts rely on each message being parsed JSON: a "cmds" list of maps,
            // each with "c" and "p".
            for (Map<String, Object> command : (List<Map<String, Object>>) message.get("cmds")) {
                if (name.equals(command.get("c"))) {
                    found.add((Map<String, Object>) command.get("p"));
                }
            }
        }
        return found;
    }

    /** How many times the app asked the backend for the page. */
    public int pageRequests(String src) {
        return (int) sent("getPage").stream().filter(params -> src.equals(params.get("src"))).count();
    }

    /** Waits up to 10 s, running the app, for the backend to get a command of that name; its parameters. */
    public Map<String, Object> await(String name) {
        assertTrue(name + " sent", AppStart.runUntil(() -> !sent(name).isEmpty(), 10000));
        // This returns the first such command, in the order the backend received them.
        return sent(name).get(0);
    }

    /** The device has no network (the connectivity service is one for the whole process). */
    public static void goOffline() {
        // The shadow's network state lives on the process-wide service, so it outlasts this
        // activity.
        shadowOf((ConnectivityManager) SGAbstractApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Lets real time and the main looper run for that long. */
    public static void idle(long ms) {
        AppStart.runUntil(() -> false, ms);
    }

    /** The topmost view of the type under the view (itself included) that the test wants, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<? super T> wanted) {
        if (type.isInstance(view) && wanted.test(type.cast(view))) {
            return type.cast(view);
        }
        // Children are searched from last to first. The last child draws on top, so the topmost
        // match wins, and a view is tested before its children.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            T found = find(((ViewGroup) view).getChildAt(i), type, wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, any -> true);
    }

    /** What the web view loaded last: its data, else its url; null for none. */
    public static String loaded(SGWebView webView) {
        // Returning null for null lets a find() result be passed straight in.
        if (webView == null) {
            return null;
        }
        // Data wins over a URL even when the URL was loaded later.
        if (shadowOf(webView).getLastLoadDataWithBaseURL() != null) {
            return shadowOf(webView).getLastLoadDataWithBaseURL().data;
        }
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The content page shown in the main content, or null. */
    public static SGWebView content(Activity activity) {
        return shown(activity, R.id.flMainContentSmartphone, "content");
    }

    /** The preview shown over the content while it loads, or null. */
    public static SGWebView preview(Activity activity) {
        return shown(activity, R.id.flMainContentSmartphone, "preview");
    }

    public static SGWebView navigationBar(Activity activity) {
        return shown(activity, R.id.flNavigationBarSmartphone, null);
    }

    public static SGWebView menuBar(Activity activity) {
        return shown(activity, R.id.flMenuBarSmartphone, null);
    }

    private static SGWebView shown(Activity activity, int container, String type) {
        return find(activity.findViewById(container), SGWebView.class,
                webView -> webView.isShown() && (type == null || type.equals(webView.getWebViewType())));
    }

    /** The splash screen while it shows, else null. */
    public static View splash(Activity activity) {
        View splash = activity.findViewById(R.id.sgSplashScreenContainerSmartphone);
        // The result is null both when the container is missing and when it is hidden or gone.
        return splash != null && splash.getVisibility() == View.VISIBLE ? splash : null;
    }
}
