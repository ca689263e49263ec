package com.telbero.android.view;

import static com.telbero.android.PageCommands.content;
import static com.telbero.android.PageCommands.loaded;
import static com.telbero.android.PageCommands.sgcmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.start.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pages in tabs, from the backend's replies and from a page's sgcmd: links. */
@RunWith(RobolectricTestRunner.class)
public class PagesInTabsTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    /**
     * No extra commands follow setPage in the getPage reply.
     */
    private void start(String appStartCmds) throws Exception {
        start(appStartCmds, "");
    }

    /** Starts the app against a backend answering appStart as given and getPage with setPage and the commands given. */
    private void start(String appStartCmds, String afterSetPage) throws Exception {
        // afterSetPage is placed straight after setPage inside the getPage list, so it must begin
        // with a comma, as in ",{'c':'flushTab',...}".
        app.launch(app.replies("{'appStart':[" + appStartCmds + ",{'c':'hideSplashScreen','p':{}}],"
                + "'getPage':[{'c':'setPage','p':{'pageId':'${p.src}','content':'<p>page ${p.src}</p>','baseUrl':'${base}'}}"
                + afterSetPage + "]}"));
    }

    /**
     * Accepts either the exact loaded value, such as HTML for an sgapi page, or a page name that
     * app.url turns into the loaded URL. For example, shows("home.html") matches
     * app.url("home.html").
     */
    private boolean shows(String page) {
        return AppStart.runUntil(() -> page.equals(loaded(content(app.activity))) || app.url(page).equals(loaded(content(app.activity))), 5000);
    }

    /**
     * Counts the pages in the navigation stack of the tab that the content view currently shows.
     */
    private int pagesInTab() {
        return content(app.activity).getNavigationStack().size();
    }

    @Test
    public void sgapiPageFromTheBackendShowsWhatSetPageAnswers() throws Exception {
        start("{'c':'openPage','p':{'src':'sgapi:home','targetTab':'main'}}");
        assertTrue(shows("<p>page home</p>"));
        // The getPage request carries the src without its sgapi: prefix, here "home".
        assertEquals("home", app.backend.awaitCommand("getPage", 1000).get("src"));
    }

    @Test
    public void sgapiPageThatSetPageSentBeforeItOpenedShowsWithItsBaseUrl() throws Exception {
        // A setPage that arrives before its page opens supplies the content and a base URL of
        // ${base}shop/. No getPage request is made, as the zero count below checks.
        start("{'c':'setPage','p':{'pageId':'home','content':'<p>sent first</p>','baseUrl':'${base}shop/'}},"
                + "{'c':'openPage','p':{'src':'sgapi:home','targetTab':'main'}}");
        assertTrue(shows("<p>sent first</p>"));
        assertEquals(app.url("shop/"), shadowOf(content(app.activity)).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(0, app.pageRequests("home"));
    }

    @Test
    public void pageLinksPushReplacePopAndFlushTheTab() throws Exception {
        // Every getPage answer ends with a flushTab on the main tab. The test expects the flush to
        // take effect after the sgapi link at the end.
        start("{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main'}}", ",{'c':'flushTab','p':{'targetTab':'main'}}");
        assertTrue(shows("home.html"));

        sgcmd(content(app.activity), "{'c':'openPage','p':{'src':'" + app.url("p2.html") + "'}}");
        assertTrue("pushed", shows("p2.html"));
        // Replacing swaps out the top page, so the stack is home then p3, which gives 2 pages.
        sgcmd(content(app.activity), "{'c':'replacePage','p':{'src':'" + app.url("p3.html") + "'}}");
        assertTrue("replaced", shows("p3.html"));
        assertEquals(2, pagesInTab());
        sgcmd(content(app.activity), "{'c':'popTab','p':{}}");
        assertTrue("popped", shows("home.html"));

        sgcmd(content(app.activity), "{'c':'openPage','p':{'src':'" + app.url("a.html") + "'}}");
        assertTrue(shows("a.html"));
        sgcmd(content(app.activity), "{'c':'openPage','p':{'src':'" + app.url("b.html") + "'}}");
        assertTrue(shows("b.html"));
        // After pushing a and b, popping to the root leaves only home in the stack.
        sgcmd(content(app.activity), "{'c':'popTabToRoot','p':{}}");
        assertTrue("popped to the root", shows("home.html"));
        assertEquals(1, pagesInTab());

        sgcmd(content(app.activity), "{'c':'openPage','p':{'src':'" + app.url("c.html") + "'}}");
        assertTrue(shows("c.html"));
        // Calls the page's WebViewClient the way a tapped link would, with an sgapi: URL.
        shadowOf(content(app.activity)).getWebViewClient().shouldOverrideUrlLoading(content(app.activity), "sgapi:d");
        // a link to an sgapi page opens it; the backend answers getPage with setPage and then flushes the tab it names
        assertTrue(shows("<p>page d</p>"));
        // The stack holds home, c and d before the flush, and 1 page after it.
        assertTrue("flushed to the top page", AppStart.runUntil(() -> pagesInTab() == 1, 5000));
    }

    @Test
    public void showTabSlidesBetweenTabsAndBackPopsTheTabBeforeReturningToThePreviousTab() throws Exception {
        start("{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main'}},"
                + "{'c':'openPage','p':{'src':'${base}cart.html','targetTab':'cart'}}");
        assertTrue(shows("home.html"));

        // Switching tabs keeps each tab's own stack, so the cart tab shows cart.html.
        sgcmd(content(app.activity), "{'c':'showTab','p':{'targetTab':'cart','transition':'slideInFromBottom','speedFactor':0.5}}");
        assertTrue("slid in", shows("cart.html"));
        sgcmd(content(app.activity), "{'c':'openPage','p':{'src':'" + app.url("cart2.html") + "'}}");
        assertTrue(shows("cart2.html"));
        // Back first pops cart2 within the cart tab before it leaves the tab.
        app.activity.onBackPressed();
        assertTrue("back pops the tab first", shows("cart.html"));

        sgcmd(content(app.activity), "{'c':'showTab','p':{'targetTab':'main','transition':'slideOutToBottom'}}");
        assertTrue("slid out", shows("home.html"));
        // Back then walks the tab history in reverse, main to cart to main, and finishes the
        // activity once that history is used up.
        app.activity.onBackPressed();
        assertTrue("back returns to the previous tab", shows("cart.html"));
        app.activity.onBackPressed();
        assertTrue("and to the one before", shows("home.html"));
        app.activity.onBackPressed();
        assertTrue("then leaves", app.activity.isFinishing());
    }

    @Test
    public void showTabBeforeAnyPageAndFromAnEmptyTabSwitchesTabs() throws Exception {
        // The showTab that comes before any page is opened makes cart the current tab, even after
        // the main page opens.
        start("{'c':'showTab','p':{'targetTab':'cart'}},{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main'}},"
                + "{'c':'openPage','p':{'src':'${base}cart.html','targetTab':'cart'}}");
        assertTrue("the tab shown before any page stays the current tab", shows("cart.html"));
        // Shows a tab with no pages, then returns to main after a 0.5-second delay.
        sgcmd(content(app.activity), "{'c':'showTab','p':{'targetTab':'empty'}},"
                + "{'c':'performCommandsAfterDelay','p':{'delay':0.5,'cmds':[{'c':'showTab','p':{'targetTab':'main'}}]}}");
        assertTrue("and leaves it for a tab with pages", shows("home.html"));
        app.activity.onBackPressed();
        // Back passes over the empty tab and goes straight to cart.
        assertTrue("back passes the empty tab", shows("cart.html"));
        app.activity.onBackPressed();
        assertTrue("and then leaves: no tab was left before the first page", app.activity.isFinishing());
    }

    @Test
    public void preloadedPreviewRefreshCloseViewAndExternalPage() throws Exception {
        start("{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main'}}");
        assertTrue(shows("home.html"));

        // The preview is preloaded and then used for an sgapi page, which loads only after getPage
        // is answered.
        sgcmd(content(app.activity), "{'c':'preloadView','p':{'src':'" + app.url("preview.html") + "'}},"
                + "{'c':'openPage','p':{'src':'sgapi:p2','previewSrc':'" + app.url("preview.html") + "'}}");
        assertTrue(shows("<p>page p2</p>"));
        assertEquals("the preloaded preview shows over the loading page", app.url("preview.html"), loaded(PageCommands.preview(app.activity)));

        // The refreshed page has the same content, so a new load is detected by object identity.
        Object firstLoad = shadowOf(content(app.activity)).getLastLoadDataWithBaseURL();
        sgcmd(content(app.activity), "{'c':'refreshPage','p':{}}");
        assertTrue("asked the backend again", AppStart.runUntil(() -> app.pageRequests("p2") == 2, 5000));
        assertTrue("and loaded again", AppStart.runUntil(() -> shadowOf(content(app.activity)).getLastLoadDataWithBaseURL() != firstLoad, 5000));

        // openPageExtern starts an ACTION_VIEW intent with the URL instead of loading it in the
        // tab.
        sgcmd(content(app.activity), "{'c':'openPageExtern','p':{'src':'" + app.url("elsewhere.html") + "'}}");
        Intent external = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(app.url("elsewhere.html"), external.getDataString());

        // Closing the top view brings back the home page that was below it.
        sgcmd(content(app.activity), "{'c':'closeView','p':{}}");
        assertTrue("closed", shows("home.html"));
    }

    @Test
    public void cleanTabEmptiesTheTabOnItsNextPushEvenWhenRunLaterAfterA10Collection() throws Exception {
        start("{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main'}}");
        assertTrue(shows("home.html"));
        // Schedules cleanTab on the main tab to run 0.5 seconds later.
        sgcmd(content(app.activity), "{'c':'performCommandsAfterDelay','p':{'delay':0.5,'cmds':[{'c':'cleanTab','p':{'targetTab':'main'}}]}}");
        // p2 is pushed before the delayed cleanTab runs.
        sgcmd(content(app.activity), "1.0", "{'c':'openPage','p':{'src':'" + app.url("p2.html") + "'}}");
        assertTrue(shows("p2.html"));
        // Idling for 1000 ms passes the 0.5-second delay, so cleanTab runs while p2 is on top.
        PageCommands.idle(1000);

        sgcmd(content(app.activity), "{'c':'openPage','p':{'src':'" + app.url("p3.html") + "'}}");
        assertTrue(shows("p3.html"));
        // The clean takes effect at the next push, so home and p2 are both gone and only p3
        // remains.
        assertEquals("the cleaned tab holds only the new page", 1, pagesInTab());
    }
}
