package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's REST API and its analytics collector: a small HTTP server on loopback
 * (the app's api_host and ora_dc_end_point_config settings point here). Each finished job's
 * endpoints are added to ROUTES, keyed by method and path; anything else answers 404 with the
 * API's error shape.
 */
public final class ApiServer {
    public interface Handler {
        String handle(HttpExchange exchange) throws IOException;
    }

    public static final int PORT = 8089;

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Signed-in sessions: session id to user id. Sign-in fills it; a test may add its own. */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    /** Adds a route ("METHOD /path") to the server. */
    public static void route(String key, Handler handler) {
        ROUTES.put(key, handler);
    }

    /** The user of the request's session ("Authorization: Bearer: <sessionId>"), or null. */
    public static String sessionUser(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer: ")) {
            return null;
        }
        return SESSIONS.get(header.substring("Bearer: ".length()));
    }

    /** The analytics batches the collector has taken, each as the JSON the app sent. */
    public static final List<String> COLLECTED = new CopyOnWriteArrayList<>();

    /** The collector's answer; a server error makes the app keep its batch for the next send. */
    public static volatile int collectorStatus = 200;

    static {
        ROUTES.put("POST /v1/collector/sauce-app", ApiServer::collect);
        // Each part's endpoints, one line each.
        AuthRoutes.register();
        PasswordRoutes.register();
        OceServer.register();
        OceRoutes.register();
        CampaignRoutes.register();
        CampaignScreenRoutes.register();
        NotificationRoutes.register();
        CreateJoinRoutes.register();
        MemberRoutes.register();
        ProjectSettingsRoutes.register();
        AccountRoutes.register();
        StorageRoutes.register();
        ShotRoutes.register();
        VideoRoutes.register();
        MusicRoutes.register();
        ReelRoutes.register();
    }

    private ApiServer() {
    }

    /** Starts the server once per process; later calls return at once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", ApiServer::serve);
        server.start();
    }

    private static String collect(HttpExchange exchange) throws IOException {
        if (collectorStatus != 200) {
            throw new StatusException(collectorStatus);
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        COLLECTED.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        return "{\"success\":true}";
    }

    /** Ends a request with the given HTTP status. */
    private static final class StatusException extends IOException {
        final int status;

        StatusException(int status) {
            super("HTTP " + status);
            this.status = status;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Handler handler = ROUTES.get(key);
        if (handler == null) {
            // A route key may name path parameters in braces: "POST /api/campaign/{campaign_id}/join".
            for (Map.Entry<String, Handler> route : ROUTES.entrySet()) {
                if (key.matches(route.getKey().replaceAll("\\{[^/]+}", "[^/]+"))) {
                    handler = route.getValue();
                }
            }
        }
        int status = 200;
        String body;
        if (handler == null) {
            status = 404;
            body = "{\"success\":false,\"error\":\"No such endpoint: " + key + "\"}";
        } else {
            try {
                body = handler.handle(exchange);
            } catch (StatusException e) {
                status = e.status;
                body = "{\"success\":false,\"error\":\"" + e.getMessage() + "\"}";
            }
            if (body == null) {
                // The handler sent its own response (a file's bytes).
                return;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
