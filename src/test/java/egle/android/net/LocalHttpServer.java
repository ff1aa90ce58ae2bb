package egle.android.net;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: plain HTTP on a free local port; answers every request with status and response,
 * and records the last request.
 */
public final class LocalHttpServer implements AutoCloseable {

    /**
     * The fields are volatile because the server thread writes them while the test thread reads
     * them.
     */
    public volatile int status = 200;
    public volatile byte[] response = new byte[0];
    public volatile String method, body;
    public volatile byte[] bodyBytes;
    public volatile Headers headers;
    public final AtomicInteger hits = new AtomicInteger();
    private final HttpServer server;

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            // The raw bytes are kept for charset checks, and the same bytes decoded as UTF-8 give
            // body.
            body = new String(bodyBytes = exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            hits.incrementAndGet();
            // A length of -1 tells the server there is no response body, which is why an empty
            // response skips the fixed-length branch.
            exchange.sendResponseHeaders(status, response.length == 0 ? -1 : response.length);
            exchange.getResponseBody().write(response);
            exchange.close();
        });
        server.start();
    }

    public URL url(String path) throws MalformedURLException {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
