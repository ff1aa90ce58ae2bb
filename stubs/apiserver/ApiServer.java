/*
 * Stand-in for the conference's API server, which cannot be had here. A small HTTPS server on
 * localhost (certificate localhost.p12 beside this file) that serves, under the base path /api,
 * each file of a data folder: version.php, schedule.php, ... as the app's clients ask for them,
 * and any other file there (logos, ad images). POST gcm.php takes a push registration only with
 * the right ApiKey header, prints it and appends its form body as a line to the records file.
 *
 * Start (from the project root):
 *   java stubs/apiserver/ApiServer.java stubs/apiserver/data [port] [apiKey] [recordsFile]
 * port 8443 and the app's api_key by default. It prints "listening on https://localhost:PORT/api"
 * once it serves.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {

    static final String BASE_PATH = "/api";
    static final char[] KEYSTORE_PASSWORD = "calrinex".toCharArray();

    private final Path dataDir;
    private final String apiKey;
    private final Path recordsFile;

    private ApiServer(Path dataDir, String apiKey, Path recordsFile) {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.apiKey = apiKey;
        this.recordsFile = recordsFile;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ApiServer DATA_DIR [PORT] [API_KEY] [RECORDS_FILE]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        String apiKey = args.length > 2 ? args[2] : "calrinex-dev-key";
        Path recordsFile = args.length > 3 ? Paths.get(args[3]) : null;
        Path keystore = Paths.get(System.getProperty("apiserver.keystore", "stubs/apiserver/localhost.p12"));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        ApiServer apiServer = new ApiServer(Paths.get(args[0]), apiKey, recordsFile);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext(BASE_PATH + "/", apiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("listening on https://localhost:" + port + BASE_PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring(BASE_PATH.length() + 1);
            if ("POST".equals(exchange.getRequestMethod()) && "gcm.php".equals(name)) {
                register(exchange);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, name);
            } else {
                respond(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = dataDir.resolve(name).normalize();
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file);
        respond(exchange, 200, contentType(name, body), body);
    }

    /**
     * Records the form's registration_id and device_id when the ApiKey header is right.
     */
    private void register(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("ApiKey"))) {
            System.out.println("gcm.php refused: wrong ApiKey");
            respond(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("gcm.php registered: " + body);
        if (recordsFile != null) {
            synchronized (this) {
                Files.write(recordsFile, (body + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        respond(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String name, byte[] body) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg")) {
            return "image/jpeg";
        }
        String start = new String(body, 0, Math.min(body.length, 16), StandardCharsets.UTF_8).trim();
        if (start.startsWith("{") || start.startsWith("[")) {
            return "application/json; charset=utf-8";
        }
        return "text/html; charset=utf-8";
    }

    private static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
