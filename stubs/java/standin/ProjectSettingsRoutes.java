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

    /** A campaign's setting, given the campaign the path names. */
    private interface CampaignSetting {
        String handle(HttpExchange exchange, CampaignRoutes.Campaign c) throws Exception;
    }

    /** An account's default, given the caller's own defaults. */
    private interface AccountDefault {
        String handle(HttpExchange exchange, Defaults d) throws Exception;
    }

    static void register() {
        String campaign = "/api/campaign/{campaign_id}";
        ApiServer.route("POST " + campaign + "/defaultPermissions", campaign("edit_user_permissions", (e, c) -> {
            JSONObject p = CampaignRoutes.params(e);
            for (int i = 0; p.has("add_permissions") && i < p.getJSONArray("add_permissions").length(); i++) {
                c.defaultGrants.add(p.getJSONArray("add_permissions").getString(i));
            }
            for (int i = 0; p.has("remove_permissions") && i < p.getJSONArray("remove_permissions").length(); i++) {
                c.defaultGrants.remove(p.getJSONArray("remove_permissions").getString(i));
            }
            return OK;
        }));
        ApiServer.route("GET " + campaign + "/terms", campaign(null, (e, c) -> c.termsLink == null
                ? "{\"success\":false,\"error\":\"No terms set\"}" : terms(c.termsLink)));
        ApiServer.route("POST " + campaign + "/terms", campaign("edit_campaign", (e, c) -> {
            c.termsLink = CampaignRoutes.params(e).getString("link");
            return OK;
        }));
        ApiServer.route("DELETE " + campaign + "/terms", campaign("edit_campaign", (e, c) -> {
            c.termsLink = null;
            return OK;
        }));
        ApiServer.route("GET " + campaign + "/upload/disable", campaign(null, (e, c) -> uploads(c)));
        ApiServer.route("POST " + campaign + "/upload/disable", campaign("edit_campaign", (e, c) -> {
            c.uploadsDisabled = CampaignRoutes.params(e).getBoolean("disabled");
            return uploads(c);
        }));
        ApiServer.route("GET " + campaign + "/uploaders/waitlist/settings", campaign(null, (e, c) -> waitlist(c.waitlistOn)));
        ApiServer.route("POST " + campaign + "/uploaders/waitlist/settings", campaign("edit_campaign", (e, c) -> {
            c.waitlistOn = CampaignRoutes.params(e).getBoolean("enabled");
            return waitlist(c.waitlistOn);
        }));
        String account = "/api/account/{account_id}";
        ApiServer.route("GET " + account + "/projectDefaults/permissions", account((e, d) ->
                new JSONObject().put("success", true).put("permissions", CampaignRoutes.grants(d.grants)).toString()));
        ApiServer.route("POST " + account + "/projectDefaults/permissions/{type}", account((e, d) -> {
            d.grants.add(last(e));
            return OK;
        }));
        ApiServer.route("DELETE " + account + "/projectDefaults/permissions/{type}", account((e, d) -> {
            d.grants.remove(last(e));
            return OK;
        }));
        ApiServer.route("GET " + account + "/terms", account((e, d) -> d.termsLink == null ? OK : terms(d.termsLink)));
        ApiServer.route("POST " + account + "/terms", account((e, d) -> {
            d.termsLink = CampaignRoutes.params(e).getString("link");
            return OK;
        }));
        ApiServer.route("DELETE " + account + "/terms", account((e, d) -> {
            d.termsLink = null;
            return OK;
        }));
        ApiServer.route("GET " + account + "/uploaders/waitlist/settings", account((e, d) -> waitlist(d.waitlistOn)));
        ApiServer.route("POST " + account + "/uploaders/waitlist/settings", account((e, d) -> {
            d.waitlistOn = CampaignRoutes.params(e).getBoolean("enabled");
            return waitlist(d.waitlistOn);
        }));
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

    /**
     * A route on the campaign the path names: any member may read; a change (a non-null right)
     * needs a member who holds that right.
     */
    private static ApiServer.Handler campaign(String right, CampaignSetting setting) {
        return CampaignRoutes.wrap(exchange -> {
            String user = ApiServer.sessionUser(exchange);
            if (user == null) {
                return AuthRoutes.sessionError(exchange);
            }
            CampaignRoutes.Campaign c = CampaignRoutes.CAMPAIGNS.get(exchange.getRequestURI().getPath().split("/")[3]);
            if (c == null || !c.members.contains(user) || right != null && !MemberRoutes.may(c, user, right)) {
                return NOT_ALLOWED;
            }
            return setting.handle(exchange, c);
        });
    }

    /** A route on an account's defaults: only the account itself reads or changes them. */
    private static ApiServer.Handler account(AccountDefault body) {
        return CampaignRoutes.wrap(exchange -> {
            String user = ApiServer.sessionUser(exchange);
            if (user == null) {
                return AuthRoutes.sessionError(exchange);
            }
            if (!exchange.getRequestURI().getPath().split("/")[3].equals(user)) {
                return NOT_ALLOWED;
            }
            return body.handle(exchange, DEFAULTS.computeIfAbsent(user, u -> new Defaults()));
        });
    }

    private static String last(HttpExchange exchange) {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        return parts[parts.length - 1];
    }

    private static String terms(String link) throws Exception {
        return new JSONObject().put("success", true).put("terms", new JSONObject().put("link", link)).toString();
    }

    private static String uploads(CampaignRoutes.Campaign c) throws Exception {
        return new JSONObject().put("success", true).put("disabled", c.uploadsDisabled).toString();
    }

    private static String waitlist(boolean on) throws Exception {
        return new JSONObject().put("success", true).put("creator_waitlist_enabled", on).toString();
    }
}
