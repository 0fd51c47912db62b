// Stand-in (test scope) for the image server's user pictures: GET /p/url hands the signed-in user a
// one-off upload URL, the multipart POST to it keeps the picture, and GET /p/get serves it back
// (the app's avatar address), in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class ImageRoutes {
    /** Each user's uploaded picture, by user id. */
    public static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();
    /** One-off upload tokens: token to user id. */
    private static final Map<String, String> UPLOADS = new ConcurrentHashMap<>();
    /** The upload's answer; a server error makes the app report the failed upload. */
    public static volatile int uploadStatus = 200;

    private ImageRoutes() {
    }

    static void register() {
        ApiServer.route("GET /p/url", ImageRoutes::uploadUrl);
        ApiServer.route("POST /p/upload/{token}", ImageRoutes::upload);
        ApiServer.route("GET /p/get", ImageRoutes::picture);
    }

    private static String uploadUrl(HttpExchange exchange) {
        String user = ApiServer.sessionUser(exchange);
        if (user == null || !user.equals(CreateJoinRoutes.query(exchange, "usersid"))) {
            return AuthRoutes.failure("Not allowed");
        }
        String token = UUID.randomUUID().toString();
        UPLOADS.put(token, user);
        return new AuthRoutes.Json().put("success", true)
                .put("url", "http://127.0.0.1:" + ApiServer.PORT + "/p/upload/" + token).toString();
    }

    /** Keeps the multipart request's file part as the user's picture; the token is used up. */
    private static String upload(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String user = UPLOADS.remove(path.substring(path.lastIndexOf('/') + 1));
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (user == null || type == null || !type.contains("boundary=")) {
            return AuthRoutes.failure("Invalid upload");
        }
        if (uploadStatus != 200) {
            return status(exchange, uploadStatus, "Upload failed".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("filename=")) {
                PICTURES.put(user, part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                return new AuthRoutes.Json().put("success", true).toString();
            }
        }
        return AuthRoutes.failure("No file");
    }

    /** The user's picture as uploaded, or 404 without one. */
    private static String picture(HttpExchange exchange) throws IOException {
        byte[] picture = PICTURES.get(String.valueOf(CreateJoinRoutes.query(exchange, "usersid")));
        if (picture == null) {
            return status(exchange, 404, "No picture".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        return status(exchange, 200, picture, "image/jpeg");
    }

    /** Answers the request itself; ApiServer then writes nothing more. */
    private static String status(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return null;
    }
}
