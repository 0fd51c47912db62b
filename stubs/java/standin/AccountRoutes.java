// Stand-in for the app's account endpoints used from the settings screen (log out, delete the
// account, change the password, the name and the email, send a crash report) and the web pages
// it opens (privacy, third party, feedback, FAQ), over AuthRoutes' one account and session store.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The settings screen's account endpoints, in memory. */
public final class AccountRoutes {

    /** The crash reports received (each the request's json: description, device, the app's log), newest last. */
    public static final List<AuthRoutes.Json> BUG_REPORTS = new CopyOnWriteArrayList<>();

    private AccountRoutes() {
    }

    /** Registers this class's endpoints with ApiServer. */
    public static void register() {
        ApiServer.route("POST /api/logout", AccountRoutes::logout);
        ApiServer.route("POST /api/unregister", AccountRoutes::unregister);
        ApiServer.route("POST /api/change", AccountRoutes::change);
        ApiServer.route("POST /api/update_profile", AccountRoutes::updateProfile);
        ApiServer.route("GET /api/user_auth/email", AccountRoutes::email);
        ApiServer.route("POST /api/user_auth/email", AccountRoutes::changeEmail);
        ApiServer.route("POST /api/send_bug_report", AccountRoutes::bugReport);
        for (String page : new String[] {"acmePrivacy", "thirdPartyAndroid", "feedback", "faq"}) {
            ApiServer.route("GET /" + page, exchange -> "<html><body><h1>" + page + "</h1></body></html>");
        }
    }

    private static String ok() {
        return new AuthRoutes.Json().put("success", true).toString();
    }

    private static String logout(HttpExchange exchange) throws IOException {
        if (AuthRoutes.user(exchange) == null) {
            return AuthRoutes.sessionError(exchange);
        }
        AuthRoutes.logOut(sessionId(exchange));
        return ok();
    }

    /** Deletes the account: it can sign in no more and its session ends. */
    private static String unregister(HttpExchange exchange) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        AuthRoutes.ACCOUNTS.remove(account.email.toLowerCase());
        AuthRoutes.logOut(sessionId(exchange));
        return ok();
    }

    /** The "change" operation: a new password, once the current one (both as MD5) matches. */
    private static String change(HttpExchange exchange) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        AuthRoutes.Json params = AuthRoutes.params(exchange);
        if (!"password".equals(params.optString("user_property"))) {
            return AuthRoutes.failure("Unknown user_property");
        }
        if (!account.passwordMd5.equals(params.optString("password"))) {
            return AuthRoutes.failure("Incorrect password");
        }
        String newValue = params.optString("new_value");
        if (newValue.isEmpty()) {
            return AuthRoutes.failure("Missing new_value");
        }
        account.passwordMd5 = newValue;
        account.requireChangePassword = false;
        return ok();
    }

    /** The "update_profile" operation: the names given are the account's new ones. */
    private static String updateProfile(HttpExchange exchange) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        AuthRoutes.Json params = AuthRoutes.params(exchange);
        if (params.has("firstName")) {
            account.firstName = params.optString("firstName");
        }
        if (params.has("lastName")) {
            account.lastName = params.optString("lastName");
        }
        return ok();
    }

    private static String email(HttpExchange exchange) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        return new AuthRoutes.Json().put("success", true).put("contact_email", account.email).toString();
    }

    /** A new sign-in email ("value"): one no other account has; its validation link is mailed. */
    private static String changeEmail(HttpExchange exchange) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String email = AuthRoutes.params(exchange).optString("value").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return AuthRoutes.failure("Invalid email");
        }
        synchronized (AuthRoutes.class) {
            if (AuthRoutes.ACCOUNTS.containsKey(email.toLowerCase())) {
                return AuthRoutes.failure("This email address is already registered");
            }
            AuthRoutes.ACCOUNTS.remove(account.email.toLowerCase());
            account.email = email;
            AuthRoutes.ACCOUNTS.put(email.toLowerCase(), account);
        }
        PasswordRoutes.mailValidation(email);
        return ok();
    }

    private static String bugReport(HttpExchange exchange) throws IOException {
        if (AuthRoutes.user(exchange) == null) {
            return AuthRoutes.sessionError(exchange);
        }
        BUG_REPORTS.add(AuthRoutes.params(exchange));
        return ok();
    }

    static String sessionId(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer: ") ? header.substring("Bearer: ".length()) : null;
    }
}
