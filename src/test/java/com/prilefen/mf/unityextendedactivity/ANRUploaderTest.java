/*
 * Starts a JDK HttpServer on a free loopback port. It checks that ANRUploader.SendPostRequest
 * sends a map as a URL-encoded form body. It also checks that readMultipleLinesRespone returns the
 * reply split into one string per line.
 */
package com.prilefen.mf.unityextendedactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ANRUploaderTest {

    @Test
    public void postsTheFormAndReadsTheReplyLines() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/anr", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "stored\nid=9".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            // A LinkedHashMap keeps insertion order, and the exact body string asserted below
            // depends on that order.
            Map<String, String> form = new LinkedHashMap<>();
            form.put("trace", "main thread blocked");
            form.put("v", "2.5&87");
            HttpURLConnection conn = ANRUploader.SendPostRequest(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/anr", form);

            assertArrayEquals(new String[] {"stored", "id=9"}, ANRUploader.readMultipleLinesRespone(conn));
            // Every pair, the last one included, is followed by &. The & inside 2.5&87 is escaped
            // as %26 so it cannot split the value, and spaces become +.
            assertEquals("trace=main+thread+blocked&v=2.5%2687&", received.get());
        } finally {
            server.stop(0);
        }
    }
}
