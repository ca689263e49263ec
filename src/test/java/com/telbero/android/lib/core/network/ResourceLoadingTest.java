/*
 * Serves fixed responses from a JDK HttpServer on loopback and counts requests per path. It tests
 * how CoreManager loads a page's references. Cacheable ones are fetched, stored and rewritten to
 * provider content urls, including url() references inside fetched CSS. Uncacheable or failing
 * ones stay absolute, and data: urls stay untouched. Resources are read back through the app's
 * ContentResolver, and the tests cover failed loads, repeated loads, listeners joining a load in
 * flight and redirected loads. await pumps the main looper while polling, so posted answers reach
 * the Answers listeners.
 */
package com.telbero.android.lib.core.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.telbero.android.PageCommands;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.core.CoreManager;
import com.telbero.android.lib.core.PendingRequest;
import com.telbero.android.lib.core.a.ResourceManager;
import com.telbero.android.lib.core.cache.CacheStoreJobsTest;
import com.telbero.android.lib.core.util.UrlCodec;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sub-resources of a page fetched through Volley and OkHttp from a loopback server, cached by their
 * headers, rewritten into content:// urls and served back by the app's content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceLoadingTest {

    /**
     * The standard eight-byte PNG signature followed by three arbitrary bytes; read-back tests
     * compare against the whole array.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
    /**
     * A cached resource is addressed as this prefix plus UrlCodec.encode of its absolute url.
     */
    private static final String PROVIDER = "content://com.telbero.android.app12815/provider/";

    private HttpServer server;
    private String base;
    /**
     * Server handler threads write the counts while the test thread reads them, hence the
     * concurrent map and atomic counters.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    private void serve(String path, int status, String type, String cacheControl, byte[] body) {
        server.createContext(path, exchange -> {
            // Counts by the exact request path, not the context path. The "/moved/" context also
            // answers /moved/a.png and /moved/b.png, each counted separately.
            hits.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new AtomicInteger()).incrementAndGet();
            exchange.getResponseHeaders().add("content-type", type);
            if (cacheControl != null) {
                exchange.getResponseHeaders().add("cache-control", cacheControl);
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free ephemeral port, which base then carries.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/css/s.css", 200, "text/css", "max-age=60",
                "body{background:url(../img/a.png)} i{background:url('data:image/png;base64,AA')}".getBytes(StandardCharsets.UTF_8));
        serve("/css/odd.css", 200, "text/css", "max-age=60",
                "a{background:url( ../img/a.png )} b{background:url(my image.png)} c{color:red}".getBytes(StandardCharsets.UTF_8));
        serve("/img/a.png", 200, "image/png", "max-age=60", PNG);
        serve("/app/js/j.js", 200, "application/javascript", "max-age=60", "var sg = {ready: true};".getBytes(StandardCharsets.UTF_8));
        serve("/img/fresh.png", 200, "image/png", "no-cache", PNG);
        serve("/img/missing.png", 404, "text/plain", null, "not found".getBytes(StandardCharsets.UTF_8));
        serve("/page.html", 200, "text/html", "max-age=60", "<p>page</p>".getBytes(StandardCharsets.UTF_8));
        serve("/moved/", 302, "text/plain", null, "moved".getBytes(StandardCharsets.UTF_8));
        server.start();
        PageCommands.goOffline();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Releases CoreManager after each test, as a release mid-test does below, so its loads in
        // flight are let go.
        CoreManager.getInstance().release();
    }

    private static <T> T await(java.util.function.Supplier<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs posted main-looper tasks each round, so callbacks the loader posts reach the
            // listener. Polls every 20 ms for up to 10 s and returns the first non-null value.
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("no answer within 10 s");
        return null;
    }

    /**
     * Opens a content url as a web view would. Robolectric's pipe is a file that the provider's
     * writer thread fills, so the read waits for that thread; the stream is left open, as closing a
     * pipe under Robolectric on JDK 17 needs java.io opened to it.
     */
    private static byte[] read(String contentUrl) throws Exception {
        InputStream in = SGAbstractApplication.getAppContext().getContentResolver()
                .openInputStream(Uri.parse(contentUrl));
        if (in == null) {
            return null;
        }
        // Joins, for up to 5000 ms each, every thread whose class is StreamPipeWriter before
        // reading.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getSimpleName().equals("StreamPipeWriter")) {
                t.join(5000);
            }
        }
        return in.readAllBytes();
    }

    @Test
    public void pageReferencesAreFetchedCachedRewrittenAndServedByTheProvider() throws Exception {
        // References cover an absolute-path CSS and a relative script resolved against /app/,
        // giving /app/js/j.js. They also cover a protocol-relative no-cache image, a 404 image and
        // a data url.
        String html = "<html><head><link rel=\"stylesheet\" href=\"/css/s.css\">"
                + "<script type=\"text/javascript\" src=\"js/j.js\"></script></head><body>"
                + "<img src=\"//127.0.0.1:" + server.getAddress().getPort() + "/img/fresh.png\">"
                + "<img src=\"/img/missing.png\"><img src=\"data:image/png;base64,AA\"></body></html>";
        ResourceManager core = CoreManager.getInstance();
        CacheStoreJobsTest.Answers page = new CacheStoreJobsTest.Answers();

        core.setPage("home", base + "/app/", html, "shop", 60);
        core.requestPage(page, null, "home");
        // Element 2 of the first updated row is the rewritten html.
        String rewritten = (String) await(() -> page.updated.isEmpty() ? null : page.updated.get(0)[2]);

        String css = PROVIDER + UrlCodec.encode(base + "/css/s.css");
        String js = PROVIDER + UrlCodec.encode(base + "/app/js/j.js");
        // The no-cache image and the 404 image are left as absolute http urls, the
        // protocol-relative one gaining the scheme. The data url is not touched.
        assertEquals("<html><head><link rel=\"stylesheet\" href=\"" + css + "\">"
                + "<script type=\"text/javascript\" src=\"" + js + "\"></script></head><body>"
                + "<img src=\"" + base + "/img/fresh.png\">"
                + "<img src=\"" + base + "/img/missing.png\"><img src=\"data:image/png;base64,AA\"></body></html>", rewritten);

        // Inside the served CSS, url(../img/a.png) is resolved against /css/ to /img/a.png and
        // rewritten. The quoted data url is kept.
        assertEquals("body{background:url(" + PROVIDER + UrlCodec.encode(base + "/img/a.png") + ")} "
                + "i{background:url('data:image/png;base64,AA')}", new String(read(css), StandardCharsets.UTF_8));
        assertArrayEquals(PNG, read(PROVIDER + UrlCodec.encode(base + "/img/a.png")));
        assertEquals("var sg = {ready: true};", new String(read(js), StandardCharsets.UTF_8));
        // The no-cache image was not stored, so the provider yields no stream for it.
        assertNull(read(PROVIDER + UrlCodec.encode(base + "/img/fresh.png")));

        // the second page finds its references in the cache and fetches nothing
        CacheStoreJobsTest.Answers second = new CacheStoreJobsTest.Answers();
        core.setPage("again", base + "/", "<link href=\"/css/s.css\">", "shop", 60);
        core.requestPage(second, null, "again");
        assertEquals("<link href=\"" + css + "\">", await(() -> second.updated.isEmpty() ? null : second.updated.get(0)[2]));
        // The second page is answered from the cache: each of its references was fetched only once
        // across both pages.
        assertEquals(1, hits.get("/css/s.css").get());
        assertEquals(1, hits.get("/img/a.png").get());
    }

    @Test
    public void referencesWithSpacesAroundOrInsideThemKeepTheRestOfTheDocument() throws Exception {
        // Spaces inside the attribute around " /img/a.png " are trimmed before resolving. "my
        // photo.png" is left as written, and the trailing <p>end</p> must survive.
        String html = "<link href=\"/css/odd.css\"><img src=\" /img/a.png \"><img src=\"my photo.png\"><p>end</p>";
        ResourceManager core = CoreManager.getInstance();
        CacheStoreJobsTest.Answers page = new CacheStoreJobsTest.Answers();

        core.setPage("odd", base + "/app/", html, "shop", 60);
        core.requestPage(page, null, "odd");
        String rewritten = (String) await(() -> page.updated.isEmpty() ? null : page.updated.get(0)[2]);

        String css = PROVIDER + UrlCodec.encode(base + "/css/odd.css");
        String png = PROVIDER + UrlCodec.encode(base + "/img/a.png");
        assertEquals("<link href=\"" + css + "\"><img src=\"" + png + "\"><img src=\"my photo.png\"><p>end</p>", rewritten);
        // In the CSS, url( ../img/a.png ) is rewritten without its spaces. url(my image.png) and
        // the rest of the sheet are kept unchanged.
        assertEquals("a{background:url(" + png + ")} b{background:url(my image.png)} c{color:red}",
                new String(read(css), StandardCharsets.UTF_8));
    }

    @Test
    public void aLoadWithoutResponseReportsItsFailureWithoutRetrying() throws Exception {
        AtomicInteger connections = new AtomicInteger();
        // Accepts each connection and closes it at once without a response, counting connections.
        // accept throws once the socket closes, which ends the acceptor thread.
        ServerSocket dropping = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try (Socket s = dropping.accept()) {
                    connections.incrementAndGet();
                } catch (Exception closed) {
                    return;
                }
            }
        });
        acceptor.start();
        try {
            CacheStoreJobsTest.Answers answers = new CacheStoreJobsTest.Answers();
            String url = "http://127.0.0.1:" + dropping.getLocalPort() + "/a.png";
            CoreManager.getInstance().loadResource(answers, url);

            Object[] result = await(() -> answers.ready.isEmpty() ? null : answers.ready.get(0));
            // The failure arrives as a ready row for the url's cache key, with null data and 0 as
            // cache time.
            assertEquals(UrlCodec.toCacheKey(url), result[0]);
            assertNull(result[1]);
            assertEquals(0L, result[2]);
            // Another 300 ms still shows one connection and one answer, so the failed load was
            // neither retried nor reported twice.
            Thread.sleep(300);
            assertEquals(1, connections.get());
            assertEquals(1, answers.ready.size());
        } finally {
            dropping.close();
        }
    }

    @Test
    public void aLaterLoadOfTheSameUrlIsSentAfterAnUncachedPageAnswerAndAfterARelease() throws Exception {
        ResourceManager core = CoreManager.getInstance();
        for (int i = 0; i < 2; i++) {
            CacheStoreJobsTest.Answers answers = new CacheStoreJobsTest.Answers();
            core.loadResource(answers, base + "/page.html");
            assertEquals("<p>page</p>", await(() -> answers.ready.isEmpty() ? null : answers.ready.get(0)[1]));
        }
        // Both loads of page.html reached the server despite max-age=60, so that answer was not
        // served from the cache the second time.
        assertEquals(2, hits.get("/page.html").get());

        // the activity's destroy releases the load in flight; the next one is sent again
        core.loadResource(new CacheStoreJobsTest.Answers(), base + "/img/fresh.png");
        // Releases the fresh.png load still in flight. The next load of the same url is sent anew
        // and answered with the PNG bytes.
        core.release();
        CacheStoreJobsTest.Answers again = new CacheStoreJobsTest.Answers();
        core.loadResource(again, base + "/img/fresh.png");
        assertArrayEquals(PNG, (byte[]) await(() -> again.ready.isEmpty() ? null : again.ready.get(0)[1]));
    }

    @Test
    public void listenersJoiningALoadInFlightAreAnswered() throws Exception {
        ResourceManager core = CoreManager.getInstance();
        String url = base + "/img/a.png";
        String key = UrlCodec.toCacheKey(url);
        RequestCallbackRegistry registry = new RequestCallbackRegistry();
        CacheStoreJobsTest.Answers second = new CacheStoreJobsTest.Answers();
        // Two loads share one key; a single handleBytes answers both, giving the second listener
        // exactly one answer.
        registry.load(new PendingRequest(key, url, null), core, core, new CacheStoreJobsTest.Answers());
        registry.load(new PendingRequest(key, url, null), core, core, second);
        registry.handleBytes(key, PNG, 60);
        assertEquals(1, second.ready.size());

        // a listener joins from another thread while the answer goes round
        PendingRequest pending = new PendingRequest(key, url, null);
        CacheStoreJobsTest.Answers last = new CacheStoreJobsTest.Answers();
        pending.addListener(new CacheStoreJobsTest.Answers() {
            @Override
            public void onDataReady(String requestId, Object data, long cacheTime) {
                // During notification this listener starts a thread that adds another listener and
                // waits for it. If addListener blocked while notifyResponse runs, the join would
                // never return; the last listener must still get exactly one answer.
                Thread joining = new Thread(() -> pending.addListener(new CacheStoreJobsTest.Answers()));
                joining.start();
                try {
                    joining.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        pending.addListener(last);
        pending.notifyResponse(key, PNG, 60);
        assertEquals(1, last.ready.size());
    }

    @Test
    public void eachLoadAnsweredWithARedirectIsSentAgainUpToThreeTimes() throws Exception {
        // The "/moved/" context answers both paths with 302. Four hits per path are the first send
        // plus three resends, after which an answer reaches the listener.
        for (String path : new String[]{"/moved/a.png", "/moved/b.png"}) {
            CacheStoreJobsTest.Answers answers = new CacheStoreJobsTest.Answers();
            CoreManager.getInstance().loadResource(answers, base + path);
            await(() -> answers.ready.isEmpty() ? null : answers.ready.get(0));
            assertEquals(path, 4, hits.get(path).get());
        }
    }
}
