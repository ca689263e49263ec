/*
 * Checks that the crash reporter the app installs at start posts one report to a local HTTP server
 * and then passes the throwable on to the default handler that was in place before it. Setup binds
 * a loopback server to the port of the app's crashUrl string and records each request in a shared
 * list. The test waits on that list's monitor, which the server thread notifies after each add.
 * Teardown stops the server and restores the handler captured when the test object was built.
 */
package com.telbero.android.lib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.telbero.android.app12815.R;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /**
     * Read when the test instance is constructed, after the app has started, so it holds the
     * handler the app installed; the test asserts this and teardown restores it.
     */
    private final Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * The server's handler thread writes this list and the test thread reads it, so both use the
     * list's own monitor.
     */
    private final List<String[]> reports = new ArrayList<>();
    private HttpServer server;

    /** A loopback server on the port of the app's crashUrl setting, keeping each POST's path, query and body. */
    @Before
    public void startServer() throws Exception {
        URL crashUrl = new URL(RuntimeEnvironment.getApplication().getString(R.string.crashUrl));
        server = HttpServer.create(new InetSocketAddress("localhost", crashUrl.getPort()), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (reports) {
                reports.add(new String[] {exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), body});
                reports.notifyAll();
            }
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(installed);
    }

    @Test
    public void anUncaughtExceptionPostsOneReportThenReachesThePreviousHandler() throws Exception {
        assertTrue("the app's start installs the reporter", installed instanceof CrashReporter);
        List<Throwable> handedOn = new ArrayList<>();
        // The test expects the CrashReporter built next to hand the throwable on to this recorder.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        new CrashReporter();
        IllegalStateException crash = new IllegalStateException(); // no message, as many are
        Thread crashing = new Thread(() -> {
            throw crash;
        });
        crashing.start();
        crashing.join();

        assertEquals(List.of(crash), handedOn);
        synchronized (reports) {
            // Waits up to 10000 ms for the first report, in 500 ms slices. The extra wait after
            // the loop gives a duplicate report time to arrive, so the size check can catch it.
            long end = System.currentTimeMillis() + 10000;
            while (reports.isEmpty() && System.currentTimeMillis() < end) {
                reports.wait(500);
            }
            reports.wait(500);
            assertEquals("one report", 1, reports.size());
        }
        String[] report = reports.get(0);
        assertEquals("POST /applog/crash", report[0]);
        String query = URLDecoder.decode(report[1], "UTF-8");
        // Each field must match a whole key=value between & separators of the decoded query. The &
        // in errorDescription=& is stripped before matching, so this field requires an empty
        // description for the message-less exception.
        for (String field : new String[] {"errorClass=IllegalStateException", "errorDescription=&", "appIdentifier=app12815",
                "codebase=12815", "appVersion=1.0", "platform=android", "apiPath=http://localhost:8765/app/"}) {
            assertTrue(field + " in " + query, ("&" + query + "&").contains("&" + field.replace("&", "") + "&"));
        }
        assertTrue(report[2], report[2].startsWith("java.lang.IllegalStateException\n\tat "));
    }
}
