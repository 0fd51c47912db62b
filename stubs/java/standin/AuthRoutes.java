// Stand-in for the app's account endpoints (sign-in, registration, sessions and refresh tokens,
// the user's summary, the demo-project copy into CampaignRoutes) and the EULA page, with in-memory state.
package standin;

import com.sun.net.httpserver.HttpExchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts, sessions and refresh tokens of the stand-in API. A password is kept as the app sends
 * it (the MD5 hex of the plain text). A signed-in session is in ApiServer.SESSIONS; a session the
 * server let lapse answers "User / session not logged in" until refreshed with its refresh token;
 * a signed-out one answers "Session logged out"; any other "Session doesn't exist".
 */
public final class AuthRoutes {

    /** One account. */
    public static final class Account {
        public final String usersId;
        /** Changed by the user (AccountRoutes), as are the names. */
        public volatile String email;
        /** Set again by a password reset (PasswordRoutes). */
        public volatile String passwordMd5;
        public volatile String firstName;
        public volatile String lastName;
        /** True until the first sign-in reply has told the app so. */
        public volatile boolean newUser = true;
        /** The user must choose a new password (e.g. one was reset for them); a password change clears it. */
        public volatile boolean requireChangePassword;

        Account(String usersId, String email, String passwordMd5, String firstName, String lastName) {
            this.usersId = usersId;
            this.email = email;
            this.passwordMd5 = passwordMd5;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    /** Accounts by lower-case email. */
    public static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** Refresh token of each session (live or lapsed). */
    public static final Map<String, String> REFRESH_TOKENS = new ConcurrentHashMap<>();
    /** Sessions that lapsed: session id to user id. */
    public static final Map<String, String> LAPSED = new ConcurrentHashMap<>();
    /** Sessions signed out: session id to user id. */
    public static final Map<String, String> LOGGED_OUT = new ConcurrentHashMap<>();

    public static final String EULA_TEXT = "<html><body><h1>End User License Agreement</h1>"
            + "<p>By using this app you accept these terms.</p></body></html>";

    private AuthRoutes() {
    }

    /** A JSON object with the few reads and writes the endpoints use. */
    public static final class Json {
        private final JsonObject object;

        public Json() {
            this(new JsonObject());
        }

        Json(JsonObject object) {
            this.object = object;
        }

        public Json put(String key, Object value) {
            if (value instanceof Json) {
                object.add(key, ((Json) value).object);
            } else if (value instanceof JsonArray) {
                object.add(key, (JsonArray) value);
            } else if (value instanceof Boolean) {
                object.addProperty(key, (Boolean) value);
            } else if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else {
                object.addProperty(key, value == null ? null : value.toString());
            }
            return this;
        }

        public boolean has(String key) {
            return object.has(key) && !object.get(key).isJsonNull();
        }

        public String optString(String key) {
            return has(key) ? object.get(key).getAsString() : "";
        }

        public boolean optBoolean(String key) {
            return has(key) && object.get(key).getAsBoolean();
        }

        @Override
        public String toString() {
            return object.toString();
        }
    }

    private static JsonArray list(String... items) {
        JsonArray array = new JsonArray();
        for (String item : items) {
            array.add(item);
        }
        return array;
    }

    /** Registers this class's endpoints with ApiServer. */
    public static void register() {
        ApiServer.route("GET /eulaAndroid", exchange -> EULA_TEXT);
        ApiServer.route("POST /api/login", AuthRoutes::login);
        ApiServer.route("POST /api/check_register_email", AuthRoutes::checkRegisterEmail);
        ApiServer.route("POST /api/user_auth/register", AuthRoutes::registerAccount);
        ApiServer.route("POST /api/refresh_session", AuthRoutes::refreshSession);
        ApiServer.route("POST /api/get_summary", AuthRoutes::getSummary);
        ApiServer.route("POST /api/campaign/demo/copy", AuthRoutes::copyDemo);
    }

    /** Creates an account from a plain password; null if the email is taken. */
    public static Account createAccount(String email, String password, String firstName, String lastName) {
        return addAccount(email, md5(password), firstName, lastName);
    }

    /** Signs the account in: a new live session with its refresh token; returns the session id. */
    public static String openSession(Account account) {
        String sessionId = "s-" + UUID.randomUUID();
        ApiServer.SESSIONS.put(sessionId, account.usersId);
        REFRESH_TOKENS.put(sessionId, "r-" + UUID.randomUUID());
        return sessionId;
    }

    /** The server lets the session lapse: it must be refreshed before it is taken again. */
    public static void lapse(String sessionId) {
        String user = ApiServer.SESSIONS.remove(sessionId);
        if (user != null) {
            LAPSED.put(sessionId, user);
        }
    }

    /** Signs the session out. */
    public static void logOut(String sessionId) {
        String user = ApiServer.SESSIONS.remove(sessionId);
        if (user == null) {
            user = LAPSED.remove(sessionId);
        }
        if (user != null) {
            LOGGED_OUT.put(sessionId, user);
        }
    }

    /** The account with that user id, or null. */
    public static Account account(String usersId) {
        for (Account account : ACCOUNTS.values()) {
            if (account.usersId.equals(usersId)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The signed-in account of the request, or null after writing nothing; endpoints that need a
     * session answer {@link #sessionError} when this is null.
     */
    public static Account user(HttpExchange exchange) {
        String usersId = ApiServer.sessionUser(exchange);
        return usersId == null ? null : account(usersId);
    }

    /** The API's answer for a request without a live session. */
    public static String sessionError(HttpExchange exchange) {
        String sessionId = sessionId(exchange);
        String error;
        if (sessionId != null && (LAPSED.containsKey(sessionId) || RENEWED.containsKey(sessionId) || expiredToken(sessionId))) {
            error = "User / session not logged in";
        } else if (sessionId != null && LOGGED_OUT.containsKey(sessionId)) {
            error = "Session logged out";
        } else {
            error = "Session doesn't exist";
        }
        return failure(error);
    }

    /** The request's "json" parameter (form field or query), parsed. */
    public static Json params(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String source : new String[] {form, query}) {
            if (source == null) {
                continue;
            }
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals("json")) {
                    return new Json(JsonParser.parseString(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
        }
        return new Json();
    }

    public static String failure(String error) {
        return new Json().put("success", false).put("error", error).toString();
    }

    /** An access token in the signed three-part form that no live session has: one that expired. */
    private static boolean expiredToken(String sessionId) {
        return sessionId.split("\\.", -1).length == 3 && !ApiServer.SESSIONS.containsKey(sessionId)
                && !LOGGED_OUT.containsKey(sessionId);
    }

    /** The user's session (live or lapsed) that holds this refresh token, or null. */
    private static String sessionOf(String usersId, String refreshToken) {
        for (Map.Entry<String, String> e : REFRESH_TOKENS.entrySet()) {
            String owner = LAPSED.containsKey(e.getKey()) ? LAPSED.get(e.getKey()) : ApiServer.SESSIONS.get(e.getKey());
            if (e.getValue().equals(refreshToken) && usersId.equals(owner)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static String sessionId(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer: ") ? header.substring("Bearer: ".length()) : null;
    }

    static synchronized Account addAccount(String email, String passwordMd5, String firstName, String lastName) {
        String key = email.trim().toLowerCase();
        if (ACCOUNTS.containsKey(key)) {
            return null;
        }
        Account account = new Account("u-" + UUID.randomUUID(), email.trim(), passwordMd5, firstName, lastName);
        ACCOUNTS.put(key, account);
        return account;
    }

    private static String login(HttpExchange exchange) throws IOException {
        Json params = params(exchange);
        Account account = ACCOUNTS.get(params.optString("contactEmail").trim().toLowerCase());
        if (account == null || !account.passwordMd5.equals(params.optString("password"))) {
            return failure("Incorrect email or password");
        }
        return signedIn(account);
    }

    private static String checkRegisterEmail(HttpExchange exchange) throws IOException {
        Json params = params(exchange);
        if (ACCOUNTS.containsKey(params.optString("contactEmail").trim().toLowerCase())) {
            return failure("This email address is already registered");
        }
        return new Json().put("success", true).toString();
    }

    private static String registerAccount(HttpExchange exchange) throws IOException {
        Json params = params(exchange);
        Account account = addAccount(params.optString("contactEmail"), params.optString("password"),
                params.optString("firstName"), params.optString("lastName"));
        if (account == null) {
            return failure("This email address is already registered");
        }
        if (params.optBoolean("add_demo_projects")) {
            addDemoProject(account);
        }
        PasswordRoutes.mailValidation(account.email);
        return signedIn(account);
    }

    private static String signedIn(Account account) {
        String sessionId = openSession(account);
        Json reply = new Json()
                .put("success", true)
                .put("usersid", account.usersId)
                .put("sessionid", sessionId)
                .put("refresh_token", REFRESH_TOKENS.get(sessionId))
                .put("firstName", account.firstName)
                .put("lastName", account.lastName)
                .put("login_types", list("email"))
                .put("app_permissions", list())
                .put("is_new_user", account.newUser)
                .put("require_change_password", account.requireChangePassword)
                .put("user_info", userInfo(account));
        account.newUser = false;
        return reply.toString();
    }

    private static Json userInfo(Account account) {
        return new Json()
                .put("usersid", account.usersId)
                .put("firstName", account.firstName)
                .put("lastName", account.lastName)
                .put("number_of_campaigns", CampaignRoutes.of(account.usersId).size());
    }

    /** Renewed sessions: old session id to {new session id, old refresh token}. */
    private static final Map<String, String[]> RENEWED = new ConcurrentHashMap<>();

    private static String refreshSession(HttpExchange exchange) throws IOException {
        Json params = params(exchange);
        String sessionId = params.optString("sessionId");
        String[] renewed = RENEWED.get(sessionId);
        if (renewed != null && params.optString("refreshToken").equals(renewed[1])) {
            // Calls that failed together each refresh: the later ones get the same new session.
            return renewal(renewed[0]);
        }
        String asked = sessionId;
        String usersId = LAPSED.containsKey(sessionId) ? LAPSED.get(sessionId) : ApiServer.SESSIONS.get(sessionId);
        if (usersId == null && expiredToken(sessionId)) {
            // An expired token is renewed by a refresh token of the user's session; without one the session is gone.
            sessionId = sessionOf(params.optString("usersId"), params.optString("refreshToken"));
            if (sessionId == null) {
                return failure("Session doesn't exist");
            }
            usersId = params.optString("usersId");
        }
        if (usersId == null) {
            return failure(LOGGED_OUT.containsKey(sessionId) ? "Session logged out" : "Session doesn't exist");
        }
        if (!usersId.equals(params.optString("usersId"))
                || !params.optString("refreshToken").equals(REFRESH_TOKENS.get(sessionId))) {
            return failure("Invalid refresh token");
        }
        // A session refreshed while still live (by a call that had failed with the one before it)
        // stays live, as its calls sent meanwhile expect; a renewed lapsed one stays expired.
        LAPSED.remove(sessionId);
        String newSession = openSession(account(usersId));
        RENEWED.put(asked, new String[] {newSession, REFRESH_TOKENS.remove(sessionId)});
        return renewal(newSession);
    }

    private static String renewal(String newSession) {
        return new Json()
                .put("success", true)
                .put("sessionid", newSession)
                .put("refresh_token", REFRESH_TOKENS.get(newSession))
                .toString();
    }

    private static String getSummary(HttpExchange exchange) throws IOException {
        Account account = user(exchange);
        if (account == null) {
            return sessionError(exchange);
        }
        Json params = params(exchange);
        Account subject = params.has("searchId") ? account(params.optString("searchId")) : account;
        if (subject == null) {
            return failure("User not found");
        }
        return new Json().put("success", true)
                .put("user_info", userInfo(subject).put("searchIdIsUsersId", subject == account)).toString();
    }

    private static String copyDemo(HttpExchange exchange) throws IOException {
        Account account = user(exchange);
        if (account == null) {
            return sessionError(exchange);
        }
        addDemoProject(account);
        return new Json().put("success", true).toString();
    }

    private static void addDemoProject(Account account) {
        CampaignRoutes.create(account.usersId, "Demo project", "");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
