/*
 * Sends one crash report through HttpUtils to a loopback server on a free port and checks what
 * arrives. It expects a POST whose raw query equals the built query string, an octet-stream
 * content type with UTF-8 charset, and the stack trace unchanged as the body. The handler puts
 * each request into a blocking queue, which the test polls for up to ten seconds.
 */
package com.telbero.android.lib.controller.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A crash report goes out as CrashReporter sends it: HttpUtils' query string and post on the app's client. */
@RunWith(RobolectricTestRunner.class)
public class HttpPostTest {

    @Test
    public void theReportArrivesAsOnePostWithItsQueryAndBody() throws Exception {
        BlockingQueue<String[]> received = new ArrayBlockingQueue<>(4);
        // Port 0 takes any free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/applog/crash", exchange -> {
            String[] post = {exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)};
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            received.add(post);
        });
        server.start();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("errorClass", "IllegalStateException");
            // The value holds a space, an & and an =, which must be encoded as +, %26 and %3D so
            // it stays one parameter.
            params.put("errorDescription", "a b&c=d");
            String query = HttpUtils.buildQueryString(params);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/applog/crash";

            // postAsync may return before the request is sent, hence the timed poll below.
            HttpUtils.postAsync(url, query, "java.lang.IllegalStateException: a b\n\tat x.y(Z.java:1)\n");

            String[] post = received.poll(10, TimeUnit.SECONDS);
            assertEquals("POST", post[0]);
            assertEquals(query, post[1]);
            assertTrue(query.contains("errorDescription=a+b%26c%3Dd"));
            assertEquals("application/octet-stream; charset=utf-8", post[2]);
            assertEquals("java.lang.IllegalStateException: a b\n\tat x.y(Z.java:1)\n", post[3]);
        } finally {
            server.stop(0);
        }
    }
}
