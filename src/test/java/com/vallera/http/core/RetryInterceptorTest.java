/*
 * Runs RetryInterceptor against a real in-process HttpServer on a free local port. The server's
 * handler answers 503 while the failuresLeft counter is positive and 200 "ok" once it runs out. A
 * listener turns start, retry and end callbacks into text. Each test then checks the exact
 * callback order, the request bodies the server received and the request's isAllRetriesFailed
 * flag.
 */
package com.vallera.http.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RetryInterceptorTest {
    private final List<String> events = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();
    private final AtomicInteger failuresLeft = new AtomicInteger();
    private HttpServer server;
    private RetryInterceptor interceptor;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; post() reads the port back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            final byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            // getAndDecrement counts down once per request that arrives. Set to 1, only the first
            // request fails; set to 10, every attempt in these tests fails.
            final boolean fail = failuresLeft.getAndDecrement() > 0;
            // A length of -1 sends the 503 with no body; the 200 declares the exact byte length of
            // "ok".
            exchange.sendResponseHeaders(fail ? 503 : 200, fail ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!fail) {
                    out.write(body);
                }
            }
        });
        server.start();
        // The config allows three retries unless the request sets its own maxRetryTime.
        interceptor = new RetryInterceptor(new NetworkConfig(3, 2000, 2000));
        interceptor.addListener(new HttpListener() {
            @Override
            public void onHttpStart(HttpRequest request) {
                events.add("start");
            }

            @Override
            public void onHttpRetry(int curRetryTime, int allRetryTime, HttpRequest request, HttpResponse response) {
                events.add("retry " + curRetryTime + "/" + allRetryTime + " after " + response.responseCode);
            }

            @Override
            public void onHttpEnd(HttpRequest request, HttpResponse response) {
                events.add("end " + response.responseCode);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HttpRequest post() {
        final HttpRequest request = new HttpRequest(HttpRequest.POST, "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        // A non-ASCII character and a space check form encoding: the server is expected to see the
        // character as percent-encoded UTF-8 and the space as "+".
        request.addParameter("name", "中 a");
        return request;
    }

    @Test
    public void failedRequestSucceedsOnRetryWithListenersToldOfEachStep() {
        failuresLeft.set(1);
        final HttpRequest request = post();
        final HttpResponse response = interceptor.intercept(request, null);

        assertTrue(response.isSuccess());
        assertEquals("ok", response.responseBody);
        // End is reported for the 503 before retry 1/3 starts the next attempt, and the server
        // receives the same encoded body both times.
        assertEquals(List.of("start", "end 503", "retry 1/3 after 503", "start", "end 200"), events);
        assertEquals(List.of("name=%E4%B8%AD+a", "name=%E4%B8%AD+a"), bodies);
        assertFalse(request.isAllRetriesFailed);
    }

    @Test
    public void requestRetryCountOverridesConfigAndLastFailureIsReturned() {
        failuresLeft.set(10);
        final HttpRequest request = post();
        // maxRetryTime 1 overrides the config's 3. With ten failures queued, only two attempts are
        // made, the second 503 is returned as the response, and the request is marked as having
        // failed all retries.
        request.maxRetryTime = 1;
        final HttpResponse response = interceptor.intercept(request, null);

        assertEquals(503, response.responseCode);
        assertEquals(List.of("start", "end 503", "retry 1/1 after 503", "start", "end 503"), events);
        assertTrue(request.isAllRetriesFailed);
    }
}
