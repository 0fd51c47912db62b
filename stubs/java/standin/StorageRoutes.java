// Stand-in for the video storage (AVS) and the API's movie endpoints: upload sessions
// (/v/upload/), the signed multipart upload (start, numbered chunk PUTs, commit, abort) that
// assembles the bytes it is sent, video info (/v/{id}/info/), insert_movie and is_reel_processed,
// in memory; inserted movies go to VideoRoutes' movies.
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StorageRoutes {
    /** A stored video: its name and type, the chunks sent so far and, once committed, its bytes. */
    public static final class Video {
        public final String id;
        public final String filename;
        public final String contentType;
        public final String product;
        final Map<Integer, byte[]> chunks = new TreeMap<>();
        public volatile byte[] bytes;
        public volatile boolean aborted;

        Video(String id, String filename, String contentType, String product) {
            this.id = id;
            this.filename = filename;
            this.contentType = contentType;
            this.product = product;
        }

        private Double seconds;

        /** The stored file's length in seconds, read once with this machine's ffprobe. */
        public synchronized double seconds() throws java.io.IOException {
            if (seconds == null) {
                java.io.File file = java.io.File.createTempFile("video", ".mp4");
                java.nio.file.Files.write(file.toPath(), bytes);
                seconds = MediaStoreProvider.probeDuration(file) / 1000.0;
                file.delete();
            }
            return seconds;
        }

        /** How many chunk PUTs the video took. */
        public synchronized int chunkCount() {
            return chunks.size();
        }
    }

    public static final Map<String, Video> VIDEOS = new ConcurrentHashMap<>();

    private StorageRoutes() {
    }

    static void register() {
        ApiServer.route("GET /v/upload/", CampaignRoutes.wrap(StorageRoutes::uploadSession));
        ApiServer.route("PUT /v/signed/{id}", CampaignRoutes.wrap(StorageRoutes::startMultipart));
        ApiServer.route("PUT /v/parts/{id}/{n}", CampaignRoutes.wrap(StorageRoutes::chunk));
        ApiServer.route("POST /v/parts/{id}", CampaignRoutes.wrap(StorageRoutes::commit));
        ApiServer.route("DELETE /v/parts/{id}", CampaignRoutes.wrap(StorageRoutes::abort));
        ApiServer.route("GET /v/{id}/info/", CampaignRoutes.wrap(StorageRoutes::info));
        ApiServer.route("POST /api/insert_movie", CampaignRoutes.wrap(StorageRoutes::insertMovie));
        ApiServer.route("POST /api/is_reel_processed", CampaignRoutes.wrap(StorageRoutes::isReelProcessed));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new ConcurrentHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static String part(HttpExchange exchange, int index) {
        return exchange.getRequestURI().getPath().split("/")[index];
    }

    /** A new upload session: the video's id and the signed URL the file is sent to. */
    private static String uploadSession(HttpExchange exchange) throws Exception {
        Map<String, String> q = query(exchange);
        if (q.get("filename") == null) {
            return new JSONObject().put("success", false).put("error", "filename missing").toString();
        }
        String id = "vid-" + UUID.randomUUID();
        VIDEOS.put(id, new Video(id, q.get("filename"), q.get("content_type"), q.get("product")));
        return new JSONObject().put("success", true).put("video_id", id)
                .put("signed_url", "http://127.0.0.1:" + ApiServer.PORT + "/v/signed/" + id + "?sig=" + UUID.randomUUID())
                .toString();
    }

    private static Video video(HttpExchange exchange) throws Exception {
        Video v = VIDEOS.get(part(exchange, 3));
        if (v == null || v.aborted) {
            throw new IllegalStateException("No such upload: " + exchange.getRequestURI());
        }
        return v;
    }

    /** Starts the multipart upload on the signed URL; answers the path the parts go to. */
    private static String startMultipart(HttpExchange exchange) throws Exception {
        if (!"true".equals(exchange.getRequestHeaders().getFirst("opc-multipart"))) {
            throw new IllegalStateException("not a multipart start");
        }
        Video v = video(exchange);
        return new JSONObject().put("accessUri", "/v/parts/" + v.id).toString();
    }

    /** Set by a test: the storage drops chunk PUTs (closes the connection unanswered). */
    public static volatile boolean chunksFail;

    private static String chunk(HttpExchange exchange) throws Exception {
        if (chunksFail) {
            exchange.close();
            return null;
        }
        Video v = video(exchange);
        byte[] body = exchange.getRequestBody().readAllBytes();
        synchronized (v) {
            v.chunks.put(Integer.parseInt(part(exchange, 4)), body);
        }
        return "{}";
    }

    /** Joins the chunks in their numbers' order into the stored video. */
    private static String commit(HttpExchange exchange) throws Exception {
        Video v = video(exchange);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (v) {
            for (byte[] c : v.chunks.values()) {
                out.write(c);
            }
        }
        v.bytes = out.toByteArray();
        return "{}";
    }

    private static String abort(HttpExchange exchange) throws Exception {
        video(exchange).aborted = true;
        return "{}";
    }

    private static String info(HttpExchange exchange) throws Exception {
        Video v = VIDEOS.get(part(exchange, 2));
        if (v == null || v.bytes == null) {
            return new JSONObject().put("success", false).put("error", "No such video").toString();
        }
        JSONObject stored = new JSONObject().put("stored_id", "original")
                .put("public_url", "http://127.0.0.1:" + ApiServer.PORT + "/v/" + v.id + "/file")
                .put("content_type", v.contentType);
        return new JSONObject().put("success", true).put("video", new JSONObject()
                .put("storage", new JSONArray().put(stored))
                .put("upload_status", "valid")).toString();
    }

    /**
     * Inserts a movie for the caller in the listed campaign; its video must be stored. The reply
     * tells whether the campaign's uploads are off and whether its video quota is now reached.
     */
    private static String insertMovie(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONObject p = CampaignRoutes.params(exchange);
        Video v = VIDEOS.get(p.optString("reelVideoId"));
        if (v == null || v.bytes == null) {
            return new JSONObject().put("success", false).put("error", "Video not stored").toString();
        }
        VideoRoutes.Movie m = insert(user, p);
        CampaignRoutes.Campaign c = CampaignRoutes.CAMPAIGNS.get(String.valueOf(m.campaignId));
        return new JSONObject().put("success", true).put("reelId", m.id)
                .put("uploads_disabled", c != null && c.uploadsDisabled)
                .put("quota_reached", c != null && CampaignRoutes.videoCount(c) >= c.maxVideos).toString();
    }

    /** An unprocessed movie for the user in the request's first campaign, as insert_movie makes it (a test may add its own). */
    public static VideoRoutes.Movie insert(String user, JSONObject request) {
        JSONArray campaigns = request.optJSONArray("campaign_id_list");
        VideoRoutes.Movie m = VideoRoutes.add(user, campaigns == null ? null : campaigns.optString(0, null),
                request.optString("title", ""), request.optString("reelVideoId", null), request);
        m.processed = false;
        return m;
    }

    private static String isReelProcessed(HttpExchange exchange) throws Exception {
        String user = ApiServer.sessionUser(exchange);
        if (user == null) {
            return AuthRoutes.sessionError(exchange);
        }
        VideoRoutes.Movie m = VideoRoutes.MOVIES.get(CampaignRoutes.params(exchange).optString("reelId"));
        if (m == null) {
            return new JSONObject().put("success", false).put("error", "No such reel").toString();
        }
        return new JSONObject().put("success", true).put("processed", m.processed).toString();
    }
}
