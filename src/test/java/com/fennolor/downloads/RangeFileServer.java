/*
 * Runs an HTTP server on a loopback port the system picks and serves in-memory byte arrays by URL
 * path, so download tests can check resumed ranges and finished files. add stores a body and
 * returns its URL, and the handler looks that body up on each request. The handler logs "path
 * range" into requests, then answers 404, 416, 200 or 206. isWhole compares a downloaded file with
 * the stored bytes. Both collections are concurrent because the handler runs on the server's
 * threads while the test thread adds files and reads requests.
 */
package com.fennolor.downloads;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Serves byte arrays by path on 127.0.0.1, answering "Range: bytes=N-" with 206, and records each request's Range. */
public final class RangeFileServer implements AutoCloseable {
    /**
     * One entry per request, such as "/a.bin bytes=4096-", or "/a.bin null" when no Range header
     * came; tests search it to prove a resume asked for the right offset.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public RangeFileServer() throws IOException {
        // Port 0 lets the system choose a free port, which add reads back into each URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            final String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(path + " " + range);
            final byte[] body = files.get(path);
            // Only the start offset is used: "bytes=4096-" gives 4096 and anything after the dash
            // is dropped, so every 206 runs to the last byte.
            final long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // A path never added answers 404, and an offset at or past the end answers 416, both
            // with a length of -1, which means no body.
            if (body == null || from >= body.length) {
                exchange.sendResponseHeaders(body == null ? 404 : 416, -1);
                exchange.close();
                return;
            }
            if (range != null) {
                // For a 10-byte body asked from offset 4 this header is "bytes 4-9/10".
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // The length is the bytes left, 6 in that example, so the client receives exactly the
            // tail.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, (int) from, (int) (body.length - from));
            } catch (IOException closedByClient) {
                // the client stopped reading (pause or cancel)
            }
        });
        server.start();
    }

    /** Adds a file of the given size with varying content and returns its URL. */
    public String add(String path, int size) {
        final byte[] body = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte depends on its index and the path length, so a range served from the wrong
            // offset produces different bytes and isWhole fails.
            body[i] = (byte) (i * 31 + path.length());
        }
        files.put(path, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public boolean isWhole(String path, Path file) throws IOException {
        // False when the file is missing, when the path was never added (a null array never
        // equals), or when any byte differs.
        return Files.exists(file) && java.util.Arrays.equals(files.get(path), Files.readAllBytes(file));
    }

    @Override
    public void close() {
        // Delay 0 stops at once without waiting for open exchanges to finish.
        server.stop(0);
    }
}
