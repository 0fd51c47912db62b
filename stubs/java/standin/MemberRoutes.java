// Stand-in for the app's campaign-member endpoints: a campaign's uploaders (list, search), the
// users one may invite (everyone sharing a campaign with the caller), invites, the invite and
// upload-only codes, and the waitlist count, all over CampaignRoutes' campaigns in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class MemberRoutes {
    private MemberRoutes() {
    }

    static void register() {
        ApiServer.route("GET /api/campaign/user/uploaders", CampaignRoutes.wrap(MemberRoutes::userUploaders));
        ApiServer.route("GET /api/campaign/{campaign_id}/invite", CampaignRoutes.wrap(e -> code(e, false)));
        ApiServer.route("GET /api/campaign/{campaign_id}/lite", CampaignRoutes.wrap(e -> code(e, true)));
        ApiServer.route("POST /api/campaign/{campaign_id}/uploaders/invite", CampaignRoutes.wrap(MemberRoutes::invite));
        ApiServer.route("GET /api/campaign/{campaign_id}/uploaders", CampaignRoutes.wrap(MemberRoutes::uploaders));
        ApiServer.route("GET /api/campaign/{campaign_id}/uploaders/waitlist/count", CampaignRoutes.wrap(MemberRoutes::waitlistCount));
    }

    /** The campaign named by the path's third part, if the caller is a member; else null. */
    private static CampaignRoutes.Campaign campaign(HttpExchange exchange, String user) {
        CampaignRoutes.Campaign c = CampaignRoutes.CAMPAIGNS.get(exchange.getRequestURI().getPath().split("/")[3]);
        return c != null && c.members.contains(user) ? c : null;
    }

    private static JSONObject userInfo(String usersId) throws Exception {
        JSONObject info = new JSONObject().put("usersid", usersId);
        AuthRoutes.Account a = AuthRoutes.account(usersId);
        if (a != null) {
            info.put("firstName", a.firstName).put("lastName", a.lastName);
        }
        return info;
    }

    private static boolean matches(String usersId, String hint) {
        if (hint == null) {
            return true;
        }
        AuthRoutes.Account a = AuthRoutes.account(usersId);
        return a != null && (a.firstName + " " + a.lastName).toLowerCase().contains(hint);
    }

    /** Everyone who shares a campaign with the caller, filtered by the (encoded) name hint, paged. */
    private static String userUploaders(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONObject p = CampaignRoutes.params(exchange);
        String hint = p.has("hint") ? CampaignRoutes.decode(p.getString("hint")).toLowerCase() : null;
        Set<String> users = new LinkedHashSet<>();
        synchronized (CampaignRoutes.CAMPAIGNS) {
            for (CampaignRoutes.Campaign c : CampaignRoutes.CAMPAIGNS.values()) {
                if (c.members.contains(user)) {
                    users.addAll(c.members);
                }
            }
        }
        users.remove(user);
        users.removeIf(u -> !matches(u, hint));
        List<String> list = new ArrayList<>(users);
        int start = p.optInt("start_index", 0);
        int max = p.optInt("max_results", 20);
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(list.size(), start + max); i++) {
            page.put(new JSONObject().put("user_info", userInfo(list.get(i))));
        }
        return new JSONObject().put("success", true).put("uploaders", page).toString();
    }

    /** The campaign's invite code (creators) or upload-only code, made on first asking. */
    private static String code(HttpExchange exchange, boolean lite) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        synchronized (c) {
            if (lite && c.liteCode == null) {
                c.liteCode = UUID.randomUUID().toString().substring(0, 8);
            } else if (!lite && c.inviteCode == null) {
                c.inviteCode = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
            }
        }
        return new JSONObject().put("success", true).put("code", lite ? c.liteCode : c.inviteCode).toString();
    }

    /** Invites users to the campaign: each gets an "invited_to_campaign" notification. */
    private static String invite(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        JSONArray ids = CampaignRoutes.params(exchange).optJSONArray("users_ids");
        if (c == null || ids == null) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        for (int i = 0; i < ids.length(); i++) {
            String invitee = ids.getString(i);
            if (AuthRoutes.account(invitee) == null) {
                return "{\"success\":false,\"error\":\"User not found\"}";
            }
            c.invited.add(invitee);
            com.google.gson.JsonObject data = new com.google.gson.JsonObject();
            data.addProperty("action", "invited_to_campaign");
            data.addProperty("campaign_id", c.id);
            data.addProperty("users_id", user);
            NotificationRoutes.add(invitee, data);
        }
        return "{\"success\":true}";
    }

    /** The campaign's uploaders, creator first, filtered by the (encoded) name hint, paged. */
    private static String uploaders(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        JSONObject p = CampaignRoutes.params(exchange);
        String hint = p.has("hint") ? CampaignRoutes.decode(p.getString("hint")).toLowerCase() : null;
        List<String> list = new ArrayList<>();
        list.add(c.creatorId);
        for (String m : c.members) {
            if (!m.equals(c.creatorId)) {
                list.add(m);
            }
        }
        list.removeIf(u -> !matches(u, hint));
        int start = p.optInt("start_index", 0);
        int max = p.optInt("max_results", 20);
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(list.size(), start + max); i++) {
            page.put(new JSONObject().put("user_info", userInfo(list.get(i))).put("permissions", new JSONArray()));
        }
        return new JSONObject().put("success", true).put("uploaders", page).put("startIndex", start).toString();
    }

    /** How many users wait to join the campaign. */
    private static String waitlistCount(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        int count = c.waitlist.size();
        return new JSONObject().put("success", true).put("waiting_count", count).toString();
    }
}
