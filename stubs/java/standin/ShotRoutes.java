// Stand-in for the app's campaign-shot endpoints: a campaign's shots (list, add, edit its
// description, move to another place, remove) and a shot's videos (the campaign's movies whose
// title holds its tag, from VideoRoutes), in memory over CampaignRoutes' campaigns.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShotRoutes {
    private ShotRoutes() {
    }

    /** A shot: the id the server gives, the user's tag, its description (URL-safe Base64). */
    public static final class Shot {
        public final String id;
        public final String userTag;
        public volatile String description;

        Shot(String id, String userTag, String description) {
            this.id = id;
            this.userTag = userTag;
            this.description = description;
        }
    }

    /** Each campaign's shots, in their order. */
    public static final Map<String, List<Shot>> SHOTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    static void register() {
        ApiServer.route("GET /api/campaign/{campaign_id}/shots/", CampaignRoutes.wrap(ShotRoutes::list));
        ApiServer.route("POST /api/campaign/{campaign_id}/shots/", CampaignRoutes.wrap(ShotRoutes::add));
        ApiServer.route("GET /api/campaign/{campaign_id}/shots/{shot_id}/videos/", CampaignRoutes.wrap(ShotRoutes::videos));
        ApiServer.route("POST /api/campaign/{campaign_id}/shots/{shot_id}/", CampaignRoutes.wrap(ShotRoutes::update));
        ApiServer.route("DELETE /api/campaign/{campaign_id}/shots/{shot_id}/", CampaignRoutes.wrap(ShotRoutes::remove));
    }

    /** The campaign's shots (made on first use). */
    public static List<Shot> of(String campaignId) {
        return SHOTS.computeIfAbsent(campaignId, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** Adds a shot (plain description) to the campaign, as a test's own setup. */
    public static Shot add(String campaignId, String userTag, String description) {
        Shot s = new Shot("s" + NEXT_ID.getAndIncrement(), userTag, CampaignRoutes.encode(description));
        of(campaignId).add(s);
        return s;
    }

    /** The shot's plain description. */
    public static String description(Shot s) {
        return CampaignRoutes.decode(s.description);
    }

    private static String[] parts(HttpExchange exchange) {
        return exchange.getRequestURI().getPath().split("/");
    }

    /** The campaign named by the path, if the caller is a member; else null. */
    private static CampaignRoutes.Campaign campaign(HttpExchange exchange, String user) {
        CampaignRoutes.Campaign c = CampaignRoutes.CAMPAIGNS.get(parts(exchange)[3]);
        return c != null && c.members.contains(user) ? c : null;
    }

    private static Shot shot(List<Shot> shots, String id) {
        synchronized (shots) {
            for (Shot s : shots) {
                if (s.id.equals(id)) {
                    return s;
                }
            }
        }
        return null;
    }

    private static String fail(String error) throws Exception {
        return new JSONObject().put("success", false).put("error", error).toString();
    }

    private static String list(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null) {
            return fail("Campaign not found");
        }
        JSONArray shots = new JSONArray();
        List<Shot> all = of(c.id);
        synchronized (all) {
            for (Shot s : all) {
                shots.put(new JSONObject().put("shot_id", s.id).put("user_tag", s.userTag)
                        .put("description", s.description).put("no_of_videos", VideoRoutes.feed(c.id, null, tag(s.userTag), user).size()));
            }
        }
        return new JSONObject().put("success", true).put("shots", shots).toString();
    }

    /** The "#tag" a movie's title holds to belong to the shot of this user tag. */
    private static String tag(String userTag) {
        return userTag.startsWith("#") ? userTag : "#" + userTag;
    }

    /**
     * A shot's videos (the path names the shot by id or user tag): the campaign's movies whose
     * title holds its tag, pinned first, then newest first; filtered by the hint; paged.
     */
    private static String videos(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null) {
            return fail("Campaign not found");
        }
        String named = parts(exchange)[5];
        String userTag = named;
        synchronized (of(c.id)) {
            for (Shot s : of(c.id)) {
                if (s.id.equals(named) || s.userTag.equals(named)) {
                    userTag = s.userTag;
                }
            }
        }
        JSONObject p = CampaignRoutes.params(exchange);
        String hint = p.has("hint") ? CampaignRoutes.decode(p.getString("hint")) : null;
        return new JSONObject().put("success", true)
                .put("reels", VideoRoutes.page(VideoRoutes.feed(c.id, hint, tag(userTag), user), p)).toString();
    }

    private static String add(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null) {
            return fail("Campaign not found");
        }
        JSONObject p = CampaignRoutes.params(exchange);
        String tag = p.optString("user_tag", "");
        List<Shot> all = of(c.id);
        synchronized (all) {
            for (Shot s : all) {
                if (s.userTag.equals(tag)) {
                    return fail("Shot already exists");
                }
            }
            Shot s = new Shot("s" + NEXT_ID.getAndIncrement(), tag, p.optString("description", ""));
            all.add(s);
            return new JSONObject().put("success", true).put("shot_id", s.id).toString();
        }
    }

    /** Changes the description, or moves the shot to the given place ("order"). */
    private static String update(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null) {
            return fail("Campaign not found");
        }
        JSONObject p = CampaignRoutes.params(exchange);
        List<Shot> all = of(c.id);
        synchronized (all) {
            Shot s = shot(all, parts(exchange)[5]);
            if (s == null) {
                return fail("Shot not found");
            }
            if (p.has("description")) {
                s.description = p.getString("description");
            }
            if (p.has("order")) {
                all.remove(s);
                all.add(Math.max(0, Math.min(p.getInt("order"), all.size())), s);
            }
        }
        return new JSONObject().put("success", true).toString();
    }

    private static String remove(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        CampaignRoutes.Campaign c = campaign(exchange, user);
        if (c == null) {
            return fail("Campaign not found");
        }
        List<Shot> all = of(c.id);
        synchronized (all) {
            Shot s = shot(all, parts(exchange)[5]);
            if (s == null) {
                return fail("Shot not found");
            }
            all.remove(s);
        }
        return new JSONObject().put("success", true).toString();
    }
}
