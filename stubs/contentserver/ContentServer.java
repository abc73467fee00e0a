// Stand-in for the app's content servers and its log server (the config-zip host, the picture host
// behind PicturePrefix and the event-log endpoint), made with the JDK's HTTP server. It serves a
// folder (the sample content, content/server/), answers If-None-Match with 304 when it matches the
// file's ETag, and keeps the bodies of the log posts it receives so tests can read them. The app is
// pointed at it by the system property "color.server" = url() (see FunColorApp, NetworkHelper).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final File root;
    private final List<String> logPosts = Collections.synchronizedList(new ArrayList<>());

    private ContentServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves root on localhost; port 0 takes a free port. */
    public static ContentServer start(File root, int port) throws IOException {
        return new ContentServer(root, port);
    }

    /** Base URL ending in "/", the value for the "color.server" property. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Bodies of the POST requests received so far (the log posts), oldest first. */
    public List<String> logPosts() {
        synchronized (logPosts) {
            return new ArrayList<>(logPosts);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                logPosts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, 200, new byte[0]);
                return;
            }
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            String etag = etag(body);
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            send(exchange, 200, "HEAD".equalsIgnoreCase(exchange.getRequestMethod()) ? null : body);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String etag(byte[] body) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(body);
            StringBuilder sb = new StringBuilder("\"");
            for (int i = 0; i < 8; i++) sb.append(String.format("%02x", digest[i]));
            return sb.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    /** java stubs/contentserver/ContentServer.java [folder, default content/server] [port, default 8080] */
    public static void main(String[] args) throws IOException, InterruptedException {
        ContentServer s = start(new File(args.length > 0 ? args[0] : "content/server"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("serving " + s.root + " at " + s.url() + " (run the app with -Dcolor.server=" + s.url() + ")");
        // the server threads are daemons; keep the process alive
        Thread.currentThread().join();
    }
}
