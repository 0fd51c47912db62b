// Stand-in for the app's project-settings endpoints: a campaign's default permissions, terms link,
// uploads on/off and waitlist switch (each changed only by a member with the right), and an
// account's project defaults (permissions, terms, waitlist), which a campaign the account then
// creates takes. Campaigns are CampaignRoutes'; the account defaults are kept here, in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ProjectSettingsRoutes {
    /** An account's defaults for the campaigns it creates. */
    public static final class Defaults {
        public final Set<String> grants = ConcurrentHashMap.newKeySet();
        public volatile String termsLink;
        public volatile boolean waitlistOn;
    }

    /** Project defaults by account (user) id. */
    public static final Map<String, Defaults> DEFAULTS = new ConcurrentHashMap<>();

    private static final String OK = "{\"success\":true}";
    private static final String NOT_ALLOWED = "{\"success\":false,\"error\":\"Not allowed\"}";

    private ProjectSettingsRoutes() {
    }

    static void register() {
        String campaign = "/api/campaign/{campaign_id}";
        ApiServer.route("POST " + campaign + "/defaultPermissions", CampaignRoutes.wrap(ProjectSettingsRoutes::defaultPermissions));
        ApiServer.route("GET " + campaign + "/terms", CampaignRoutes.wrap(e -> terms(e, null)));
        ApiServer.route("POST " + campaign + "/terms", CampaignRoutes.wrap(e -> terms(e, true)));
        ApiServer.route("DELETE " + campaign + "/terms", CampaignRoutes.wrap(e -> terms(e, false)));
        ApiServer.route("GET " + campaign + "/upload/disable", CampaignRoutes.wrap(e -> uploads(e, false)));
        ApiServer.route("POST " + campaign + "/upload/disable", CampaignRoutes.wrap(e -> uploads(e, true)));
        ApiServer.route("GET " + campaign + "/uploaders/waitlist/settings", CampaignRoutes.wrap(e -> waitlist(e, false)));
        ApiServer.route("POST " + campaign + "/uploaders/waitlist/settings", CampaignRoutes.wrap(e -> waitlist(e, true)));
        String account = "/api/account/{account_id}";
        ApiServer.route("GET " + account + "/projectDefaults/permissions", CampaignRoutes.wrap(e -> accountPermission(e, null)));
        ApiServer.route("POST " + account + "/projectDefaults/permissions/{type}", CampaignRoutes.wrap(e -> accountPermission(e, true)));
        ApiServer.route("DELETE " + account + "/projectDefaults/permissions/{type}", CampaignRoutes.wrap(e -> accountPermission(e, false)));
        ApiServer.route("GET " + account + "/terms", CampaignRoutes.wrap(e -> accountTerms(e, null)));
        ApiServer.route("POST " + account + "/terms", CampaignRoutes.wrap(e -> accountTerms(e, true)));
        ApiServer.route("DELETE " + account + "/terms", CampaignRoutes.wrap(e -> accountTerms(e, false)));
        ApiServer.route("GET " + account + "/uploaders/waitlist/settings", CampaignRoutes.wrap(e -> accountWaitlist(e, false)));
        ApiServer.route("POST " + account + "/uploaders/waitlist/settings", CampaignRoutes.wrap(e -> accountWaitlist(e, true)));
    }

    /** A new campaign takes its creator's project defaults. */
    static void applyDefaults(CampaignRoutes.Campaign c) {
        Defaults d = DEFAULTS.get(c.creatorId);
        if (d != null) {
            c.defaultGrants.addAll(d.grants);
            c.termsLink = d.termsLink;
            c.waitlistOn = d.waitlistOn;
        }
    }

    /** The campaign the path names, if the session's user is a member. */
    private static CampaignRoutes.Campaign campaign(HttpExchange exchange, String user) {
        CampaignRoutes.Campaign c = CampaignRoutes.CAMPAIGNS.get(exchange.getRequestURI().getPath().split("/")[3]);
        return c != null && c.members.contains(user) ? c : null;
    }

    /** Adds and removes permissions that the campaign's members other than the creator hold. */
    private static String defaultPermissions(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null || !MemberRoutes.may(c, user, "edit_user_permissions")) {
            return NOT_ALLOWED;
        }
        JSONObject p = CampaignRoutes.params(exchange);
        for (int i = 0; p.has("add_permissions") && i < p.getJSONArray("add_permissions").length(); i++) {
            c.defaultGrants.add(p.getJSONArray("add_permissions").getString(i));
        }
        for (int i = 0; p.has("remove_permissions") && i < p.getJSONArray("remove_permissions").length(); i++) {
            c.defaultGrants.remove(p.getJSONArray("remove_permissions").getString(i));
        }
        return OK;
    }

    /** Reads (set null), sets (true, the "link" parameter) or removes (false) the campaign's terms link. */
    private static String terms(HttpExchange exchange, Boolean set) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null || set != null && !MemberRoutes.may(c, user, "edit_campaign")) {
            return NOT_ALLOWED;
        }
        if (set == null) {
            return c.termsLink == null ? "{\"success\":false,\"error\":\"No terms set\"}"
                    : new JSONObject().put("success", true).put("terms", new JSONObject().put("link", c.termsLink)).toString();
        }
        c.termsLink = set ? CampaignRoutes.params(exchange).getString("link") : null;
        return OK;
    }

    /** Reads or sets (the "disabled" parameter) whether the campaign takes no uploads. */
    private static String uploads(HttpExchange exchange, boolean set) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null || set && !MemberRoutes.may(c, user, "edit_campaign")) {
            return NOT_ALLOWED;
        }
        if (set) {
            c.uploadsDisabled = CampaignRoutes.params(exchange).getBoolean("disabled");
        }
        return new JSONObject().put("success", true).put("disabled", c.uploadsDisabled).toString();
    }

    /** Reads or sets (the "enabled" parameter) whether joining by code waitlists new uploaders. */
    private static String waitlist(HttpExchange exchange, boolean set) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null || set && !MemberRoutes.may(c, user, "edit_campaign")) {
            return NOT_ALLOWED;
        }
        if (set) {
            c.waitlistOn = CampaignRoutes.params(exchange).getBoolean("enabled");
        }
        return new JSONObject().put("success", true).put("creator_waitlist_enabled", c.waitlistOn).toString();
    }

    /** The caller's own defaults, if the path names their account; else null. */
    private static Defaults defaults(HttpExchange exchange, String user) {
        String account = exchange.getRequestURI().getPath().split("/")[3];
        return account.equals(user) ? DEFAULTS.computeIfAbsent(user, u -> new Defaults()) : null;
    }

    /** Lists (add null), adds (true) or removes (false) the permission the path names. */
    private static String accountPermission(HttpExchange exchange, Boolean add) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Defaults d = defaults(exchange, user);
        if (d == null) {
            return NOT_ALLOWED;
        }
        if (add == null) {
            return new JSONObject().put("success", true).put("permissions", CampaignRoutes.grants(d.grants)).toString();
        }
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (add) {
            d.grants.add(parts[parts.length - 1]);
        } else {
            d.grants.remove(parts[parts.length - 1]);
        }
        return OK;
    }

    /** Reads (set null), sets (true) or removes (false) the account's default terms link. */
    private static String accountTerms(HttpExchange exchange, Boolean set) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Defaults d = defaults(exchange, user);
        if (d == null) {
            return NOT_ALLOWED;
        }
        if (set == null) {
            JSONObject reply = new JSONObject().put("success", true);
            return (d.termsLink == null ? reply : reply.put("terms", new JSONObject().put("link", d.termsLink))).toString();
        }
        d.termsLink = set ? CampaignRoutes.params(exchange).getString("link") : null;
        return OK;
    }

    /** Reads or sets (the "enabled" parameter) the account's default waitlist switch. */
    private static String accountWaitlist(HttpExchange exchange, boolean set) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Defaults d = defaults(exchange, user);
        if (d == null) {
            return NOT_ALLOWED;
        }
        if (set) {
            d.waitlistOn = CampaignRoutes.params(exchange).getBoolean("enabled");
        }
        return new JSONObject().put("success", true).put("creator_waitlist_enabled", d.waitlistOn).toString();
    }
}
