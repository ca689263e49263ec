package com.telbero.android.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telbero.android.app12815.R;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.backend.stub.BackendStandIn;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * What the tests of the page commands share: a reply file in a temp dir, the shown web views,
 * a page sending commands through its sgcmd: link, and a page finishing its load as a WebView
 * reports it. JSON is written with single quotes, which become double quotes.
 */
final class Pages {

    private Pages() {
    }

    static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    /** A reply file in a new temp dir, with the given files beside it (name, content, name, content, ...). */
    static File replies(String singleQuotedJson, String... files) throws Exception {
        File dir = Files.createTempDirectory("replies").toFile();
        for (int i = 0; i + 1 < files.length; i += 2) {
            Files.writeString(new File(dir, files[i]).toPath(), files[i + 1]);
        }
        File replies = new File(dir, "replies.json");
        Files.writeString(replies.toPath(), json(singleQuotedJson));
        return replies;
    }

    /** The page navigates to sgcmd: with a 1.2 collection of the given commands. */
    static void sgcmd(SGWebView page, String singleQuotedCmds) throws Exception {
        sgcmd(page, "1.2", singleQuotedCmds);
    }

    static void sgcmd(SGWebView page, String ver, String singleQuotedCmds) throws Exception {
        String collection = "{\"ver\":\"" + ver + "\",\"cmds\":[" + json(singleQuotedCmds) + "]}";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sgcmd:" + URLEncoder.encode(collection, "utf-8"));
    }

    /** The WebView reports the page finished and the page-library probe answers (with the library or without). */
    static void finished(SGWebView page, boolean withLibrary) {
        String url = page.getUrl() != null ? page.getUrl() : "about:page";
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(withLibrary ? "\"lib.js\"" : "null");
    }

    /** The page reports its height (the answer to the size probe a bar sends when it gets ready). */
    static void reportsHeight(SGWebView bar, int heightDp) {
        shadowOf(bar).getLastEvaluatedJavascriptCallback().onReceiveValue(String.valueOf(heightDp));
    }

    static String lastScript(SGWebView page) {
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    static String loaded(SGWebView page) {
        if (page == null) {
            return null;
        }
        if (shadowOf(page).getLastLoadDataWithBaseURL() != null) {
            return shadowOf(page).getLastLoadDataWithBaseURL().data;
        }
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The content page shown in the main content frame, or null. */
    static SGWebView content(Activity activity) {
        return shownWebView(activity.findViewById(R.id.flMainContentSmartphone), "content");
    }

    /** The preview shown over the content while it loads, or null. */
    static SGWebView preview(Activity activity) {
        return shownWebView(activity.findViewById(R.id.flMainContentSmartphone), "preview");
    }

    static SGWebView navigationBar(Activity activity) {
        return shownWebView(activity.findViewById(R.id.flNavigationBarSmartphone), null);
    }

    static SGWebView menuBar(Activity activity) {
        return shownWebView(activity.findViewById(R.id.flMenuBarSmartphone), null);
    }

    static SGWebView shownWebView(View view, String type) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof SGWebView) {
            return type == null || type.equals(((SGWebView) view).getWebViewType()) ? (SGWebView) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                SGWebView found = shownWebView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many times the app asked the backend for the page. */
    static int pageRequests(BackendStandIn backend, String pageId) {
        int count = 0;
        for (Map<String, Object> message : backend.getReceivedMessages()) {
            for (Map<?, ?> cmd : (List<Map<?, ?>>) message.get("cmds")) {
                if ("getPage".equals(cmd.get("c")) && pageId.equals(((Map<?, ?>) cmd.get("p")).get("src"))) {
                    count++;
                }
            }
        }
        return count;
    }
}
