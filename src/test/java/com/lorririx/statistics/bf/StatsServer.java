/*
 * Serves a local HTTP endpoint on a free port that answers each request with the next queued
 * status and body, keeping the last pair once only one is left, and records every raw query. An
 * optional gate latch holds replies back, and the recorded queries are guarded by the server's own
 * monitor: the handler adds to them and notifies, while await() and count() read them.
 */
package com.lorririx.statistics.bf;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A local stats endpoint for the tests: answers queued replies (the last one repeats), keeps queries. */
final class StatsServer {
    private final HttpServer server;
    private final LinkedList<String[]> replies = new LinkedList<>();
    private final List<String> queries = new ArrayList<>();
    volatile CountDownLatch gate;

    /**
     * Arguments come in status and body pairs, so their count must be even.
     */
    StatsServer(String... statusAndBody) throws Exception {
        for (int i = 0; i < statusAndBody.length; i += 2) {
            replies.add(new String[] {statusAndBody[i], statusAndBody[i + 1]});
        }
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/stat/v1/bfcount", exchange -> {
            try {
                // The gate is read once into a local; a handler waits on it for at most 10 seconds
                // and then answers anyway.
                CountDownLatch g = gate;
                if (g != null) {
                    g.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ignored) {
            }
            String[] reply;
            // Inside the lambda this is the StatsServer, the same monitor the synchronized methods
            // use.
            synchronized (this) {
                queries.add(exchange.getRequestURI().getRawQuery());
                // The last pair is never removed, so it answers every later request.
                reply = replies.size() > 1 ? replies.removeFirst() : replies.getFirst();
                // Wakes await() so it can check the count again.
                notifyAll();
            }
            byte[] body = reply[1].getBytes("UTF-8");
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
    }

    String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/stat/v1/bfcount?";
    }

    /** Waits until count requests arrived; returns the queries seen. */
    synchronized List<String> await(int count) throws InterruptedException {
        // Waits in 200 ms steps for up to 15 seconds and returns a copy even when fewer queries
        // came, so callers check the size themselves.
        long end = System.currentTimeMillis() + 15000;
        while (queries.size() < count && System.currentTimeMillis() < end) {
            wait(200);
        }
        return new ArrayList<>(queries);
    }

    synchronized int count() {
        return queries.size();
    }

    void stop() {
        server.stop(0);
    }

    /**
     * A success body with errno 10000.
     */
    static final String OK = "{\"errno\":10000,\"message\":\"ok\",\"data\":{}}";
    static final String REFUSED = "{\"errno\":10001,\"message\":\"bad appkey\"}";
}
