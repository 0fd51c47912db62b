// Stand-in for the app's notification endpoints (the notifications list, push messages): each user's notification list with
// paging, read and hidden flags and the unread count, and the devices registered for push messages,
// all kept in memory. Also approves a waitlisted uploader (a member who may invite does so), which
// tells the approved user with a notification of their own (the campaign and its waitlist are
// CampaignRoutes').
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationRoutes {

    /** One notification: the server's fields, with the push payload under data.data. */
    public static final class Notification {
        public final String id;
        public final String usersId;
        public final String date;
        public final JsonObject data;
        public volatile boolean read;
        public volatile boolean hidden;

        Notification(String id, String usersId, String date, JsonObject data) {
            this.id = id;
            this.usersId = usersId;
            this.date = date;
            this.data = data;
        }
    }

    /** Each user's notifications, newest first. */
    public static final Map<String, List<Notification>> NOTIFICATIONS = new ConcurrentHashMap<>();
    /** Each user's registered devices: device id (imei) to push token. */
    public static final Map<String, Map<String, String>> DEVICES = new ConcurrentHashMap<>();

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    static void register() {
        ApiServer.route("GET /api/get_notifications", NotificationRoutes::list);
        ApiServer.route("GET /api/notify/unread", NotificationRoutes::unread);
        ApiServer.route("POST /api/mark_all_notifications_read", NotificationRoutes::markAllRead);
        ApiServer.route("POST /api/mark_notification_hidden", NotificationRoutes::hide);
        ApiServer.route("POST /api/notify/devices/", NotificationRoutes::addDevice);
        ApiServer.route("DELETE /api/notify/devices/", NotificationRoutes::removeDevice);
        ApiServer.route("POST /api/campaign/{campaign_id}/uploaders/waitlist/{users_id}/approve",
                NotificationRoutes::approve);
    }

    private NotificationRoutes() {
    }

    /** Adds a notification for a user (the push payload's keys in data) and returns its id. */
    public static String add(String usersId, JsonObject data) {
        String id = "n" + NEXT_ID.getAndIncrement();
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        if (!data.has("date")) {
            data.addProperty("date", date);
        }
        NOTIFICATIONS.computeIfAbsent(usersId, k -> new CopyOnWriteArrayList<>())
                .add(0, new Notification(id, usersId, date, data));
        return id;
    }

    /** Puts a user on a campaign's waitlist. */
    public static void waitlist(String campaignId, String usersId) {
        CampaignRoutes.CAMPAIGNS.get(campaignId).waitlist.add(usersId);
    }

    private static int unreadCount(String user) {
        int n = 0;
        for (Notification notification : NOTIFICATIONS.getOrDefault(user, List.of())) {
            if (!notification.read && !notification.hidden) {
                n++;
            }
        }
        return n;
    }

    private static String list(HttpExchange exchange) throws IOException {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JsonObject params = params(exchange);
        int start = params.has("startIndex") ? params.get("startIndex").getAsInt() : 0;
        int max = params.has("maxResults") ? params.get("maxResults").getAsInt() : 20;
        JsonArray page = new JsonArray();
        int index = 0;
        for (Notification n : NOTIFICATIONS.getOrDefault(user, List.of())) {
            if (n.hidden) {
                continue;
            }
            if (index++ < start) {
                continue;
            }
            if (page.size() == max) {
                break;
            }
            JsonObject outer = new JsonObject();
            outer.add("data", n.data);
            JsonObject item = new JsonObject();
            item.addProperty("notificationId", n.id);
            item.addProperty("usersid", n.usersId);
            item.addProperty("date", n.date);
            item.addProperty("read", n.read);
            item.addProperty("hidden", n.hidden);
            item.add("data", outer);
            page.add(item);
        }
        JsonObject reply = ok();
        reply.add("notifications", page);
        reply.addProperty("unread", unreadCount(user));
        return reply.toString();
    }

    private static String unread(HttpExchange exchange) throws IOException {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JsonObject reply = ok();
        reply.addProperty("unread", unreadCount(user));
        return reply.toString();
    }

    private static String markAllRead(HttpExchange exchange) throws IOException {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        for (Notification n : NOTIFICATIONS.getOrDefault(user, List.of())) {
            n.read = true;
        }
        return ok().toString();
    }

    private static String hide(HttpExchange exchange) throws IOException {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String id = params(exchange).get("notificationId").getAsString();
        for (Notification n : NOTIFICATIONS.getOrDefault(user, List.of())) {
            if (n.id.equals(id)) {
                n.hidden = true;
                return ok().toString();
            }
        }
        return error("Notification not found");
    }

    private static String addDevice(HttpExchange exchange) throws IOException {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JsonObject params = params(exchange);
        DEVICES.computeIfAbsent(user, k -> new ConcurrentHashMap<>())
                .put(params.get("imei").getAsString(), params.get("identifier").getAsString());
        return ok().toString();
    }

    private static String removeDevice(HttpExchange exchange) throws IOException {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JsonObject params = params(exchange);
        Map<String, String> devices = DEVICES.get(user);
        if (devices != null) {
            devices.remove(params.get("imei").getAsString(), params.get("identifier").getAsString());
        }
        return ok().toString();
    }

    private static String approve(HttpExchange exchange) throws IOException {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String campaignId = parts[3];
        String usersId = parts[6];
        CampaignRoutes.Campaign campaign = CampaignRoutes.CAMPAIGNS.get(campaignId);
        if (campaign == null || !MemberRoutes.may(campaign, user, "get_invite_code")) {
            return error("Not allowed");
        }
        if (!campaign.waitlist.contains(usersId)) {
            return error("User not on waitlist");
        }
        if (campaign.members.size() >= campaign.maxUploaders) {
            return error("Project uploaders full");
        }
        campaign.waitlist.remove(usersId);
        CampaignRoutes.addMember(campaign, usersId);
        JsonObject data = new JsonObject();
        data.addProperty("action", "join_campaign_approved");
        data.addProperty("campaign_id", campaignId);
        data.addProperty("message", "Your request to join was approved");
        add(usersId, data);
        return ok().toString();
    }

    /** The request's "json" value, from the query or the form body. */
    private static JsonObject params(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.startsWith("json=")) {
                    String json = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                    return JsonParser.parseString(json).getAsJsonObject();
                }
            }
        }
        return new JsonObject();
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    private static String error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("error", message);
        return reply.toString();
    }

}
