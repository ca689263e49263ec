/*
 * Checks commands that run later: performCommandsAfterDelay, and the resource monitor, which runs
 * its onCompletion commands once every page that began loading while it ran has finished, or at
 * its timeout. Delayed commands are broadcasts the page registered for, so a run shows as an
 * SGEvent.__call script. The monitor's onCompletion is hideSplashScreen, so completion shows as
 * the splash view going away. finishLoading ends a page's loading by hand, which lets each test
 * hold a page in the loading state.
 */
package com.telbero.android.lib.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** performCommandsAfterDelay and the resource monitor (startMonitoringResources/stopMonitoringResources). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCommands.Scripts.class)
public class TimingTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    /**
     * Each getPage is answered with a page whose content is its src inside <p>.
     */
    private static final String SET_PAGE = ",'getPage':[{'c':'setPage','p':{'pageId':'${p.src}','content':'<p>${p.src}</p>','baseUrl':'${base}'}}]";

    private static String event(String name) {
        // A broadcast with no parameters, which reaches a registered page as
        // SGEvent.__call(name,[]).
        return "{'c':'broadcastEvent','p':{'event':'" + name + "'}}";
    }

    @Test
    public void delayedCommandsRunOnceTheDelayPassedAtOnceWithoutDelayAndNeverWithANegativeOne() throws Exception {
        app.start("", "");
        PageCommands.finishLoading(app.page);
        // Delay 1 must wait about a second, 0 runs at once, and -1 never runs.
        app.send("{'c':'registerEvents','p':{'events':['later','now','never']}},"
                + "{'c':'performCommandsAfterDelay','p':{'delay':1,'cmds':[" + event("later") + "]}},"
                + "{'c':'performCommandsAfterDelay','p':{'delay':0,'cmds':[" + event("now") + "]}},"
                + "{'c':'performCommandsAfterDelay','p':{'delay':-1,'cmds':[" + event("never") + "]}}");
        assertTrue(app.awaitScript("'now'").contains("SGEvent.__call(\"now\",[])"));
        // 500 ms is half of later's delay, so it must not have run yet.
        PageCommands.idle(500);
        assertFalse("not before the delay", PageCommands.scripts(app.page).contains("later"));
        assertTrue("after the delay", app.awaitScript("'later'").contains("SGEvent.__call(\"later\",[])"));
        assertFalse(PageCommands.scripts(app.page).contains("never"));
    }

    private boolean splashHidden(long timeoutMs) {
        // True once the splash view is gone within the time given, false when the time runs out.
        return AppStart.runUntil(() -> PageCommands.splash(app.activity) == null, timeoutMs);
    }

    private SGWebView menuBar() {
        return PageCommands.find(app.activity.findViewById(R.id.flMenuBarSmartphone), SGWebView.class);
    }

    @Test
    public void monitoringRunsOnCompletionOnceEveryPageThatBeganLoadingHasFinished() throws Exception {
        // Monitoring starts before the menu bar and the news page begin loading and stops with a
        // 60-second timeout, so only both loads finishing can hide the splash in time.
        app.start(SET_PAGE, ",{'c':'startMonitoringResources','p':{}},{'c':'setMenuBar','p':{'src':'sgapi:menu'}},"
                + "{'c':'openPage','p':{'src':'sgapi:news','targetTab':'main'}},"
                + "{'c':'stopMonitoringResources','p':{'onCompletion':[{'c':'hideSplashScreen','p':{}}],'timeout':60}}");
        // Two getPage commands mean both the menu and the news page were asked for.
        AppStart.runUntil(() -> app.sent("getPage").size() == 2, 10000);
        PageCommands.finishLoading(menuBar());
        // The menu has finished but the main page has not, so the splash must stay for 500 ms.
        assertFalse("one page still loading", splashHidden(500));
        PageCommands.finishLoading(app.page);
        assertTrue("every page finished", splashHidden(3000));
    }

    @Test
    public void monitoringWaitsForAPageThatBeganLoadingTwice() throws Exception {
        app.start(SET_PAGE, ",{'c':'setMenuBar','p':{'src':'sgapi:menu'}}");
        assertTrue(AppStart.runUntil(() -> shadowOf(menuBar()).getLastLoadDataWithBaseURL() != null, 10000));
        PageCommands.finishLoading(menuBar());
        // Both refreshPage commands start a load of the menu bar while monitoring runs, and the
        // single finishLoading below must be enough to complete monitoring.
        PageCommands.sgcmd(menuBar(), "{'c':'startMonitoringResources','p':{}},{'c':'refreshPage','p':{}},{'c':'refreshPage','p':{}},"
                + "{'c':'stopMonitoringResources','p':{'onCompletion':[{'c':'hideSplashScreen','p':{}}],'timeout':60}}");
        assertFalse("menu bar still loading", splashHidden(500));
        PageCommands.finishLoading(menuBar());
        assertTrue(splashHidden(3000));
    }

    @Test
    public void monitoringRunsOnCompletionAtTheTimeoutWhileAPageIsStillLoading() throws Exception {
        // The menu bar is never finished here, so only the 2-second timeout can hide the splash.
        app.start(SET_PAGE, ",{'c':'startMonitoringResources','p':{}},{'c':'setMenuBar','p':{'src':'sgapi:menu'}},"
                + "{'c':'stopMonitoringResources','p':{'onCompletion':[{'c':'hideSplashScreen','p':{}}],'timeout':2}}");
        // 500 ms is well before the 2-second timeout, and 5000 ms more covers it.
        assertFalse("before the timeout", splashHidden(500));
        assertTrue("at the timeout", splashHidden(5000));
    }

    @Test
    public void monitoringStoppedInALaterMessageWaitsForThePagesThatBeganBefore() throws Exception {
        // The stop comes in the getPage reply, a later message than the start, yet the menu bar
        // that began loading before it must still finish first.
        app.start(",'getPage':[{'c':'setPage','p':{'pageId':'${p.src}','content':'<p>menu</p>','baseUrl':'${base}'}},"
                + "{'c':'stopMonitoringResources','p':{'onCompletion':[{'c':'hideSplashScreen','p':{}}]}}]",
                ",{'c':'startMonitoringResources','p':{}},{'c':'setMenuBar','p':{'src':'sgapi:menu'}}");
        assertTrue(AppStart.runUntil(() -> shadowOf(menuBar()).getLastLoadDataWithBaseURL() != null, 10000));
        assertFalse("menu bar still loading", splashHidden(500));
        PageCommands.finishLoading(menuBar());
        assertTrue(splashHidden(3000));
    }
}
