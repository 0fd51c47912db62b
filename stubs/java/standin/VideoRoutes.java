// Stand-in for the app's movie (reel) endpoints (comments, likes, the feed card's actions): a movie's comments and likes (list,
// add, like and unlike), flagging, renaming, deleting and removing it from its campaign, kept in
// memory. Its movies are the one movie store: the campaign feed, a shot's feed, pinning and
// insert_movie all read and add them here. Campaigns themselves stay in CampaignRoutes.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class VideoRoutes {
    /** One comment on a movie; the message is kept encoded, as the app sends and reads it. */
    public static final class Comment {
        public final String id;
        public final String usersId;
        public final String message;
        public final String date;

        public Comment(String id, String usersId, String message, String date) {
            this.id = id;
            this.usersId = usersId;
            this.message = message;
            this.date = date;
        }
    }

    /**
     * A movie (reel) in a campaign; its title is kept encoded. One inserted by insert_movie keeps
     * its request and is processed once the server has made it.
     */
    public static final class Movie {
        public final String id;
        public final String videoId;
        public final String usersId;
        public final long timestamp = System.currentTimeMillis() / 1000;
        public final JSONObject request;
        public volatile String campaignId;
        public volatile String title;
        public volatile boolean pinned;
        public volatile boolean processed = true;
        public final List<Comment> comments = new CopyOnWriteArrayList<>();
        public final Set<String> likes = ConcurrentHashMap.newKeySet();
        public final Set<String> flags = ConcurrentHashMap.newKeySet();

        Movie(String id, String videoId, String usersId, String campaignId, String title, JSONObject request) {
            this.id = id;
            this.videoId = videoId;
            this.usersId = usersId;
            this.campaignId = campaignId;
            this.title = title;
            this.request = request;
        }
    }

    /** Movies by id, in creation order. */
    public static final Map<String, Movie> MOVIES = java.util.Collections.synchronizedMap(new LinkedHashMap<>());

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final AtomicInteger NEXT_COMMENT = new AtomicInteger(1);

    private VideoRoutes() {
    }

    static void register() {
        ApiServer.route("POST /api/get_reel_comments", CampaignRoutes.wrap(VideoRoutes::comments));
        ApiServer.route("POST /api/add_reel_comment", CampaignRoutes.wrap(VideoRoutes::addComment));
        ApiServer.route("GET /api/get_reel_likes", CampaignRoutes.wrap(VideoRoutes::likes));
        ApiServer.route("POST /api/like_reel", CampaignRoutes.wrap(e -> like(e, true)));
        ApiServer.route("POST /api/unlike_reel", CampaignRoutes.wrap(e -> like(e, false)));
        ApiServer.route("POST /api/flag_content", CampaignRoutes.wrap(VideoRoutes::flag));
        ApiServer.route("POST /api/edit_reel", CampaignRoutes.wrap(VideoRoutes::rename));
        ApiServer.route("POST /api/delete_trick", CampaignRoutes.wrap(VideoRoutes::delete));
        ApiServer.route("DELETE /api/campaign/{campaign_id}/videos/{reel_id}", CampaignRoutes.wrap(VideoRoutes::remove));
    }

    /** Adds a processed movie by the user to the campaign (plain title). */
    public static Movie add(String usersId, String campaignId, String title) {
        return add(usersId, campaignId, CampaignRoutes.encode(title), null, null);
    }

    /** Adds a movie (encoded title; its stored video, else one named by its id) with its insert request. */
    static Movie add(String usersId, String campaignId, String title, String videoId, JSONObject request) {
        int n = NEXT_ID.getAndIncrement();
        Movie m = new Movie("r" + n, videoId != null ? videoId : "v" + n, usersId, campaignId, title, request);
        MOVIES.put(m.id, m);
        return m;
    }

    /**
     * A campaign's movies as the feed sends them for the user, pinned first, then newest first;
     * only those whose title holds the hint (plain, any case) or the tag (a whole "#word"), when given.
     */
    static List<JSONObject> feed(String campaignId, String hint, String tag, String user) throws Exception {
        List<JSONObject> pinned = new ArrayList<>();
        List<JSONObject> rest = new ArrayList<>();
        for (Movie m : new ArrayList<>(MOVIES.values())) {
            String title = CampaignRoutes.decode(m.title);
            if (campaignId.equals(m.campaignId) && (hint == null || title.toLowerCase().contains(hint.toLowerCase()))
                    && (tag == null || java.util.regex.Pattern.compile("(?<=(\\W|^))" + java.util.regex.Pattern.quote(tag)
                            + "(?=(\\W|$))").matcher(title).find())) {
                (m.pinned ? pinned : rest).add(0, json(m, user));
            }
        }
        pinned.addAll(rest);
        return pinned;
    }

    /** The page of the list the request asks for (startIndex, maxResults). */
    static JSONArray page(List<JSONObject> all, JSONObject p) {
        int start = p.optInt("startIndex", 0);
        JSONArray list = new JSONArray();
        for (int i = start; i < Math.min(all.size(), start + p.optInt("maxResults", 20)); i++) {
            list.put(all.get(i));
        }
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static JSONObject userInfo(String usersId) throws Exception {
        JSONObject info = new JSONObject();
        AuthRoutes.Account a = AuthRoutes.account(usersId);
        if (a != null) {
            info.put("firstName", a.firstName).put("lastName", a.lastName);
        }
        return info;
    }

    /** The movie as the feed sends it (EditItem's server shape) for the user. */
    public static JSONObject json(Movie m, String userId) throws Exception {
        JSONObject video = new JSONObject().put("videoId", m.videoId).put("storage_type", "avs").put("processed", m.processed);
        StorageRoutes.Video stored = StorageRoutes.VIDEOS.get(m.videoId);
        if (stored != null && stored.bytes != null) {
            video.put("file_size", stored.bytes.length).put("duration", stored.seconds());
        }
        return new JSONObject()
                .put("reelId", m.id)
                .put("usersid", m.usersId)
                .put("user_info", userInfo(m.usersId))
                .put("title", m.title)
                .put("timestamp", m.timestamp)
                .put("noOfComments", m.comments.size())
                .put("noOfLikes", m.likes.size())
                .put("iLikeReel", m.likes.contains(userId))
                .put("campaign_id", m.campaignId)
                .put("pinned", m.pinned)
                .put("reelVideo", video);
    }

    /** The user's movie of the request (its "reelId"), or null when the session or movie is unknown. */
    private static Movie movie(JSONObject p) {
        return MOVIES.get(p.optString("reelId"));
    }

    private static String notFound() {
        return "{\"success\":false,\"error\":\"Movie not found\"}";
    }

    /** A movie's comments, newest first, paged. */
    private static String comments(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONObject p = CampaignRoutes.params(exchange);
        Movie m = movie(p);
        if (m == null) {
            return notFound();
        }
        List<Comment> all = new ArrayList<>(m.comments);
        java.util.Collections.reverse(all);
        int start = p.optInt("startIndex", 0);
        int max = p.optInt("maxResults", 20);
        JSONArray list = new JSONArray();
        for (int i = start; i < Math.min(all.size(), start + max); i++) {
            Comment c = all.get(i);
            list.put(new JSONObject().put("commentId", c.id).put("usersid", c.usersId)
                    .put("user_info", userInfo(c.usersId)).put("message", c.message).put("date", c.date));
        }
        return new JSONObject().put("success", true).put("comments", list).put("startIndex", start).toString();
    }

    /** Adds the user's comment (encoded message, at most 255 characters plain) to a movie. */
    private static String addComment(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONObject p = CampaignRoutes.params(exchange);
        Movie m = movie(p);
        if (m == null) {
            return notFound();
        }
        String message = p.optString("message");
        if (CampaignRoutes.decode(message).length() > 255) {
            return "{\"success\":false,\"error\":\"Message too long\"}";
        }
        m.comments.add(new Comment("m" + NEXT_COMMENT.getAndIncrement(), user, message, now()));
        return "{\"success\":true}";
    }

    /** The users who like a movie, paged. */
    private static String likes(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONObject p = CampaignRoutes.params(exchange);
        Movie m = movie(p);
        if (m == null) {
            return notFound();
        }
        List<String> all = new ArrayList<>(m.likes);
        int start = p.optInt("startIndex", 0);
        int max = p.optInt("maxResults", 20);
        JSONArray list = new JSONArray();
        for (int i = start; i < Math.min(all.size(), start + max); i++) {
            list.put(new JSONObject().put("user_info", userInfo(all.get(i)).put("usersid", all.get(i))));
        }
        return new JSONObject().put("success", true).put("likes", list).toString();
    }

    /** The user likes or no longer likes a movie. */
    private static String like(HttpExchange exchange, boolean on) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Movie m = movie(CampaignRoutes.params(exchange));
        if (m == null) {
            return notFound();
        }
        if (on ? !m.likes.add(user) : !m.likes.remove(user)) {
            return "{\"success\":false,\"error\":\"" + (on ? "Already liked" : "Not liked") + "\"}";
        }
        return "{\"success\":true}";
    }

    /** The user flags a movie as inappropriate. */
    private static String flag(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Movie m = movie(CampaignRoutes.params(exchange));
        if (m == null) {
            return notFound();
        }
        m.flags.add(user);
        return "{\"success\":true}";
    }

    /** The movie's owner gives it a new (encoded) title. */
    private static String rename(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONObject p = CampaignRoutes.params(exchange);
        Movie m = movie(p);
        if (m == null || !m.usersId.equals(user)) {
            return notFound();
        }
        m.title = p.optString("title");
        return "{\"success\":true}";
    }

    /** The movie's owner deletes it. */
    private static String delete(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Movie m = movie(CampaignRoutes.params(exchange));
        if (m == null || !m.usersId.equals(user)) {
            return notFound();
        }
        MOVIES.remove(m.id);
        return "{\"success\":true}";
    }

    /** A member with edit rights (or the movie's owner) takes a movie out of the campaign. */
    private static String remove(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Movie m = MOVIES.get(parts[parts.length - 1]);
        CampaignRoutes.Campaign c = CampaignRoutes.CAMPAIGNS.get(parts[parts.length - 3]);
        if (m == null || c == null || !c.id.equals(m.campaignId)) {
            return notFound();
        }
        if (!(m.usersId.equals(user) || c.creatorId.equals(user)
                || c.granted.getOrDefault(user, c.defaultGrants).contains("remove_video_from_campaign"))) {
            return "{\"success\":false,\"error\":\"Not allowed\"}";
        }
        m.campaignId = null;
        return "{\"success\":true}";
    }
}
