// Stand-in for the API's music catalogue: get_music_genres, get_music_list (one genre's tracks),
// music/{id} (one track), and the tracks' audio and preview files, which it makes with this
// machine's ffmpeg the first time they are asked for (a tone per track, its own pitch).
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class MusicRoutes {
    /** A track of the catalogue: its genre, its length and the pitch of its tone. */
    public static final class Track {
        public final String id;
        public final String title;
        public final String genre;
        public final int seconds;
        final int hertz;

        Track(String id, String title, String genre, int seconds, int hertz) {
            this.id = id;
            this.title = title;
            this.genre = genre;
            this.seconds = seconds;
            this.hertz = hertz;
        }
    }

    public static final Map<String, Track> TRACKS = new LinkedHashMap<>();

    static {
        for (Track t : new Track[] {
                new Track("m1", "Morning", "Acoustic", 8, 330),
                new Track("m2", "Evening", "Acoustic", 6, 392),
                new Track("m3", "Pulse", "Electronic", 7, 523)}) {
            TRACKS.put(t.id, t);
        }
    }

    private MusicRoutes() {
    }

    static void register() {
        ApiServer.route("GET /api/get_music_genres", CampaignRoutes.wrap(MusicRoutes::genres));
        ApiServer.route("GET /api/get_music_list", CampaignRoutes.wrap(MusicRoutes::list));
        ApiServer.route("GET /api/music/{id}", CampaignRoutes.wrap(MusicRoutes::item));
        ApiServer.route("GET /music/{file}", CampaignRoutes.wrap(MusicRoutes::file));
    }

    private static String genres(HttpExchange exchange) throws Exception {
        if (ApiServer.sessionUser(exchange) == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JSONArray genres = new JSONArray();
        Set<String> names = new LinkedHashSet<>();
        for (Track t : TRACKS.values()) {
            if (names.add(t.genre)) {
                genres.put(new JSONObject().put("genre", t.genre));
            }
        }
        return new JSONObject().put("success", true).put("genres", genres).toString();
    }

    private static String list(HttpExchange exchange) throws Exception {
        if (ApiServer.sessionUser(exchange) == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String genre = CampaignRoutes.params(exchange).optString("genre");
        JSONArray list = new JSONArray();
        for (Track t : TRACKS.values()) {
            if (t.genre.equals(genre)) {
                list.put(json(t));
            }
        }
        return new JSONObject().put("success", true).put("music_list", list).toString();
    }

    private static String item(HttpExchange exchange) throws Exception {
        if (ApiServer.sessionUser(exchange) == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Track t = TRACKS.get(exchange.getRequestURI().getPath().split("/")[3]);
        if (t == null) {
            return new JSONObject().put("success", false).put("error", "No such music").toString();
        }
        return new JSONObject().put("success", true).put("music", json(t)).toString();
    }

    private static JSONObject json(Track t) throws Exception {
        String base = "http://127.0.0.1:" + ApiServer.PORT + "/music/" + t.id;
        return new JSONObject().put("id", t.id).put("title", t.title).put("genre", t.genre)
                .put("duration_ms", t.seconds * 1000).put("url", base + ".m4a")
                .put("preview", base + "_preview.m4a");
    }

    /** A track's audio ("<id>.m4a") or its 3-second preview ("<id>_preview.m4a"), sent as they are. */
    private static String file(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().split("/")[2];
        boolean preview = name.endsWith("_preview.m4a");
        Track t = TRACKS.get(name.replace("_preview.m4a", "").replace(".m4a", ""));
        if (t == null) {
            exchange.sendResponseHeaders(404, -1);
            return null;
        }
        byte[] bytes = Files.readAllBytes(make(t, preview ? 3 : t.seconds, name).toPath());
        exchange.getResponseHeaders().set("Content-Type", "audio/mp4");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return null;
    }

    private static synchronized File make(Track t, int seconds, String name) throws Exception {
        File out = new File(System.getProperty("java.io.tmpdir"), "standin-music-" + name);
        if (!out.exists()) {
            File part = new File(out.getParent(), "part-" + out.getName());
            Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                    "-i", "sine=frequency=" + t.hertz + ":duration=" + seconds, "-c:a", "aac", part.getPath())
                    .redirectErrorStream(true).start();
            if (p.waitFor() != 0 || !part.renameTo(out)) {
                throw new IllegalStateException("ffmpeg could not make " + name);
            }
        }
        return out;
    }
}
