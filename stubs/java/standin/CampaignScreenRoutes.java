// Stand-in for the app's campaign-screen endpoints: one campaign's details (campaign/{id}), its
// video feed (paged, pinned first) and pinning, over CampaignRoutes' campaigns and VideoRoutes' movies.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CampaignScreenRoutes {
    /**
     * While closed, the feed waits to answer: a test opens it once its screen is laid out, as a
     * device lays the screen out before the network answers.
     */
    public static volatile CountDownLatch feedGate = new CountDownLatch(0);

    private CampaignScreenRoutes() {
    }

    public static void register() {
        ApiServer.route("GET /api/campaign/{campaign_id}", CampaignRoutes.wrap(CampaignScreenRoutes::campaign));
        ApiServer.route("GET /api/campaign/{campaign_id}/videos", CampaignRoutes.wrap(CampaignScreenRoutes::videos));
        ApiServer.route("GET /api/campaign/{campaign_id}/limitations", CampaignRoutes.wrap(CampaignScreenRoutes::limitations));
        ApiServer.route("POST /api/campaign/{campaign_id}/pinned/", CampaignRoutes.wrap(e -> pin(e, true)));
        ApiServer.route("DELETE /api/campaign/{campaign_id}/pinned/{reel_id}", CampaignRoutes.wrap(e -> pin(e, false)));
    }

    /** A member's processed movie (plain title) in the campaign; returns its reel id. */
    public static String addVideo(String campaignId, String userId, String title) {
        return VideoRoutes.add(userId, campaignId, title).id;
    }

    /** The path's segment after "campaign/". */
    private static String[] segments(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.indexOf("/campaign/") + "/campaign/".length()).split("/");
    }

    /** The campaign the path names, if the session's user is one of its members. */
    private static CampaignRoutes.Campaign memberCampaign(HttpExchange exchange, String user) {
        CampaignRoutes.Campaign c = CampaignRoutes.CAMPAIGNS.get(segments(exchange)[0]);
        return c != null && c.members.contains(user) ? c : null;
    }

    private static String campaign(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = memberCampaign(exchange, user);
        if (c == null) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        return new JSONObject().put("success", true).put("campaign", CampaignRoutes.json(c, user)).toString();
    }

    /** The campaign's videos, pinned first, then newest first; filtered by the hint; paged. */
    private static String videos(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = memberCampaign(exchange, user);
        if (c == null) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        feedGate.await(10, TimeUnit.SECONDS);
        JSONObject p = CampaignRoutes.params(exchange);
        String hint = p.has("hint") ? CampaignRoutes.decode(p.getString("hint")) : null;
        return new JSONObject().put("success", true)
                .put("reels", VideoRoutes.page(VideoRoutes.feed(c.id, hint, null, user), p)).toString();
    }

    /**
     * What the member may still do: invite while the campaign takes more uploaders, add a movie
     * while uploads are on, and whether its video quota is reached.
     */
    private static String limitations(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = memberCampaign(exchange, user);
        if (c == null) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        return new JSONObject().put("success", true)
                .put("can_invite_creator", c.members.size() < c.maxUploaders)
                .put("limit_reached", CampaignRoutes.videoCount(c) >= c.maxVideos)
                .put("can_upload_movie", !c.uploadsDisabled).toString();
    }

    /** Pins (reel_id parameter) or unpins (path) a video; only a member with edit rights may. */
    private static String pin(HttpExchange exchange, boolean on) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = memberCampaign(exchange, user);
        if (c == null || !(c.creatorId.equals(user) || c.granted.getOrDefault(user, c.defaultGrants).contains("edit_campaign"))) {
            return "{\"success\":false,\"error\":\"Not allowed\"}";
        }
        String[] parts = segments(exchange);
        String reelId = on ? CampaignRoutes.params(exchange).optString("reel_id") : parts[parts.length - 1];
        VideoRoutes.Movie reel = VideoRoutes.MOVIES.get(reelId);
        if (reel == null || !c.id.equals(reel.campaignId)) {
            return "{\"success\":false,\"error\":\"Video not found\"}";
        }
        reel.pinned = on;
        return "{\"success\":true}";
    }
}
