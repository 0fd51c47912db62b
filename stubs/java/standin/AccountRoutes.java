// Stand-in for the app's account endpoints used from the settings screen (log out, delete the
// account, change the password), over AuthRoutes' one account and session store.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** The settings screen's account endpoints, in memory. */
public final class AccountRoutes {

    private AccountRoutes() {
    }

    /** Registers this class's endpoints with ApiServer. */
    public static void register() {
        ApiServer.route("POST /api/logout", AccountRoutes::logout);
        ApiServer.route("POST /api/unregister", AccountRoutes::unregister);
        ApiServer.route("POST /api/change", AccountRoutes::change);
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
        return ok();
    }

    static String sessionId(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer: ") ? header.substring("Bearer: ".length()) : null;
    }
}
