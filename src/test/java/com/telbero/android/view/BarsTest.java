package com.telbero.android.view;

import static com.telbero.android.PageCommands.content;
import static com.telbero.android.PageCommands.finishLoading;
import static com.telbero.android.PageCommands.loaded;
import static com.telbero.android.PageCommands.menuBar;
import static com.telbero.android.PageCommands.navigationBar;
import static com.telbero.android.PageCommands.reportsHeight;
import static com.telbero.android.PageCommands.sgcmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The navigation bar and the menu bar. */
@RunWith(RobolectricTestRunner.class)
public class BarsTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    /**
     * The commands are single-quoted JSON-like text inside the appStart list. hideSplashScreen
     * always goes last, after the caller's commands.
     */
    private void start(String appStartCmds) throws Exception {
        app.launch(app.replies("{'appStart':[" + appStartCmds + ",{'c':'hideSplashScreen','p':{}}]}"));
    }

    /**
     * Compares the content view's loaded URL with the full URL that app.url builds for the page
     * name.
     */
    private boolean shows(String page) {
        return AppStart.runUntil(() -> app.url(page).equals(loaded(content(app.activity))), 5000);
    }

    /** The last event script the page got, once the main looper has run what is posted. */
    private static boolean got(SGWebView page, String... parts) {
        // Only the latest evaluated script counts, so a match in an earlier script is lost once
        // another script runs. With no parts given, this returns true at once, even when no script
        // has run.
        return AppStart.runUntil(() -> {
            String script = shadowOf(page).getLastEvaluatedJavascript();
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
        // The bar is set and shown before the first page opens, so the first page's title goes to
        // the bar with the animation "none".
        start("{'c':'setNavigationBar','p':{'src':'${base}nav.html','targetTab':'main'}},"
                + "{'c':'showNavigationBar','p':{'targetTab':'main','animation':'fade'}},"
                + "{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main','title':'Home'}}");
        assertTrue(shows("home.html"));
        SGWebView nav = navigationBar(app.activity);
        assertEquals(app.url("nav.html"), loaded(nav));
        // Ends the bar page's load. The title scripts checked below are expected on the bar after
        // that.
        finishLoading(nav);
        assertTrue("title of the first page", got(nav, "updateNavigationBar", "[\"Home\",\"none\""));

        // Pushing a page animates the bar with "push". The left button takes the previous page's
        // title, and its action pops the tab.
        sgcmd(content(app.activity), "{'c':'openPage','p':{'src':'" + app.url("p2.html") + "','title':'Second','previewSrc':'"
                + app.url("preview.html") + "','animated':true}}");
        assertTrue(shows("p2.html"));
        assertTrue("title and back button of the pushed page", got(nav, "[\"Second\",\"push\"", "\"leftButtonTitle\":\"Home\"",
                "\"leftButtonAction\":\"SGAction.popTab_1_0()\""));

        // Changing only the bar's params updates the title with a "fade" and adds the right
        // button.
        sgcmd(content(app.activity), "{'c':'setNavigationBarParams','p':{'title':'Edited','navigationBarParams':{'rightButtonTitle':'Save'}}}");
        assertTrue(got(nav, "[\"Edited\",\"fade\"", "\"rightButtonTitle\":\"Save\""));
        // Popping brings back the first page's title with a "pop".
        sgcmd(content(app.activity), "{'c':'popTab','p':{}}");
        assertTrue(shows("home.html"));
        assertTrue("the first page's title again", got(nav, "[\"Home\",\"pop\""));

        // Hiding removes the bar view, so navigationBar returns null until the bar is shown again.
        sgcmd(content(app.activity), "{'c':'hideNavigationBar','p':{'animation':'slide'}}");
        assertTrue("hidden", AppStart.runUntil(() -> navigationBar(app.activity) == null, 5000));
        sgcmd(content(app.activity), "{'c':'showNavigationBar','p':{'animation':'fade'}}");
        // Showing the bar again brings back the same view instance, not a new one, and tells it
        // viewDidAppear.
        assertTrue("shown", AppStart.runUntil(() -> navigationBar(app.activity) == nav, 5000));
        assertTrue("told it appeared", got(nav, "viewDidAppear"));
    }

    @Test
    public void menuBarHeightBecomesTheContentsBottomInset() throws Exception {
        // The content page opens first, then the menu bar, then the navigation bar.
        start("{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main'}},"
                + "{'c':'setMenuBar','p':{'src':'${base}menu.html'}},"
                + "{'c':'showMenuBar','p':{'animation':'slide'}},"
                + "{'c':'setNavigationBar','p':{'src':'${base}nav.html','targetTab':'main'}},"
                + "{'c':'showNavigationBar','p':{'targetTab':'main','animation':'fade'}}");
        assertTrue(shows("home.html"));
        SGWebView menu = menuBar(app.activity);
        assertEquals(app.url("menu.html"), loaded(menu));
        SGWebView page = content(app.activity);
        finishLoading(page);

        // Each bar reports onload and then its height. Worked example: navigation height 44
        // becomes the page's top inset and menu height 60 becomes its bottom inset.
        sgcmd(menu, "{'c':'onload','p':{}}");
        reportsHeight(menu, 60);
        SGWebView nav = navigationBar(app.activity);
        sgcmd(nav, "{'c':'onload','p':{}}");
        reportsHeight(nav, 44);
        assertTrue(got(page, "pageInsetsChanged", "\"top\":44", "\"bottom\":60"));

        sgcmd(page, "{'c':'hideMenuBar','p':{'animation':'slide'}}");
        assertTrue("hidden", AppStart.runUntil(() -> menuBar(app.activity) == null, 5000));
        sgcmd(page, "{'c':'showMenuBar','p':{'animation':'fade'}}");
        // The shown menu bar must be the same view as before it was hidden.
        assertTrue("shown", AppStart.runUntil(() -> menuBar(app.activity) == menu, 5000));
    }
}
