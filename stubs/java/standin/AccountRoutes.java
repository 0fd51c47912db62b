// Stand-in for the app's account endpoints used from the settings screen (log out, delete the
// account), over AuthRoutes' one account and session store.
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

    static String sessionId(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer: ") ? header.substring("Bearer: ".length()) : null;
    }
}
