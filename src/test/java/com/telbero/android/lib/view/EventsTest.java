/*
 * Checks that events reach a page as SGEvent.__call scripts. A broadcastEvent, whether from a page
 * or from the backend, goes to the pages registered for that event, and the app itself sends view,
 * inset, background, foreground and tab events. The first test drives two web views, the main page
 * and the menu bar, to show that a view only gets events it subscribed to, and only after it
 * finished loading. The second drives the activity lifecycle through Instrumentation and reads the
 * seconds spent in the background.
 */
package com.telbero.android.lib.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;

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

/** registerEvents, broadcastEvent and the app's own events to its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCommands.Scripts.class)
public class EventsTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    @Test
    public void broadcastEventsReachEverySubscribedPageOnceItFinishedLoading() throws Exception {
        // getPage is answered with a setPage whose pageId is the requested src, and every
        // dataRequest is answered by broadcasting cartChanged with "server". The extra start
        // command opens the menu bar at sgapi:menu.
        app.start(",'getPage':[{'c':'setPage','p':{'pageId':'${p.src}','content':'<p>menu</p>','baseUrl':'${base}'}}],"
                + "'dataRequest':[{'c':'broadcastEvent','p':{'event':'cartChanged','parameters':['server']}}]",
                ",{'c':'setMenuBar','p':{'src':'sgapi:menu'}}");
        SGWebView menu = PageCommands.find(app.activity.findViewById(R.id.flMenuBarSmartphone), SGWebView.class);
        // Waits until the menu bar has loaded its setPage content, so it exists before commands
        // are sent to it.
        assertTrue(AppStart.runUntil(() -> shadowOf(menu).getLastLoadDataWithBaseURL() != null, 10000));
        // The page registers only cartChanged, so the event named other must never reach it.
        app.send("{'c':'registerEvents','p':{'events':['cartChanged']}},"
                + "{'c':'broadcastEvent','p':{'event':'cartChanged','parameters':[2]}},{'c':'broadcastEvent','p':{'event':'other'}}");
        PageCommands.idle(300);
        // The page has not finished loading, so the [2] broadcast is held rather than dropped, and
        // it arrives after finishLoading.
        assertFalse("held while the page loads", PageCommands.scripts(app.page).contains("cartChanged"));
        PageCommands.finishLoading(app.page);
        assertTrue(app.awaitScript("cartChanged").contains("SGEvent.__call(\"cartChanged\",[2])"));

        // The menu registers only now, after [2] went out, so it may get only the later broadcast.
        PageCommands.send(menu, "{'c':'registerEvents','p':{'events':['cartChanged']}}");
        PageCommands.finishLoading(menu);
        // The backend answers this request with the server-side cartChanged broadcast, which both
        // subscribed views must get.
        app.send("{'c':'sendDataRequest','p':{'serial':'1','src':'sgapi:cart'}}");
        assertTrue(app.awaitScript("'server'").contains("SGEvent.__call(\"cartChanged\",[\"server\"])"));
        assertTrue(PageCommands.awaitScript(menu, "'server'").contains("SGEvent.__call(\"cartChanged\",[\"server\"])"));
        assertFalse("the menu subscribed after [2]", PageCommands.scripts(menu).contains("[2]"));
        assertFalse("not subscribed", PageCommands.scripts(app.page).contains("other"));
    }

    @Test
    public void theAppsOwnEventsReachThePage() throws Exception {
        app.start("", "");
        // Registers for these three app events only. viewWillAppear, viewDidAppear and
        // pageInsetsChanged still arrive below without being registered.
        app.send("{'c':'registerEvents','p':{'events':['tabDidChange','applicationDidEnterBackground','applicationWillEnterForeground']}}");
        PageCommands.finishLoading(app.page);
        app.send("{'c':'onload','p':{}}");
        // onload brings the appear events, and the wait ends at the viewDidAppear call with [0].
        String scripts = app.awaitScript("'viewDidAppear',[0]");
        assertTrue(scripts, scripts.contains("SGEvent.__call(\"viewWillAppear\",[0])"));
        assertTrue(scripts, scripts.contains("SGEvent.__call(\"pageInsetsChanged\",[{\"top\":0,\"bottom\":0,\"left\":0,\"right\":0},0])"));

        Instrumentation instrumentation = new Instrumentation();
        // Pause and then stop is the order in which Android sends an activity to the background.
        instrumentation.callActivityOnPause(app.activity);
        instrumentation.callActivityOnStop(app.activity);
        assertTrue(app.awaitScript("applicationDidEnterBackground").contains("SGEvent.__call(\"applicationDidEnterBackground\",[])"));
        // One second in the background makes the reported count at least 1, which the regex below
        // needs, since it accepts a single digit from 1 to 9.
        Thread.sleep(1000);
        instrumentation.callActivityOnRestart(app.activity);
        instrumentation.callActivityOnStart(app.activity);
        instrumentation.callActivityOnResume(app.activity);
        assertTrue("whole seconds in the background", app.awaitScript("applicationWillEnterForeground")
                .matches("(?s).*SGEvent\\.__call\\(\"applicationWillEnterForeground\",\\[[1-9]\\]\\).*"));

        // Opening a page on top of the current one gives the current page viewWillDisappear and
        // viewDidDisappear, here with 1.
        app.send("{'c':'openPage','p':{'src':'http://localhost/next.html','animated':true}}");
        scripts = app.awaitScript("'viewDidDisappear',[1]");
        assertTrue(scripts, scripts.contains("SGEvent.__call(\"viewWillDisappear\",[1])"));
        assertTrue(scripts, scripts.contains("SGEvent.__call(\"viewDidDisappear\",[1])"));

        app.send("{'c':'showTab','p':{'targetTab':'second'}}");
        // tabDidChange carries the target tab's name, "second".
        assertTrue(app.awaitScript("tabDidChange").contains("SGEvent.__call(\"tabDidChange\",[\"second\"])"));
    }
}
