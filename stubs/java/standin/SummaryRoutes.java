// Stand-in for the main screen's operation-style call check_app_version (the user's app
// permissions), kept in memory; get_summary is AuthRoutes', over its accounts.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SummaryRoutes {
    /** App permissions by user id, as check_app_version answers them. */
    public static final Map<String, Set<String>> APP_PERMISSIONS = new ConcurrentHashMap<>();
    /** The oldest app version still served; older ones get an error. */
    public static volatile String minimumVersion = "0";

    private SummaryRoutes() {
    }

    public static void register() {
        ApiServer.route("POST /api/check_app_version", CampaignRoutes.wrap(SummaryRoutes::checkAppVersion));
    }

    private static String checkAppVersion(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String version = CampaignRoutes.params(exchange).optString("version", "0");
        if (compare(version, minimumVersion) < 0) {
            return "{\"success\":false,\"error\":\"Please update the app\"}";
        }
        return new JSONObject().put("success", true)
                .put("app_permissions", new JSONArray(APP_PERMISSIONS.getOrDefault(user, Set.of()))).toString();
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
