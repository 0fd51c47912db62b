// Stand-in (test scope) for an OCE content server, the sign-in service behind the app's OCE
// sign-in: a loopback HTTP server that answers the app's server URL check and serves the SSO page,
// whose script hands freshly issued tokens to the app's JavaScript bridge. It also adds the app
// API's user_auth/oce/login, which takes only tokens this server issued and opens a session.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class OceServer {
    public static final int PORT = 8090;
    public static final String URL = "http://127.0.0.1:" + PORT;

    /** The OCE user signed in to this server's web session (the one the SSO page issues tokens for). */
    public static volatile String userId = "oce-user-1";
    public static volatile String userName = "Olive Content Editor";

    /** Access tokens this server issued: token to {OCE user id, full name}. */
    static final Map<String, String[]> ACCESS_TOKENS = new ConcurrentHashMap<>();
    /** App accounts made by OCE sign-in: OCE user id to app user id. */
    static final Map<String, String> APP_USERS = new ConcurrentHashMap<>();

    private static HttpServer server;

    private OceServer() {
    }

    static void register() {
        ApiServer.route("POST /api/user_auth/oce/login", OceServer::oceLogin);
    }

    /** Starts the server once per process; later calls return at once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/content/published/api", exchange -> send(exchange, 200, "application/json",
                "{\"items\":[{\"version\":\"v1.1\"}],\"count\":1}"));
        server.createContext("/documents/web", OceServer::ssoPage);
        server.createContext("/", exchange -> send(exchange, 404, "text/html", "<html><body>Not found</body></html>"));
        server.start();
    }

    /** GET /documents/web?IdcService=GET_OAUTH_TOKEN&functionName=F: a page that calls F with new tokens. */
    private static void ssoPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String function = query.get("functionName");
        if (!"GET_OAUTH_TOKEN".equals(query.get("IdcService")) || function == null
                || !function.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            send(exchange, 400, "text/html", "<html><body>Bad request</body></html>");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        ACCESS_TOKENS.put(accessToken, new String[] {userId, userName});
        String page = "<html><body><p>Signed in as " + userName + "</p><script>" + function + "("
                + JSONObject.quote(accessToken) + "," + JSONObject.quote("3600") + "," + JSONObject.quote(userId) + ","
                + JSONObject.quote(userName) + "," + JSONObject.quote(refreshToken) + ");</script></body></html>";
        send(exchange, 200, "text/html", page);
    }

    /** POST /api/user_auth/oce/login: opens a session for the OCE user whose token this server issued. */
    private static String oceLogin(HttpExchange exchange) throws IOException {
        JSONObject json = PasswordRoutes.json(exchange);
        String[] oceUser = ACCESS_TOKENS.get(json.optString("access_token"));
        if (oceUser == null || !URL.equals(json.optString("service_url"))) {
            return PasswordRoutes.error("Invalid OCE token");
        }
        boolean[] isNew = {false};
        String usersId = APP_USERS.computeIfAbsent(oceUser[0], id -> {
            isNew[0] = true;
            return "u-" + UUID.randomUUID();
        });
        String sessionId = UUID.randomUUID().toString();
        ApiServer.SESSIONS.put(sessionId, usersId);
        return "{\"success\":true,\"usersid\":" + JSONObject.quote(usersId)
                + ",\"sessionid\":" + JSONObject.quote(sessionId)
                + ",\"refresh_token\":" + JSONObject.quote(UUID.randomUUID().toString())
                + ",\"firstName\":" + JSONObject.quote(json.optString("first_name"))
                + ",\"lastName\":" + JSONObject.quote(json.optString("last_name"))
                + ",\"login_types\":[\"oce\"],\"app_permissions\":[]"
                + ",\"is_new_user\":" + isNew[0]
                + ",\"user_info\":{\"usersid\":" + JSONObject.quote(usersId) + ",\"number_of_campaigns\":0}}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
