// Stand-in for the app's campaign and folder endpoints (the main tabs' lists and the list's
// actions): campaigns and their members, the "favourite" and "recent" folders, kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CampaignRoutes {
    /** A campaign: title and description are kept encoded, as the app sends and reads them. */
    public static final class Campaign {
        public final String id;
        public final String creatorId;
        public String title;
        public String description;
        public final Set<String> members = ConcurrentHashMap.newKeySet();
        /** The campaign's uploaded image (CreateJoinRoutes), or null. */
        public volatile byte[] image;
        /** Users invited to join, and the invite (creators) and upload-only codes once made. */
        public final Set<String> invited = ConcurrentHashMap.newKeySet();
        public volatile String inviteCode;
        public volatile String liteCode;
        /** What each member may do (permission names); the creator may do everything. */
        public final Map<String, Set<String>> granted = new ConcurrentHashMap<>();
        /** Users waiting to join, and how many members the campaign takes. */
        public final Set<String> waitlist = ConcurrentHashMap.newKeySet();
        public volatile int maxUploaders = Integer.MAX_VALUE;
        /** Whether joining by code puts users on the waitlist, and the campaign's terms page (or null). */
        public volatile boolean waitlistOn;
        public volatile String termsLink;
        /** The permissions (their JSON names) members other than the creator hold. */
        public final Set<String> defaultGrants = ConcurrentHashMap.newKeySet();
        /** Whether uploads to the campaign are off, and how many movies it takes (its video quota). */
        public volatile boolean uploadsDisabled;
        public volatile int maxVideos = Integer.MAX_VALUE;

        Campaign(String id, String creatorId, String title, String description) {
            this.id = id;
            this.creatorId = creatorId;
            this.title = title;
            this.description = description;
            members.add(creatorId);
        }
    }

    /** Campaigns by id, in creation order. */
    public static final Map<String, Campaign> CAMPAIGNS = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    /** Folders: user id to folder name ("favourite", "recent") to campaign ids, newest last. */
    public static final Map<String, Map<String, List<String>>> FOLDERS = new ConcurrentHashMap<>();

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final int RECENT_MAX = 4;

    private CampaignRoutes() {
    }

    /** A route body that may throw org.json's checked exception. */
    interface Body {
        String handle(HttpExchange exchange) throws Exception;
    }

    static ApiServer.Handler wrap(Body body) {
        return exchange -> {
            try {
                return body.handle(exchange);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        };
    }

    public static void register() {
        ApiServer.route("GET /api/campaign/user", wrap(CampaignRoutes::userCampaigns));
        for (String folder : new String[] {"favourite", "recent"}) {
            ApiServer.route("GET /api/folder/" + folder, wrap(e -> folderCampaigns(e, folder)));
            ApiServer.route("POST /api/folder/" + folder, wrap(e -> addToFolder(e, folder)));
            ApiServer.route("DELETE /api/folder/" + folder, wrap(e -> removeFromFolder(e, folder)));
        }
        SummaryRoutes.register();
    }

    /** Creates a campaign owned by the user (plain title and description) with its routes. */
    public static Campaign create(String creatorId, String title, String description) {
        Campaign c = new Campaign("c" + NEXT_ID.getAndIncrement(), creatorId, encode(title), encode(description));
        CAMPAIGNS.put(c.id, c);
        ApiServer.route("DELETE /api/campaign/" + c.id, wrap(e -> delete(e, c.id)));
        ApiServer.route("POST /api/campaign/" + c.id + "/copy", wrap(e -> copy(e, c.id)));
        addMember(c, creatorId);
        return c;
    }

    /** Adds a member (uploader) to the campaign, with the route that removes them. */
    public static void addMember(Campaign c, String userId) {
        c.members.add(userId);
        ApiServer.route("DELETE /api/campaign/" + c.id + "/uploaders/" + userId, wrap(e -> removeMember(e, c.id, userId)));
    }

    public static String encode(String text) {
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String decode(String text) {
        return new String(Base64.getUrlDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }

    /** The request's "json" parameter: the query's for GET and DELETE, the form's for POST. */
    static JSONObject params(HttpExchange exchange) throws Exception {
        String raw = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && "json".equals(pair.substring(0, eq))) {
                    return new JSONObject(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return new JSONObject();
    }

    static JSONObject json(Campaign c, String userId) throws Exception {
        JSONObject creator = new JSONObject().put("users_id", c.creatorId);
        AuthRoutes.Account name = AuthRoutes.account(c.creatorId);
        if (name != null) {
            creator.put("first_name", name.firstName).put("last_name", name.lastName);
        }
        return new JSONObject()
                .put("campaign_id", c.id)
                .put("creator", creator)
                .put("title", c.title)
                .put("description", c.description)
                .put("no_of_uploaders", c.members.size())
                .put("uploads_disabled", c.uploadsDisabled)
                .put("waitlist_settings", new JSONObject().put("creator_waitlist_enabled", c.waitlistOn))
                .put("permissions", permissions(c, userId))
                .put("default_permissions", grants(c.defaultGrants))
                .put("isFavourite", folder(userId, "favourite").contains(c.id))
                .put("terms", c.termsLink == null ? null : new JSONObject().put("link", c.termsLink));
    }

    /** How many movies the campaign holds. */
    public static int videoCount(Campaign c) {
        int n = 0;
        for (VideoRoutes.Movie m : new ArrayList<>(VideoRoutes.MOVIES.values())) {
            if (c.id.equals(m.campaignId)) {
                n++;
            }
        }
        return n;
    }

    /** The app's permission names. */
    public static final String[] PERMISSIONS = {"download_highlights", "edit_campaign", "message_campaign",
            "get_invite_code", "remove_video_from_campaign", "remove_user_from_campaign", "delete_campaign",
            "campaign_enquiry", "edit_user_permissions"};

    /** The member's permissions: all for the creator, else those granted to them or by default. */
    public static JSONArray permissions(Campaign c, String userId) throws Exception {
        return c.creatorId.equals(userId) ? grants(Set.of(PERMISSIONS))
                : grants(c.granted.getOrDefault(userId, c.defaultGrants));
    }

    /** Every permission, each on when among the grants. */
    static JSONArray grants(Set<String> grants) throws Exception {
        JSONArray list = new JSONArray();
        for (String name : PERMISSIONS) {
            list.put(new JSONObject().put("type", name).put("visible", true).put("enabled", grants.contains(name)));
        }
        return list;
    }

    public static List<String> folder(String userId, String name) {
        return FOLDERS.computeIfAbsent(userId, u -> new ConcurrentHashMap<>())
                .computeIfAbsent(name, n -> new CopyOnWriteArrayList<>());
    }

    /** The campaigns the user is a member of, in creation order. */
    public static List<Campaign> of(String userId) {
        List<Campaign> mine = new ArrayList<>();
        synchronized (CAMPAIGNS) {
            for (Campaign c : CAMPAIGNS.values()) {
                if (c.members.contains(userId)) {
                    mine.add(c);
                }
            }
        }
        return mine;
    }

    /** The user's campaigns, newest first, filtered by the hint (encoded title part), paged. */
    private static String userCampaigns(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONObject p = params(exchange);
        String hint = p.has("hint") ? decode(p.getString("hint")).toLowerCase() : null;
        List<Campaign> mine = new ArrayList<>();
        for (Campaign c : of(user)) {
            if (hint == null || decode(c.title).toLowerCase().contains(hint)) {
                mine.add(0, c);
            }
        }
        int start = p.optInt("start_index", 0);
        int max = p.optInt("max_results", 20);
        JSONArray list = new JSONArray();
        for (int i = start; i < Math.min(mine.size(), start + max); i++) {
            list.put(json(mine.get(i), user));
        }
        return new JSONObject().put("success", true).put("campaigns", list).put("startIndex", start).toString();
    }

    /** A folder's campaigns, newest first, paged. */
    private static String folderCampaigns(HttpExchange exchange, String name) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONObject p = params(exchange);
        List<String> ids = new ArrayList<>(folder(user, name));
        java.util.Collections.reverse(ids);
        int start = p.optInt("start_index", 0);
        int max = p.optInt("max_results", 20);
        JSONArray items = new JSONArray();
        for (int i = start; i < Math.min(ids.size(), start + max); i++) {
            Campaign c = CAMPAIGNS.get(ids.get(i));
            if (c != null && c.members.contains(user)) {
                items.put(new JSONObject().put("campaign", json(c, user)));
            }
        }
        return new JSONObject().put("success", true).put("items", items).toString();
    }

    private static String addToFolder(HttpExchange exchange, String name) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String id = params(exchange).optString("campaign_id");
        Campaign c = CAMPAIGNS.get(id);
        if (c == null || !c.members.contains(user)) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        List<String> ids = folder(user, name);
        ids.remove(id);
        ids.add(id);
        if ("recent".equals(name) && ids.size() > RECENT_MAX) {
            ids.remove(0);
        }
        return "{\"success\":true}";
    }

    private static String removeFromFolder(HttpExchange exchange, String name) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String id = params(exchange).optString("campaign_id");
        if (!folder(user, name).remove(id)) {
            return "{\"success\":false,\"error\":\"Campaign not in folder\"}";
        }
        return "{\"success\":true}";
    }

    /** A member copies the campaign under the given (encoded) title; the copy is theirs. */
    private static String copy(HttpExchange exchange, String id) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Campaign c = CAMPAIGNS.get(id);
        if (c == null || !c.members.contains(user)) {
            return "{\"success\":false,\"error\":\"Campaign not found\"}";
        }
        JSONObject p = params(exchange);
        Campaign copy = create(user, "", "");
        copy.title = p.optString("title", c.title);
        copy.description = c.description;
        return new JSONObject().put("success", true).put("campaign", json(copy, user)).toString();
    }

    /** A member who may remove users removes a member, or a member leaves; the creator cannot leave. */
    private static String removeMember(HttpExchange exchange, String id, String member) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Campaign c = CAMPAIGNS.get(id);
        if (c == null || member.equals(c.creatorId) || !(user.equals(member) || MemberRoutes.may(c, user, "remove_user_from_campaign"))
                || !c.members.remove(member)) {
            return "{\"success\":false,\"error\":\"Not allowed\"}";
        }
        c.granted.remove(member);
        Map<String, List<String>> folders = FOLDERS.get(member);
        if (folders != null) {
            for (List<String> ids : folders.values()) {
                ids.remove(id);
            }
        }
        return "{\"success\":true}";
    }

    /** Only the creator deletes a campaign; it leaves every folder. */
    private static String delete(HttpExchange exchange, String id) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Campaign c = CAMPAIGNS.get(id);
        if (c == null || !c.creatorId.equals(user)) {
            return "{\"success\":false,\"error\":\"Not allowed\"}";
        }
        CAMPAIGNS.remove(id);
        for (Map<String, List<String>> folders : FOLDERS.values()) {
            for (List<String> ids : folders.values()) {
                ids.remove(id);
            }
        }
        return "{\"success\":true}";
    }
}
