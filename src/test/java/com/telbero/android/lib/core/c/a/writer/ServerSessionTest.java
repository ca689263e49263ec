package com.telbero.android.lib.core.c.a.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.CookieManager;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.start.AppStart;
import com.telbero.backend.stub.BackendStandIn.Arrival;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The session with the backend as the app keeps it, against the backend stand-in and its protocol switches. */
@RunWith(RobolectricTestRunner.class)
public class ServerSessionTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    /** The stand-in with these switches, answering appStart with hideSplashScreen. */
    private void startBackend(String session) throws Exception {
        // The session switches are spliced in as a literal, so callers pass an object text such as
        // "{'stream':true}" in the same single-quoted style as the rest of the reply.
        app.startBackend(app.replies("{'_session':" + session + ",'appStart':[{'c':'hideSplashScreen','p':{}}]}"));
    }

    /** Starts the app and waits until it has run the backend's reply to its appStart. */
    private void launchUntilAnswered() {
        app.launch();
        // Waits up to 10000 ms for the splash to be gone. The assert makes a test fail here, not
        // later, when the appStart reply never ran.
        assertTrue("reply to appStart read", AppStart.runUntil(() -> PageCommands.splash(app.activity) == null, 10000));
    }

    /** The messages (not keep-alives) that carried this command, in arrival order. */
    private List<Arrival> carrying(String command) {
        List<Arrival> found = new ArrayList<>();
        for (Arrival arrival : app.backend.getArrivals()) {
            // Matches on "c=" plus the name plus a comma in the message map's text form, so
            // "getPage" does not also match a longer command name. Keep-alives are skipped.
            if (!arrival.isKeepAlive() && arrival.message.toString().contains("c=" + command + ",")) {
                found.add(arrival);
            }
        }
        return found;
    }

    private List<Arrival> awaitCarrying(String command, int count) {
        // The result of runUntil is ignored; callers get whatever list exists after at most 10000
        // ms and assert its size themselves.
        AppStart.runUntil(() -> carrying(command).size() >= count, 10000);
        return carrying(command);
    }

    /** A later command from the app, as a page's getPage sends it. */
    private static void getPage(String id) {
        ControllerRegistry.getRequestController().postGetPage(id);
    }

    @Test
    public void withTheStreamingHeaderTheConnectionStaysOpenForLaterCommands() throws Exception {
        startBackend("{'stream':true}");
        launchUntilAnswered();
        getPage("first");
        // Separates the two commands in time. The asserts below then expect each to travel in its
        // own message over the single streamed connection.
        PageCommands.idle(300);
        getPage("second");

        Arrival first = awaitCarrying("getPage", 2).get(0);
        Arrival second = carrying("getPage").get(1);
        assertEquals("one command a message", 1, ((List<?>) second.message.get("cmds")).size());
        assertTrue(second.message.toString().contains("src=second"));
        assertEquals("on the same connection", first.connection, second.connection);
        // The appStart went out on another connection than the streamed getPage messages.
        assertNotEquals(carrying("appStart").get(0).connection, first.connection);
    }

    @Test
    public void withoutStreamingCommandsWithin200MsGoOutAsOneRequest() throws Exception {
        startBackend("{}");
        launchUntilAnswered();
        getPage("a");
        getPage("b");
        // 150 ms of looper idling and 300 ms of real time pass with two commands queued. No
        // getPage has arrived yet, so the third joins the same request, giving the three cmds
        // checked below.
        PageCommands.idle(150);
        Thread.sleep(300);
        assertTrue("held for 200 ms", carrying("getPage").isEmpty());
        getPage("c");

        List<Arrival> batch = awaitCarrying("getPage", 1);
        assertEquals(1, batch.size());
        assertEquals(3, ((List<?>) batch.get(0).message.get("cmds")).size());
        getPage("d");
        List<Arrival> both = awaitCarrying("getPage", 2);
        assertEquals(1, ((List<?>) both.get(1).message.get("cmds")).size());
        // The fourth command travels as a separate batch on a new connection, not on the first
        // batch's.
        assertNotEquals("each batch is one request", both.get(0).connection, both.get(1).connection);
    }

    private List<Object> serials() {
        List<Object> serials = new ArrayList<>();
        for (Arrival arrival : app.backend.getArrivals()) {
            if (!arrival.isKeepAlive()) {
                // Serials arrive as parsed JSON numbers, which is why the test compares against
                // 1.0 and 2.0.
                serials.add(arrival.message.get("serial"));
            }
        }
        return serials;
    }

    @Test
    public void anUnacknowledgedSerialIsSentAgainAndAnAcknowledgedOneIsNot() throws Exception {
        startBackend("{'ackOnResend':true}");
        launchUntilAnswered();
        // With ackOnResend, appStart's serial 1 goes out twice and is acknowledged only on the
        // resend. getPage then does the same with serial 2. The extra 1000 ms idle proves nothing
        // acknowledged is sent a fifth time.
        assertTrue(AppStart.runUntil(() -> serials().size() == 2, 10000));
        getPage("a");
        AppStart.runUntil(() -> serials().size() == 4, 10000);
        PageCommands.idle(1000);
        assertEquals(List.of(1.0, 1.0, 2.0, 2.0), serials());
    }

    @Test
    public void eachRedirectReconnectsToItsLocationAndSendsAgainOnce() throws Exception {
        // Two redirect locations give three appStarts: the original to /app/, then one to each
        // location in order. The last carries the same serial as the first, so a redirect resends
        // the message rather than numbering it anew.
        startBackend("{'redirect':['${base}Moved/','${base}Again/']}");
        launchUntilAnswered();
        PageCommands.idle(1000);
        List<Arrival> appStarts = carrying("appStart");
        assertEquals(3, appStarts.size());
        assertEquals("/app/", appStarts.get(0).path);
        assertEquals("/Moved/", appStarts.get(1).path);
        assertEquals("/Again/", appStarts.get(2).path);
        assertEquals(appStarts.get(0).message.get("serial"), appStarts.get(2).message.get("serial"));
    }

    @Test
    public void aGzipReplyIsReadAndLaterRequestsGoOutGzipped() throws Exception {
        startBackend("{'gzip':true}");
        launchUntilAnswered();
        getPage("a");
        Arrival later = awaitCarrying("getPage", 1).get(0);
        // Only requests after the gzip reply are compressed. The first appStart precedes it and
        // stays plain.
        assertFalse(carrying("appStart").get(0).gzipped);
        assertTrue(later.gzipped);
        assertEquals("gzip", later.headers.get("content-encoding"));
    }

    @Test
    public void aMessagePackReplyIsRead() throws Exception {
        startBackend("{'msgpack':true}");
        launchUntilAnswered();
        getPage("a");
        // The serial comes back as the text "1" in the x-telbero-api-sserial request header of the
        // next message.
        assertEquals("its serial comes back", "1", awaitCarrying("getPage", 1).get(0).headers.get("x-telbero-api-sserial"));
    }

    @Test
    public void cookiesGoBackWithTheNextRequestAndIntoTheWebViewsStore() throws Exception {
        startBackend("{'setCookie':['sid=Abc123','lang=de']}"); // session cookies without a path
        launchUntilAnswered();
        app.backend.set("setCookie", "keep=1; Max-Age=3600; Path=/");
        getPage("a");
        awaitCarrying("getPage", 1);
        getPage("b");

        String cookies = awaitCarrying("getPage", 2).get(1).headers.get("cookie");
        // Each name=value is followed by ";" in the header, so the check expects all three cookies
        // to be joined that way.
        assertTrue(cookies, cookies.contains("sid=Abc123;") && cookies.contains("lang=de;") && cookies.contains("keep=1;"));
        String webViewCookies = CookieManager.getInstance().getCookie(app.backend.getBaseUrl());
        assertTrue(webViewCookies, webViewCookies.contains("sid=Abc123") && webViewCookies.contains("lang=de")
                && webViewCookies.contains("keep=1"));
        for (Cookie cookie : ControllerRegistry.getCategoryController().getCookieStore().loadAll()) {
            if (cookie.name().equals("keep")) {
                long left = cookie.expiresAt() - System.currentTimeMillis();
                // Max-Age=3600 must become an expiry 3,500,000 to 3,600,000 ms ahead. Reading it
                // as milliseconds would leave about 3600 ms and fail.
                assertTrue("Max-Age is in seconds: " + left, left > 3500000 && left <= 3600000);
            }
        }
    }

    /** The time the first connect failed (the error timer starts), once it has. */
    private static long awaitFirstFailure() {
        // A non-null errorDialogTimer on the ConnectionManager instance is the signal that the
        // first connect has failed. The returned wall-clock time is the reference for the timing
        // asserts.
        assertTrue(AppStart.runUntil(() -> ConnectionManager.getInstance(null).errorDialogTimer != null, 10000));
        return System.currentTimeMillis();
    }

    @Test
    public void anUnreachableBackendIsTriedAgainAfter5Seconds() throws Exception {
        app.launch();
        long failed = awaitFirstFailure();
        startBackend("{}");
        List<Arrival> appStart = awaitCarrying("appStart", 1);
        assertEquals(1, appStart.size());
        long retry = appStart.get(0).time - failed;
        // Allows 4500 to 9000 ms around the 5 s retry. No alert dialog may have appeared by then.
        assertTrue("retried after " + retry + " ms", retry > 4500 && retry < 9000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void after20SecondsUnreachableTheErrorDialogShowsAndItsOkReconnects() throws Exception {
        app.launch();
        long failed = awaitFirstFailure();
        assertTrue("dialog shown", AppStart.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        long shown = System.currentTimeMillis() - failed;
        // Waits up to 30 s and requires the dialog to appear more than 19500 ms after the first
        // failure.
        assertTrue("shown after " + shown + " ms", shown > 19500);
        startBackend("{}");
        PageCommands.idle(1000);
        // The backend is reachable again, yet no appStart arrives while the dialog is up. Only the
        // positive button below triggers the reconnect.
        assertTrue("no reconnect while the dialog shows", carrying("appStart").isEmpty());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, awaitCarrying("appStart", 1).size());
    }

    @Test
    public void aKeepAliveGoesOutEvery19SecondsOnAnOpenConnection() throws Exception {
        startBackend("{'stream':true}");
        launchUntilAnswered();
        long answered = carrying("appStart").get(0).time;
        assertTrue(AppStart.runUntil(() -> app.backend.getArrivals().stream().anyMatch(Arrival::isKeepAlive), 30000));
        Arrival keepAlive = app.backend.getArrivals().stream().filter(Arrival::isKeepAlive).findFirst().get();
        long after = keepAlive.time - answered;
        // The first keep-alive must arrive 18500 to 24000 ms after the appStart arrival. It is an
        // empty, gzipped message on the same connection that later getPage messages still use.
        assertTrue("keep-alive after " + after + " ms", after > 18500 && after < 24000);
        assertEquals(Map.of(), keepAlive.message);
        assertTrue(keepAlive.gzipped);
        getPage("a");
        assertEquals("a message after it still arrives", keepAlive.connection, awaitCarrying("getPage", 1).get(0).connection);
    }
}
