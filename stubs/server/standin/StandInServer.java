/*
 * Stand-in for the servers the two SDKs talk to (the speed SDK's config URL; the game platform's
 * API comes in its own issue). It runs on the JDK's HTTP server on 127.0.0.1, keeps its state in
 * memory, and answers each request from the request and its seed data (standin-data.json beside
 * it). It is compiled with the test sources and started by the tests and by the example.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    public static final int DEFAULT_PORT = 18765;
    public static final String BASE_URL = "http://127.0.0.1:" + DEFAULT_PORT + "/";

    private static StandInServer running;

    private final HttpServer http;
    private final JSONObject data;

    private StandInServer(int port) throws Exception {
        data = new JSONObject(readSeed());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the default port once for this JVM; a server already there is used. */
    public static synchronized void ensureStarted() {
        if (running != null) {
            return;
        }
        try {
            running = new StandInServer(DEFAULT_PORT);
        } catch (BindException e) {
            // Another class loader of this JVM started it already.
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StandInServer(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }

    private static String readSeed() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("standin-data.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JSONObject reply;
        try {
            synchronized (this) {
                reply = answer(path, query);
            }
        } catch (Exception e) {
            reply = null;
        }
        byte[] body = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> query) throws Exception {
        switch (path) {
            case "speedconfig":
                // The switches of the game named in the query; an unknown game has them all off.
                JSONObject configs = data.getJSONObject("speedConfig");
                JSONObject config = configs.optJSONObject(String.valueOf(query.get("game")));
                return new JSONObject().put("code", config == null ? 1 : 0)
                        .put("data", config == null ? new JSONObject() : config);
            default:
                return null;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
