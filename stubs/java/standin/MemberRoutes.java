// Stand-in for the app's campaign-member endpoints: a campaign's uploaders (list, search) and their
// permissions, the users one may invite (everyone sharing a campaign with the caller), invites, the
// invite and upload-only codes, the waitlist (list, search, count, reject), and messages to the
// members, all over CampaignRoutes' campaigns in memory. Each change needs the member's right.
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
        ApiServer.route("POST /api/campaign/{campaign_id}/uploaders/{users_id}/permissions", CampaignRoutes.wrap(MemberRoutes::permissions));
        ApiServer.route("GET /api/campaign/{campaign_id}/uploaders/waitlist", CampaignRoutes.wrap(MemberRoutes::waitlist));
        ApiServer.route("POST /api/campaign/{campaign_id}/uploaders/waitlist/{users_id}/reject", CampaignRoutes.wrap(MemberRoutes::reject));
        ApiServer.route("POST /api/campaign/{campaign_id}/message", CampaignRoutes.wrap(MemberRoutes::message));
    }

    /** Whether the member holds the permission (its JSON name); the creator holds every one. */
    static boolean may(CampaignRoutes.Campaign c, String user, String permission) {
        return c.creatorId.equals(user) || c.members.contains(user)
                && c.granted.getOrDefault(user, c.defaultGrants).contains(permission);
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
            page.put(new JSONObject().put("user_info", userInfo(list.get(i))).put("permissions", CampaignRoutes.permissions(c, list.get(i))));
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

    private static final String NOT_ALLOWED = "{\"success\":false,\"error\":\"Not allowed\"}";

    /** A member who may edit permissions adds and removes another member's (not the creator's). */
    private static String permissions(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        String member = exchange.getRequestURI().getPath().split("/")[5];
        if (c == null || !c.members.contains(member)) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        if (member.equals(c.creatorId) || !may(c, user, "edit_user_permissions")) {
            return NOT_ALLOWED;
        }
        JSONObject p = CreateJoinRoutes.params(exchange);
        Set<String> grants = java.util.concurrent.ConcurrentHashMap.newKeySet();
        grants.addAll(c.granted.getOrDefault(member, c.defaultGrants));
        JSONArray add = p.optJSONArray("add_permissions");
        JSONArray remove = p.optJSONArray("remove_permissions");
        for (int i = 0; add != null && i < add.length(); i++) {
            grants.add(add.getString(i));
        }
        for (int i = 0; remove != null && i < remove.length(); i++) {
            grants.remove(remove.getString(i));
        }
        c.granted.put(member, grants);
        return "{\"success\":true}";
    }

    /** The users waiting to join, filtered by the (encoded) name hint, paged; for members who may invite. */
    private static String waitlist(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null || !may(c, user, "get_invite_code")) {
            return NOT_ALLOWED;
        }
        JSONObject p = CampaignRoutes.params(exchange);
        String hint = p.has("hint") ? CampaignRoutes.decode(p.getString("hint")).toLowerCase() : null;
        List<String> list = new ArrayList<>(c.waitlist);
        list.removeIf(u -> !matches(u, hint));
        int start = p.optInt("start_index", 0);
        int max = p.optInt("max_results", 20);
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(list.size(), start + max); i++) {
            AuthRoutes.Account a = AuthRoutes.account(list.get(i));
            page.put(new JSONObject().put("creator", new JSONObject().put("users_id", list.get(i))
                    .put("first_name", a.firstName).put("last_name", a.lastName)));
        }
        return new JSONObject().put("success", true).put("waitlist", page).toString();
    }

    /** Turns a waiting user away; they are told with a notification. */
    private static String reject(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        String waiting = exchange.getRequestURI().getPath().split("/")[6];
        if (c == null || !may(c, user, "get_invite_code")) {
            return NOT_ALLOWED;
        }
        if (!c.waitlist.remove(waiting)) {
            return "{\"success\":false,\"error\":\"User not on waitlist\"}";
        }
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("action", "join_campaign_rejected");
        data.addProperty("campaign_id", c.id);
        data.addProperty("campaign_title", CampaignRoutes.decode(c.title));
        NotificationRoutes.add(waiting, data);
        return "{\"success\":true}";
    }

    /** A member who may message the campaign sends the (encoded) text; every other member gets it. */
    private static String message(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        String text = CreateJoinRoutes.params(exchange).optString("message");
        if (c == null || !may(c, user, "message_campaign")) {
            return NOT_ALLOWED;
        }
        if (text.isEmpty()) {
            return "{\"success\":false,\"error\":\"Message required\"}";
        }
        for (String member : c.members) {
            if (!member.equals(user)) {
                com.google.gson.JsonObject data = new com.google.gson.JsonObject();
                data.addProperty("action", "message_campaign");
                data.addProperty("campaign_id", c.id);
                data.addProperty("campaign_title", CampaignRoutes.decode(c.title));
                data.addProperty("users_id", user);
                data.addProperty("message", CampaignRoutes.decode(text));
                NotificationRoutes.add(member, data);
            }
        }
        return "{\"success\":true}";
    }
}
