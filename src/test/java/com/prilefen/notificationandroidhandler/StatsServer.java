/*
 * An HTTP test server on a loopback port that the system picks. It answers every request with the
 * status given to its constructor, so one instance either accepts or rejects all uploads. Tests
 * pass url() to the code under test, read posted rows with a timeout, and close the server through
 * try-with-resources.
 */
package com.prilefen.notificationandroidhandler;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The stats server on 127.0.0.1: keeps each posted row as "path row", serves the icon PNG to GETs. */
final class StatsServer implements AutoCloseable {
    private final BlockingQueue<String> rows = new LinkedBlockingQueue<>();
    private final HttpServer server;

    StatsServer(int status) throws IOException {
        // The path is relative to the working directory, so the tests run from the module
        // directory. The file is read once and reused for every GET.
        byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/notification_icon.png"));
        // Port 0 asks the system for a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = icon;
            if (exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // The first two characters of the body are dropped before URL-decoding, so a body
                // "x=a%2Cb" yields "a,b". A body shorter than two characters throws here.
                rows.add(exchange.getRequestURI().getPath() + " " + URLDecoder.decode(body.substring(2), "UTF-8"));
                reply = "ok".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // POST replies use the constructor's status too, so a server built with 500 makes
            // every upload fail.
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next row, or null when none comes within the given time. */
    String row(long millis) throws InterruptedException {
        return rows.poll(millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
