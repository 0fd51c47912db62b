// Stand-in for the app's campaign-screen endpoints: one campaign's details (campaign/{id}), its
// video feed (paged, pinned first; with VideoRoutes' movies of the campaign) and pinning, over CampaignRoutes' campaigns and the videos
// kept here in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CampaignScreenRoutes {
    /** A campaign's videos (reels as the API sends them), by campaign id, in upload order. */
    public static final Map<String, List<JSONObject>> VIDEOS = new ConcurrentHashMap<>();

    private static final AtomicInteger NEXT_REEL = new AtomicInteger(1);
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
        ApiServer.route("POST /api/campaign/{campaign_id}/pinned/", CampaignRoutes.wrap(e -> pin(e, true)));
        ApiServer.route("DELETE /api/campaign/{campaign_id}/pinned/{reel_id}", CampaignRoutes.wrap(e -> pin(e, false)));
    }

    /** A member's processed movie (plain title) in the campaign; returns its reel id. */
    public static String addVideo(String campaignId, String userId, String title) throws Exception {
        String reelId = "r" + NEXT_REEL.getAndIncrement();
        JSONObject reel = new JSONObject()
                .put("reelId", reelId)
                .put("usersid", userId)
                .put("title", CampaignRoutes.encode(title))
                .put("campaign_id", campaignId)
                .put("timestamp", System.currentTimeMillis())
                .put("pinned", false)
                .put("reelVideo", new JSONObject().put("videoId", "v-" + reelId).put("processing_status", "processed"));
        AuthRoutes.Account account = AuthRoutes.account(userId);
        if (account != null) {
            reel.put("user_info", new JSONObject().put("firstName", account.firstName).put("lastName", account.lastName));
        }
        VIDEOS.computeIfAbsent(campaignId, id -> new CopyOnWriteArrayList<>()).add(reel);
        return reelId;
    }

    public static JSONObject video(String campaignId, String reelId) {
        for (JSONObject reel : VIDEOS.getOrDefault(campaignId, List.of())) {
            if (reelId.equals(reel.optString("reelId"))) {
                return reel;
            }
        }
        return null;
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
        String hint = p.has("hint") ? CampaignRoutes.decode(p.getString("hint")).toLowerCase() : null;
        List<JSONObject> pinned = new ArrayList<>();
        List<JSONObject> rest = new ArrayList<>();
        for (JSONObject reel : VIDEOS.getOrDefault(c.id, List.of())) {
            if (hint == null || CampaignRoutes.decode(reel.getString("title")).toLowerCase().contains(hint)) {
                (reel.optBoolean("pinned") ? pinned : rest).add(0, reel);
            }
        }
        for (VideoRoutes.Movie m : new ArrayList<>(VideoRoutes.MOVIES.values())) {
            if (c.id.equals(m.campaignId) && (hint == null || CampaignRoutes.decode(m.title).toLowerCase().contains(hint))) {
                rest.add(0, VideoRoutes.json(m, user));
            }
        }
        pinned.addAll(rest);
        int start = p.optInt("startIndex", 0);
        int max = p.optInt("maxResults", 20);
        JSONArray reels = new JSONArray();
        for (int i = start; i < Math.min(pinned.size(), start + max); i++) {
            reels.put(pinned.get(i));
        }
        return new JSONObject().put("success", true).put("reels", reels).toString();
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
        JSONObject reel = video(c.id, reelId);
        if (reel == null) {
            return "{\"success\":false,\"error\":\"Video not found\"}";
        }
        reel.put("pinned", on);
        return "{\"success\":true}";
    }
}
