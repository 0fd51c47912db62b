// Stand-in for the storage's file downloads and the API's movie endpoints beyond one campaign's
// feed (player, adding to a campaign, download, profile, selection, showcase): a stored video's bytes (/v/{id}/file), one movie with its highlights
// (get_reel), copying a movie (reel/copy), adding one to a campaign (campaign/{id}/videos/{reel_id}),
// a user's movies (get_user_reels) and showcase links (presentation/), in memory over VideoRoutes'
// movies and StorageRoutes' videos.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ReelRoutes {
    /** A movie's highlights: reel id to the stored video ids of its clips, in order. */
    public static final Map<String, List<String>> HIGHLIGHTS = new ConcurrentHashMap<>();
    /** Campaigns whose uploads are off, and how many movies a campaign takes (none: no limit). */
    public static final Set<String> UPLOADS_OFF = ConcurrentHashMap.newKeySet();
    public static final Map<String, Integer> MAX_VIDEOS = new ConcurrentHashMap<>();
    /** How often each movie (reel id) was watched. */
    public static final Map<String, Integer> VIEWS = new ConcurrentHashMap<>();
    /** Showcase links made: presentation id to the request the app sent. */
    public static final Map<String, JSONObject> PRESENTATIONS = new ConcurrentHashMap<>();

    private ReelRoutes() {
    }

    static void register() {
        ApiServer.route("GET /v/{id}/file", CampaignRoutes.wrap(ReelRoutes::file));
        ApiServer.route("GET /api/get_reel", CampaignRoutes.wrap(ReelRoutes::reel));
        ApiServer.route("POST /api/reel/copy", CampaignRoutes.wrap(ReelRoutes::copy));
        ApiServer.route("POST /api/campaign/{campaign_id}/videos/{reel_id}", CampaignRoutes.wrap(ReelRoutes::addToCampaign));
        ApiServer.route("GET /api/get_user_reels", CampaignRoutes.wrap(ReelRoutes::userReels));
        ApiServer.route("POST /api/presentation/", CampaignRoutes.wrap(ReelRoutes::presentation));
        ApiServer.route("POST /api/watch", CampaignRoutes.wrap(ReelRoutes::watch));
    }

    /** Stores a finished video file (as a committed upload) and returns its video id. */
    public static String store(byte[] bytes, String filename) {
        String id = "vid-" + UUID.randomUUID();
        StorageRoutes.Video v = new StorageRoutes.Video(id, filename, "video/mp4", "sauce");
        v.bytes = bytes;
        StorageRoutes.VIDEOS.put(id, v);
        return id;
    }

    /** A processed movie by the user in the campaign (or none), its file and highlights stored. */
    public static VideoRoutes.Movie movie(String usersId, String campaignId, String title, byte[] file, byte[]... highlights) {
        VideoRoutes.Movie m = VideoRoutes.add(usersId, campaignId, CampaignRoutes.encode(title), store(file, "movie.mp4"), null);
        List<String> clips = new ArrayList<>();
        for (byte[] h : highlights) {
            clips.add(store(h, "clip.mp4"));
        }
        HIGHLIGHTS.put(m.id, clips);
        return m;
    }

    /** The "json" parameter, from the query or the form. */
    private static JSONObject params(HttpExchange exchange) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("json=")) {
                    return new JSONObject(URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8));
                }
            }
        }
        return CampaignRoutes.params(exchange);
    }

    private static String error(String message) throws Exception {
        return new JSONObject().put("success", false).put("error", message).toString();
    }

    /** Answers a stored video's bytes; returns null as the exchange is answered here. */
    private static String file(HttpExchange exchange) throws Exception {
        StorageRoutes.Video v = StorageRoutes.VIDEOS.get(exchange.getRequestURI().getPath().split("/")[2]);
        if (v == null || v.bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return null;
        }
        exchange.getResponseHeaders().set("Content-Type", v.contentType);
        exchange.sendResponseHeaders(200, v.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(v.bytes);
        }
        return null;
    }

    /** The movie as the feed sends it, with its highlights as the trick list. */
    static JSONObject reelJson(VideoRoutes.Movie m, String user) throws Exception {
        JSONArray tricks = new JSONArray();
        for (String videoId : HIGHLIGHTS.getOrDefault(m.id, List.of())) {
            StorageRoutes.Video v = StorageRoutes.VIDEOS.get(videoId);
            tricks.put(new JSONObject().put("trickId", "t-" + videoId).put("usersid", m.usersId)
                    .put("user_info", VideoRoutes.userInfo(m.usersId)).put("title", m.title)
                    .put("trick_timestamp_start", 0).put("trick_timestamp_end", 0)
                    .put("noOfLikes", 0).put("views", 0).put("noOfComments", 0)
                    .put("YTfileList", new JSONObject().put(videoId, new JSONObject().put("storage_type", "avs")
                            .put("fileSize", v.bytes.length).put("duration", v.seconds()))));
        }
        return VideoRoutes.json(m, user).put("trickList", tricks).put("views", VIEWS.getOrDefault(m.id, 0));
    }

    private static String reel(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        VideoRoutes.Movie m = VideoRoutes.MOVIES.get(params(exchange).optString("reelId"));
        if (m == null) {
            return error("Reel not found");
        }
        return new JSONObject().put("success", true).put("reel", reelJson(m, user)).toString();
    }

    /** Counts a view of the movie. */
    private static String watch(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        VideoRoutes.Movie m = VideoRoutes.MOVIES.get(params(exchange).optString("reelId"));
        if (m == null) {
            return error("Reel not found");
        }
        VIEWS.merge(m.id, 1, Integer::sum);
        return "{\"success\":true}";
    }

    /** Copies a movie the user can see into a new movie of theirs, outside any campaign. */
    private static String copy(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        VideoRoutes.Movie m = VideoRoutes.MOVIES.get(params(exchange).optString("reelId"));
        if (m == null) {
            return error("Reel not found");
        }
        VideoRoutes.Movie copy = VideoRoutes.add(user, null, m.title, m.videoId, null);
        HIGHLIGHTS.put(copy.id, HIGHLIGHTS.getOrDefault(m.id, List.of()));
        return new JSONObject().put("success", true).put("reel", new JSONObject().put("reelId", copy.id)).toString();
    }

    /** A member adds their movie (not in a campaign) to the campaign, within its limits. */
    private static String addToCampaign(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String[] parts = exchange.getRequestURI().getPath().split("/");
        CampaignRoutes.Campaign c = CampaignRoutes.CAMPAIGNS.get(parts[3]);
        VideoRoutes.Movie m = VideoRoutes.MOVIES.get(parts[5]);
        if (c == null || !c.members.contains(user)) {
            return error("Campaign not found");
        }
        if (m == null || !m.usersId.equals(user) || m.campaignId != null) {
            return error("Reel not found");
        }
        if (UPLOADS_OFF.contains(c.id)) {
            return error("UploadsDisabled");
        }
        long count = new ArrayList<>(VideoRoutes.MOVIES.values()).stream().filter(v -> c.id.equals(v.campaignId)).count();
        if (count >= MAX_VIDEOS.getOrDefault(c.id, Integer.MAX_VALUE)) {
            return error("Campaign videos full");
        }
        m.campaignId = c.id;
        return "{\"success\":true}";
    }

    /** A user's movies (searchId), newest first, paged, with their campaign ids. */
    private static String userReels(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONObject p = params(exchange);
        List<VideoRoutes.Movie> all = new ArrayList<>();
        for (VideoRoutes.Movie m : new ArrayList<>(VideoRoutes.MOVIES.values())) {
            if (m.usersId.equals(p.optString("searchId"))) {
                all.add(0, m);
            }
        }
        int start = p.optInt("startIndex", 0);
        JSONArray reels = new JSONArray();
        for (int i = start; i < Math.min(all.size(), start + p.optInt("maxResults", 20)); i++) {
            reels.put(VideoRoutes.json(all.get(i), user));
        }
        return new JSONObject().put("success", true).put("reels", reels).toString();
    }

    /** A showcase link for the listed media of movies the user can see; a title is required. */
    private static String presentation(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONObject p = params(exchange);
        JSONArray media = p.optJSONArray("media");
        if (p.optString("title").isEmpty() || media == null || media.length() == 0) {
            return error("Title and media required");
        }
        for (int i = 0; i < media.length(); i++) {
            if (!VideoRoutes.MOVIES.containsKey(media.getJSONObject(i).optString("reel_id"))) {
                return error("Reel not found");
            }
        }
        String id = "p-" + UUID.randomUUID();
        PRESENTATIONS.put(id, p);
        return new JSONObject().put("success", true).put("presentation", new JSONObject().put("presentation_id", id)).toString();
    }
}
