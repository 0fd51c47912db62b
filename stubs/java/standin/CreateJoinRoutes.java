// Stand-in for the app's endpoints that create and edit a campaign (POST campaign,
// POST campaign/{id}), the image server's campaign-picture upload (campaign/p/url and the one-off
// upload URL it hands out), the per-user campaign quota, and joining by invite code (preview,
// join, waitlist, uploader limit), over CampaignRoutes' campaigns.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CreateJoinRoutes {
    /** How many campaigns a user may create; none given means no limit. */
    public static final Map<String, Integer> MAX_CAMPAIGNS = new ConcurrentHashMap<>();
    /** One-off upload tokens handed out by campaign/p/url: token to campaign id. */
    private static final Map<String, String> UPLOADS = new ConcurrentHashMap<>();

    private CreateJoinRoutes() {
    }

    public static void register() {
        ApiServer.route("POST /api/campaign", CampaignRoutes.wrap(CreateJoinRoutes::create));
        ApiServer.route("POST /api/campaign/{campaign_id}", CampaignRoutes.wrap(CreateJoinRoutes::update));
        ApiServer.route("GET /campaign/p/url", CampaignRoutes.wrap(CreateJoinRoutes::uploadUrl));
        ApiServer.route("POST /campaign/p/upload/{token}", CampaignRoutes.wrap(CreateJoinRoutes::upload));
        ApiServer.route("GET /api/campaign/preview/{code}", CampaignRoutes.wrap(e -> join(e, false)));
        ApiServer.route("GET /api/campaign/join/{code}", CampaignRoutes.wrap(e -> join(e, true)));
    }

    /** The request's "json" parameter, from the query (these calls send it there) or the form. */
    static JSONObject params(HttpExchange exchange) throws Exception {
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

    static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static int created(String user) {
        int n = 0;
        synchronized (CampaignRoutes.CAMPAIGNS) {
            for (CampaignRoutes.Campaign c : CampaignRoutes.CAMPAIGNS.values()) {
                if (c.creatorId.equals(user)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Creates a campaign from the (encoded) title and description; refused past the user's quota. */
    private static String create(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Integer max = MAX_CAMPAIGNS.get(user);
        if (max != null && created(user) >= max) {
            return "{\"success\":false,\"error\":\"Max campaigns reached\"}";
        }
        JSONObject p = params(exchange);
        String title = p.optString("title", "");
        if (CampaignRoutes.decode(title).trim().isEmpty()) {
            return "{\"success\":false,\"error\":\"Title required\"}";
        }
        CampaignRoutes.Campaign c = CampaignRoutes.create(user, "", "");
        c.title = title;
        c.description = p.optString("description", "");
        ProjectSettingsRoutes.applyDefaults(c);
        return new JSONObject().put("success", true).put("campaign_id", c.id).toString();
    }

    /** The creator changes the title and description. */
    private static String update(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String path = exchange.getRequestURI().getPath();
        CampaignRoutes.Campaign c = CampaignRoutes.CAMPAIGNS.get(path.substring(path.lastIndexOf('/') + 1));
        if (c == null || !c.creatorId.equals(user)) {
            return "{\"success\":false,\"error\":\"Not allowed\"}";
        }
        JSONObject p = params(exchange);
        c.title = p.optString("title", c.title);
        c.description = p.optString("description", c.description);
        return "{\"success\":true}";
    }

    /** A one-off URL the creator posts the campaign's picture to. */
    private static String uploadUrl(HttpExchange exchange) throws Exception {
        String id = query(exchange, "campaign_id");
        CampaignRoutes.Campaign c = id == null ? null : CampaignRoutes.CAMPAIGNS.get(id);
        if (c == null || !c.creatorId.equals(query(exchange, "usersid"))) {
            return "{\"success\":false,\"error\":\"Not allowed\"}";
        }
        String token = UUID.randomUUID().toString();
        UPLOADS.put(token, c.id);
        return new JSONObject().put("success", true)
                .put("url", "http://127.0.0.1:" + ApiServer.PORT + "/campaign/p/upload/" + token).toString();
    }

    /** Takes the multipart "file" part as the campaign's image; the token is used up. */
    private static String upload(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String id = UPLOADS.remove(path.substring(path.lastIndexOf('/') + 1));
        CampaignRoutes.Campaign c = id == null ? null : CampaignRoutes.CAMPAIGNS.get(id);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (c == null || type == null || !type.contains("boundary=")) {
            return "{\"success\":false,\"error\":\"Invalid upload\"}";
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                String data = part.substring(headerEnd + 4, part.length() - 2);
                c.image = data.getBytes(StandardCharsets.ISO_8859_1);
                return "{\"success\":true}";
            }
        }
        return "{\"success\":false,\"error\":\"No file\"}";
    }

    /** The campaign whose invite or upload-only code this is (case ignored), or null. */
    private static CampaignRoutes.Campaign byCode(String code) {
        synchronized (CampaignRoutes.CAMPAIGNS) {
            for (CampaignRoutes.Campaign c : CampaignRoutes.CAMPAIGNS.values()) {
                if (code.trim().equalsIgnoreCase(c.inviteCode) || code.trim().equalsIgnoreCase(c.liteCode)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Previews (join false) or joins the campaign of the code; a full campaign takes no new uploader. */
    private static String join(HttpExchange exchange, boolean join) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String path = exchange.getRequestURI().getPath();
        CampaignRoutes.Campaign c = byCode(URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8));
        if (c == null) {
            return "{\"success\":false,\"error\":\"Invalid code\"}";
        }
        boolean member = c.members.contains(user);
        boolean full = c.members.size() >= c.maxUploaders;
        JSONObject reply = new JSONObject().put("success", true).put("already_joined", member);
        if (!join) {
            return reply.put("user_can_join", member || !full).put("campaign", CampaignRoutes.json(c, user)).toString();
        }
        if (!member && full) {
            return "{\"success\":false,\"error\":\"Project uploaders full\"}";
        }
        if (!member && c.waitlistOn) {
            c.waitlist.add(user);
            return reply.put("added_to_waitlist", true).toString();
        }
        if (!member) {
            CampaignRoutes.addMember(c, user);
        }
        return reply.put("added_to_waitlist", false).put("campaign", CampaignRoutes.json(c, user)).toString();
    }
}
