// Stand-in for the API's campaign/{id}/limitations in its smallest form (what the add-video and
// share-in checks read), until the campaign stand-ins serve it: a member may invite while the
// campaign takes more uploaders and may add a movie; no video quota is kept here.
// The pipeline tests register it (register()); it is not among ApiServer's own routes.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

public final class UploadLimitsRoute {
    private UploadLimitsRoute() {
    }

    public static void register() {
        ApiServer.route("GET /api/campaign/{campaign_id}/limitations", CampaignRoutes.wrap(UploadLimitsRoute::limitations));
    }

    private static String limitations(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = CampaignRoutes.CAMPAIGNS.get(exchange.getRequestURI().getPath().split("/")[3]);
        if (c == null || !c.members.contains(user)) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        return new JSONObject().put("success", true).put("can_invite_creator", c.members.size() < c.maxUploaders)
                .put("limit_reached", false).put("can_upload_movie", true).toString();
    }
}
