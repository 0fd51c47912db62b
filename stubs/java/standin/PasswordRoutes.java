// Stand-in (test scope) for the app's REST API: the password and email-validation operations
// (forgot_password, reset_password, validate_Email) over AuthRoutes' accounts, with the tokens
// in memory and an outbox holding the links the real server would mail.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PasswordRoutes {
    /** Where the mailed links point (the app's web host, which its deep links accept). */
    static final String LINK_BASE = "https://app.clipshare.example/";

    /** Open reset tokens, by lower-cased email. */
    static final Map<String, String> RESET_TOKENS = new ConcurrentHashMap<>();
    /** Open validation tokens, by lower-cased email. */
    static final Map<String, String> VALIDATION_TOKENS = new ConcurrentHashMap<>();
    /** Lower-cased emails that have been confirmed. */
    static final Set<String> VALIDATED = ConcurrentHashMap.newKeySet();

    /** The links mailed to users, newest last. */
    public static final List<String> OUTBOX = new CopyOnWriteArrayList<>();

    private PasswordRoutes() {
    }

    static void register() {
        ApiServer.route("POST /api/forgot_password", PasswordRoutes::forgotPassword);
        ApiServer.route("POST /api/reset_password", PasswordRoutes::resetPassword);
        ApiServer.route("POST /api/validate_Email", PasswordRoutes::validateEmail);
    }

    /**
     * Creates an account that has not confirmed its email (the password as the app sends it) and
     * mails its validation link, as registering does.
     */
    public static void addAccount(String email, String password) {
        AuthRoutes.addAccount(email, password, "", "");
        mailValidation(email);
    }

    /** Mails the address a new validation link, as the server does for a new or changed email. */
    static void mailValidation(String email) {
        String token = UUID.randomUUID().toString();
        VALIDATED.remove(email.toLowerCase());
        VALIDATION_TOKENS.put(email.toLowerCase(), token);
        OUTBOX.add(link("validate", email, token));
    }

    /** The account's password as last set, or null without such an account. */
    public static String password(String email) {
        AuthRoutes.Account account = AuthRoutes.ACCOUNTS.get(email.toLowerCase());
        return account == null ? null : account.passwordMd5;
    }

    /** Whether the account has confirmed its email. */
    public static boolean isValidated(String email) {
        return VALIDATED.contains(email.toLowerCase());
    }

    private static String forgotPassword(HttpExchange exchange) throws IOException {
        JSONObject json = json(exchange);
        AuthRoutes.Account account = AuthRoutes.ACCOUNTS.get(json.optString("contactEmail").toLowerCase());
        if (account == null) {
            return error("No account with this email");
        }
        String token = UUID.randomUUID().toString();
        RESET_TOKENS.put(account.email.toLowerCase(), token);
        OUTBOX.add(link("reset_pw", account.email, token));
        return "{\"success\":true}";
    }

    private static String resetPassword(HttpExchange exchange) throws IOException {
        JSONObject json = json(exchange);
        AuthRoutes.Account account = AuthRoutes.ACCOUNTS.get(json.optString("contactEmail").toLowerCase());
        String token = json.optString("token");
        if (account == null || !token.equals(RESET_TOKENS.get(account.email.toLowerCase()))) {
            return error("Invalid or expired token");
        }
        String password = json.optString("new_value");
        if (password.isEmpty()) {
            return error("Missing new_value");
        }
        account.passwordMd5 = password;
        RESET_TOKENS.remove(account.email.toLowerCase());
        return "{\"success\":true}";
    }

    private static String validateEmail(HttpExchange exchange) throws IOException {
        JSONObject json = json(exchange);
        String email = json.optString("contactEmail").toLowerCase();
        String token = json.optString("token");
        if (!AuthRoutes.ACCOUNTS.containsKey(email) || !token.equals(VALIDATION_TOKENS.get(email))) {
            return error("Invalid or expired token");
        }
        VALIDATED.add(email);
        VALIDATION_TOKENS.remove(email);
        return "{\"success\":true}";
    }

    private static String link(String command, String email, String token) {
        return LINK_BASE + command + "?contactEmail=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
                + "&token=" + token;
    }

    /** The request's "json" form field. */
    static JSONObject json(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("json")) {
                try {
                    return new JSONObject(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    throw new IOException("Bad json field", e);
                }
            }
        }
        return new JSONObject();
    }

    static String error(String message) {
        return "{\"success\":false,\"error\":" + JSONObject.quote(message) + "}";
    }
}
