/*
 * Tests start the app with a backend whose appStart reply opens one page in the main tab and hides
 * the splash screen. Its getPage reply answers with setPage, filling ${p.src} from the request's
 * src; for example, src home gives the content "<p>page home</p>". The tests then send commands to
 * the page and check its loading view, the preview above it and the pull-to-refresh spinner. A
 * reload is made by synthetic touch events on the refresh layout.
 */
package com.telbero.android.view;

import static com.telbero.android.PageCommands.content;
import static com.telbero.android.PageCommands.loaded;
import static com.telbero.android.PageCommands.sgcmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The onload command reveals a page; pulling a page down reloads it. */
@RunWith(RobolectricTestRunner.class)
public class PageReadyTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    private void start(String src) throws Exception {
        app.launch(app.replies("{'appStart':[{'c':'openPage','p':{'src':'" + src + "','targetTab':'main'}},"
                + "{'c':'hideSplashScreen','p':{}}],"
                + "'getPage':[{'c':'setPage','p':{'pageId':'${p.src}','content':'<p>page ${p.src}</p>','baseUrl':'${base}'}}]}"));
    }

    /**
     * Compares the whole loaded value with page: a full URL for a URL page, or the HTML content
     * for an sgapi page.
     */
    private boolean shows(String page) {
        return AppStart.runUntil(() -> page.equals(loaded(content(app.activity))), 5000);
    }

    /**
     * Goes up two levels, from the page to its refresh layout to that layout's parent, and finds
     * the loading wrapper there.
     */
    private static View loadingView(SGWebView page) {
        return ((View) page.getParent().getParent()).findViewById(IdResources.rlLoadingWrapper);
    }

    @Test
    public void onloadHidesTheLoadingViewAndFadesThePreview() throws Exception {
        start("${base}home.html");
        String home = app.url("home.html");
        String preview = app.url("preview.html");
        assertTrue(shows(home));
        // Preloads the preview and then opens p2 with it. Until p2 sends onload, its loading view
        // is visible and the preview shows.
        sgcmd(content(app.activity), "{'c':'preloadView','p':{'src':'" + preview + "'}},"
                + "{'c':'openPage','p':{'src':'" + app.url("p2.html") + "','previewSrc':'" + preview + "'}}");
        assertTrue(shows(app.url("p2.html")));
        SGWebView page = content(app.activity);
        assertEquals(View.VISIBLE, loadingView(page).getVisibility());
        assertEquals(preview, loaded(PageCommands.preview(app.activity)));

        // onload sets the loading view to GONE, not INVISIBLE. It also removes the preview while
        // the page itself stays visible.
        sgcmd(page, "{'c':'onload','p':{}}");
        assertTrue("loading view hidden", AppStart.runUntil(() -> loadingView(page).getVisibility() == View.GONE, 5000));
        assertTrue("preview faded out", AppStart.runUntil(() -> PageCommands.preview(app.activity) == null, 5000));
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void pullingThePageDownReloadsItAndItsOnloadStopsTheSpinner() throws Exception {
        // An sgapi page is used so that the reload requests getPage again, which pageRequests can
        // count.
        start("sgapi:home");
        assertTrue(shows("<p>page home</p>"));
        SGWebView page = content(app.activity);
        // The first load is finished and onload is sent, so the pull starts from a page that is
        // fully shown.
        PageCommands.finishLoading(page);
        sgcmd(page, "{'c':'onload','p':{}}");
        SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) page.getParent();

        // The reload sends the same content, so the test detects a new load by object identity,
        // not by equality.
        Object firstLoad = shadowOf(page).getLastLoadDataWithBaseURL();
        pullDown(pullToRefresh);
        assertTrue("page asked for again", AppStart.runUntil(() -> app.pageRequests("home") == 2, 5000));
        assertTrue("and loaded again", AppStart.runUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != firstLoad, 5000));
        // The spinner keeps running after the reload until the page sends its own onload.
        assertTrue(pullToRefresh.isRefreshing());
        sgcmd(page, "{'c':'onload','p':{}}");
        assertTrue("spinner stopped", AppStart.runUntil(() -> !pullToRefresh.isRefreshing(), 5000));
    }

    /**
     * A finger drags the page down and lifts. The layout then animates its spinner into place and
     * starts the refresh when that animation ends; Robolectric runs the animation but does not tell
     * the spinner view it ended, so the test does what the framework's drawing would.
     */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // All events share down as their start time, and each event time is offset from it.
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Moves from y 40 to y 420 in 20-pixel steps, which is 20 move events and 400 pixels below
        // the touch-down at y 20.
        for (int y = 40; y <= 420; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 100, 420, 0));
        // Idling for 500 ms lets the spinner's animation run before its end is reported.
        PageCommands.idle(500);
        // onAnimationEnd is a protected View method, so it is called through reflection.
        Method animationEnded = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnded.setAccessible(true);
        // Every child that is not the page gets the call, which here is the spinner view.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (!(layout.getChildAt(i) instanceof SGWebView)) {
                animationEnded.invoke(layout.getChildAt(i)); // the spinner
            }
        }
    }
}
