package com.telbero.android.view;

import static com.telbero.android.view.Pages.content;
import static com.telbero.android.view.Pages.finished;
import static com.telbero.android.view.Pages.lastScript;
import static com.telbero.android.view.Pages.loaded;
import static com.telbero.android.view.Pages.menuBar;
import static com.telbero.android.view.Pages.navigationBar;
import static com.telbero.android.view.Pages.replies;
import static com.telbero.android.view.Pages.reportsHeight;
import static com.telbero.android.view.Pages.sgcmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telbero.android.FreshProcess;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;
import com.telbero.backend.stub.BackendStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 and 4 of issue 6: the navigation bar and the menu bar. */
@RunWith(RobolectricTestRunner.class)
public class BarsTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private BackendStandIn backend;
    private Activity activity;

    @After
    public void stopBackend() throws Exception {
        if (backend != null) {
            backend.stop();
        }
    }

    private void start(String appStartCmds) throws Exception {
        backend = AppStart.startBackend(replies("{'appStart':[" + appStartCmds + ",{'c':'hideSplashScreen','p':{}}]}"));
        activity = AppStart.launch();
    }

    private String url(String page) {
        return backend.getBaseUrl() + page;
    }

    private boolean shows(String page) {
        return AppStart.runUntil(() -> url(page).equals(loaded(content(activity))), 5000);
    }

    /** The last event script the page got, once the main looper has run what is posted. */
    private static boolean got(SGWebView page, String... parts) {
        return AppStart.runUntil(() -> {
            String script = lastScript(page);
            for (String part : parts) {
                if (script == null || !script.contains(part)) {
                    return false;
                }
            }
            return true;
        }, 5000);
    }

    @Test
    public void navigationBarShowsTitleAndBackButtonPerPageAndHidesAndShowsAnimated() throws Exception {
        start("{'c':'setNavigationBar','p':{'src':'${base}nav.html','targetTab':'main'}},"
                + "{'c':'showNavigationBar','p':{'targetTab':'main','animation':'fade'}},"
                + "{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main','title':'Home'}}");
        assertTrue(shows("home.html"));
        SGWebView nav = navigationBar(activity);
        assertEquals(url("nav.html"), loaded(nav));
        finished(nav, true);
        assertTrue("title of the first page", got(nav, "updateNavigationBar", "[\"Home\",\"none\""));

        sgcmd(content(activity), "{'c':'openPage','p':{'src':'" + url("p2.html") + "','title':'Second','previewSrc':'"
                + url("preview.html") + "','animated':true}}");
        assertTrue(shows("p2.html"));
        assertTrue("title and back button of the pushed page", got(nav, "[\"Second\",\"push\"", "\"leftButtonTitle\":\"Home\"",
                "\"leftButtonAction\":\"SGAction.popTab_1_0()\""));

        sgcmd(content(activity), "{'c':'setNavigationBarParams','p':{'title':'Edited','navigationBarParams':{'rightButtonTitle':'Save'}}}");
        assertTrue(got(nav, "[\"Edited\",\"fade\"", "\"rightButtonTitle\":\"Save\""));
        sgcmd(content(activity), "{'c':'popTab','p':{}}");
        assertTrue(shows("home.html"));
        assertTrue("the first page's title again", got(nav, "[\"Home\",\"pop\""));

        sgcmd(content(activity), "{'c':'hideNavigationBar','p':{'animation':'slide'}}");
        assertTrue("hidden", AppStart.runUntil(() -> navigationBar(activity) == null, 5000));
        sgcmd(content(activity), "{'c':'showNavigationBar','p':{'animation':'fade'}}");
        assertTrue("shown", AppStart.runUntil(() -> navigationBar(activity) == nav, 5000));
        assertTrue("told it appeared", got(nav, "viewDidAppear"));
    }

    @Test
    public void menuBarHeightBecomesTheContentsBottomInset() throws Exception {
        start("{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main'}},"
                + "{'c':'setMenuBar','p':{'src':'${base}menu.html'}},"
                + "{'c':'showMenuBar','p':{'animation':'slide'}},"
                + "{'c':'setNavigationBar','p':{'src':'${base}nav.html','targetTab':'main'}},"
                + "{'c':'showNavigationBar','p':{'targetTab':'main','animation':'fade'}}");
        assertTrue(shows("home.html"));
        SGWebView menu = menuBar(activity);
        assertEquals(url("menu.html"), loaded(menu));
        SGWebView page = content(activity);
        finished(page, true);

        sgcmd(menu, "{'c':'onload','p':{}}");
        reportsHeight(menu, 60);
        SGWebView nav = navigationBar(activity);
        sgcmd(nav, "{'c':'onload','p':{}}");
        reportsHeight(nav, 44);
        assertTrue(got(page, "pageInsetsChanged", "\"top\":44", "\"bottom\":60"));

        sgcmd(page, "{'c':'hideMenuBar','p':{'animation':'slide'}}");
        assertTrue("hidden", AppStart.runUntil(() -> menuBar(activity) == null, 5000));
        sgcmd(page, "{'c':'showMenuBar','p':{'animation':'fade'}}");
        assertTrue("shown", AppStart.runUntil(() -> menuBar(activity) == menu, 5000));
    }
}
