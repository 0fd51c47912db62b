// Stand-in (test scope) for an OCE content server, the sign-in service behind the app's OCE
// sign-in: a loopback HTTP server that answers the app's server URL check and serves the SSO page,
// whose script hands freshly issued tokens to the app's JavaScript bridge. It also adds the app
// API's user_auth/oce/login, which takes only tokens this server issued: the OCE user becomes (or
// is again) an account of AuthRoutes' store, signed in with a session and refresh token, and
// connected to this server (OceRoutes).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;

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
    /** App accounts (of AuthRoutes' one store) made by OCE sign-in: OCE user id to account. */
    static final Map<String, AuthRoutes.Account> APP_USERS = new ConcurrentHashMap<>();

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
        AuthRoutes.Account account = APP_USERS.computeIfAbsent(oceUser[0], id -> AuthRoutes.addAccount(
                id + "@oce.127.0.0.1", "", json.optString("first_name"), json.optString("last_name")));
        String sessionId = AuthRoutes.openSession(account);
        // The sign-in's tokens are also the account's OCE connection.
        OceRoutes.connect(account.usersId, oceUser[0]);
        JsonArray loginTypes = new JsonArray();
        loginTypes.add("oce");
        String reply = new AuthRoutes.Json().put("success", true)
                .put("usersid", account.usersId)
                .put("sessionid", sessionId)
                .put("refresh_token", AuthRoutes.REFRESH_TOKENS.get(sessionId))
                .put("firstName", account.firstName)
                .put("lastName", account.lastName)
                .put("login_types", loginTypes)
                .put("app_permissions", new JsonArray())
                .put("is_new_user", account.newUser)
                .put("user_info", new AuthRoutes.Json().put("usersid", account.usersId)
                        .put("number_of_campaigns", CampaignRoutes.of(account.usersId).size()))
                .toString();
        account.newUser = false;
        return reply;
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
