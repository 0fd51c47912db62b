// Stand-in for the app's suggested-campaign endpoints: the campaigns offered as templates
// (campaign/suggested/) and copying one into a new campaign of the user's own, with its shots
// (refused past the user's campaign quota), over CampaignRoutes' campaigns, in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SuggestedRoutes {
    /** The suggested campaigns (campaign id to the suggestion's plain text), in the order offered. */
    public static final Map<String, String> SUGGESTED = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());

    private SuggestedRoutes() {
    }

    static void register() {
        ApiServer.route("GET /api/campaign/suggested/", CampaignRoutes.wrap(SuggestedRoutes::list));
        ApiServer.route("POST /api/campaign/suggested/{campaign_id}/copy/", CampaignRoutes.wrap(SuggestedRoutes::copy));
    }

    /** Offers a template campaign made by the curator (plain title and description) with its suggestion. */
    public static CampaignRoutes.Campaign add(String curatorId, String title, String description, String suggestion) {
        CampaignRoutes.Campaign c = CampaignRoutes.create(curatorId, title, description);
        SUGGESTED.put(c.id, suggestion);
        return c;
    }

    private static String list(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONArray campaigns = new JSONArray();
        synchronized (SUGGESTED) {
            for (Map.Entry<String, String> s : SUGGESTED.entrySet()) {
                CampaignRoutes.Campaign c = CampaignRoutes.CAMPAIGNS.get(s.getKey());
                if (c != null) {
                    campaigns.put(CampaignRoutes.json(c, user).put("suggested", new JSONObject().put("description", s.getValue())));
                }
            }
        }
        return new JSONObject().put("success", true).put("campaigns", campaigns).toString();
    }

    /** A new campaign of the user's with the suggestion's title, description and shots. */
    private static String copy(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String[] parts = exchange.getRequestURI().getPath().split("/");
        CampaignRoutes.Campaign template = CampaignRoutes.CAMPAIGNS.get(parts[4]);
        if (template == null || !SUGGESTED.containsKey(template.id)) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        Integer max = CreateJoinRoutes.MAX_CAMPAIGNS.get(user);
        if (max != null && CreateJoinRoutes.created(user) >= max) {
            return "{\"success\":false,\"error\":\"Max campaigns reached\"}";
        }
        CampaignRoutes.Campaign copy = CampaignRoutes.create(user, "", "");
        copy.title = template.title;
        copy.description = template.description;
        for (ShotRoutes.Shot s : new java.util.ArrayList<>(ShotRoutes.of(template.id))) {
            ShotRoutes.add(copy.id, s.userTag, ShotRoutes.description(s));
        }
        return new JSONObject().put("success", true).put("campaign", CampaignRoutes.json(copy, user)).toString();
    }
}
