// Stand-in (test scope) for the app API's oce/v1 endpoints: each user's connection to the OCE
// content server (OceServer's tokens), the server's repositories with their collections and
// channels, and the send tasks that put a user's media into a repository, all in memory. A send
// while the connection's token has expired becomes a failed task (and an oce_send_error
// notification); a retry once reconnected completes it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class OceRoutes {

    /** A user's connection to an OCE server. */
    public static final class Connection {
        public final String serviceUrl;
        public final String oceUserId;
        public volatile boolean expired;

        Connection(String serviceUrl, String oceUserId) {
            this.serviceUrl = serviceUrl;
            this.oceUserId = oceUserId;
        }
    }

    /** A repository, collection or channel of the OCE server. */
    public static final class Container {
        public final String id = "oce-" + UUID.randomUUID();
        public final String name;
        public final List<Container> collections = new CopyOnWriteArrayList<>();
        public final List<Container> channels = new CopyOnWriteArrayList<>();

        public Container(String name) {
            this.name = name;
        }

        JsonObject json() {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("name", name);
            return json;
        }
    }

    /** One send of media into a repository. */
    public static final class Task {
        public final String id = "t-" + UUID.randomUUID();
        public final String usersId;
        /** The send's json: repository_id, media_items and any channels, collections, tags. */
        public final JsonObject request;
        /** "done" or "failed". */
        public volatile String status;
        public volatile String reason;

        Task(String usersId, JsonObject request) {
            this.usersId = usersId;
            this.request = request;
        }
    }

    /** Connections by app user id. */
    public static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();
    /** The OCE server's repositories, in the order added. */
    public static final List<Container> REPOSITORIES = new CopyOnWriteArrayList<>();
    /** Send tasks by id. */
    public static final Map<String, Task> TASKS = new ConcurrentHashMap<>();

    private OceRoutes() {
    }

    static void register() {
        ApiServer.route("GET /api/oce/v1/auth", OceRoutes::getAuth);
        ApiServer.route("POST /api/oce/v1/auth", OceRoutes::addAuth);
        ApiServer.route("DELETE /api/oce/v1/auth", OceRoutes::deleteAuth);
        ApiServer.route("GET /api/oce/v1/repositories", exchange -> containers(exchange, "repositories", REPOSITORIES));
        ApiServer.route("GET /api/oce/v1/repositories/{repositoryId}/collections", exchange -> containers(exchange,
                "collections", repository(exchange.getRequestURI().getPath().split("/")[5], r -> r.collections)));
        ApiServer.route("GET /api/oce/v1/repositories/{repositoryId}/channels", exchange -> containers(exchange,
                "channels", repository(exchange.getRequestURI().getPath().split("/")[5], r -> r.channels)));
        ApiServer.route("POST /api/oce/v1/send", OceRoutes::send);
        ApiServer.route("GET /api/oce/v1/tasks/{taskId}", OceRoutes::getTask);
        ApiServer.route("POST /api/oce/v1/tasks/{taskId}/retry", OceRoutes::retry);
    }

    /** Adds a repository to the OCE server. */
    public static Container addRepository(String name) {
        Container repository = new Container(name);
        REPOSITORIES.add(repository);
        return repository;
    }

    /** Connects the user to OceServer as that OCE user, with new tokens (sign-in or POST oce/v1/auth). */
    public static void connect(String usersId, String oceUserId) {
        CONNECTIONS.put(usersId, new Connection(OceServer.URL, oceUserId));
    }

    /** The OCE server lets the user's token lapse: calls needing it answer TokenExpired. */
    public static void expire(String usersId) {
        CONNECTIONS.get(usersId).expired = true;
    }

    private static String ok(JsonObject json) {
        json.addProperty("success", true);
        return json.toString();
    }

    /** Null when the user's connection is live, else the API's failure for it. */
    private static String connectionError(String usersId) {
        Connection connection = CONNECTIONS.get(usersId);
        if (connection == null) {
            return AuthRoutes.failure("TokenNotFound");
        }
        if (connection.expired) {
            JsonObject json = new JsonObject();
            json.addProperty("success", false);
            json.addProperty("error", "TokenExpired");
            json.addProperty("service_url", connection.serviceUrl);
            return json.toString();
        }
        return null;
    }

    private static String getAuth(HttpExchange exchange) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String error = connectionError(account.usersId);
        if (error != null) {
            return error;
        }
        JsonObject json = new JsonObject();
        json.addProperty("service_url", CONNECTIONS.get(account.usersId).serviceUrl);
        return ok(json);
    }

    /** Connects the user with tokens OceServer issued; one OCE account serves one app user. */
    private static String addAuth(HttpExchange exchange) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        AuthRoutes.Json params = AuthRoutes.params(exchange);
        String[] oceUser = OceServer.ACCESS_TOKENS.get(params.optString("access_token"));
        if (oceUser == null || !OceServer.URL.equals(params.optString("oce_service_url"))) {
            return AuthRoutes.failure("Invalid OCE token");
        }
        for (Map.Entry<String, Connection> other : CONNECTIONS.entrySet()) {
            if (!other.getKey().equals(account.usersId) && other.getValue().oceUserId.equals(oceUser[0])) {
                return AuthRoutes.failure("OCEAccountAlreadyTaken");
            }
        }
        connect(account.usersId, oceUser[0]);
        JsonObject json = new JsonObject();
        json.addProperty("access_token", params.optString("access_token"));
        return ok(json);
    }

    private static String deleteAuth(HttpExchange exchange) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        if (CONNECTIONS.remove(account.usersId) == null) {
            return AuthRoutes.failure("TokenNotFound");
        }
        return ok(new JsonObject());
    }

    /** What the getter gives of the repository with that id, or null if there is none. */
    private static <T> T repository(String id, Function<Container, T> getter) {
        for (Container repository : REPOSITORIES) {
            if (repository.id.equals(id)) {
                return getter.apply(repository);
            }
        }
        return null;
    }

    private static String containers(HttpExchange exchange, String key, List<Container> items) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        String error = connectionError(account.usersId);
        if (error != null || items == null) {
            return error != null ? error : AuthRoutes.failure("No such repository");
        }
        JsonArray list = new JsonArray();
        for (Container item : items) {
            list.add(item.json());
        }
        JsonObject json = new JsonObject();
        json.add(key, list);
        return ok(json);
    }

    /** Takes the send as a task, done at once with a live connection, else failed and notified. */
    private static String send(HttpExchange exchange) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        JsonObject request = JsonParser.parseString(AuthRoutes.params(exchange).toString()).getAsJsonObject();
        if (repository(request.get("repository_id").getAsString(), r -> r) == null) {
            return AuthRoutes.failure("No such repository");
        }
        Task task = new Task(account.usersId, request);
        TASKS.put(task.id, task);
        run(task);
        JsonObject json = new JsonObject();
        json.addProperty("task_id", task.id);
        return ok(json);
    }

    /** Runs the task on the user's connection and tells the user how it went. */
    private static void run(Task task) {
        Connection connection = CONNECTIONS.get(task.usersId);
        task.reason = connection == null ? "TokenNotFound" : connection.expired ? "TokenExpired" : null;
        task.status = task.reason == null ? "done" : "failed";
        JsonObject data = new JsonObject();
        data.addProperty("action", task.reason == null ? "oce_send_success" : "oce_send_error");
        data.addProperty("taskId", task.id);
        data.addProperty("videoId", task.request.getAsJsonArray("media_items").get(0).getAsJsonObject().get("reel_id").getAsString());
        if (task.reason != null) {
            data.addProperty("reason", task.reason);
        }
        data.addProperty("message", task.reason == null ? "Your videos were added to OCE" : "Adding your videos to OCE failed");
        NotificationRoutes.add(task.usersId, data);
    }

    /** The user's task named by the path, or null. */
    private static Task task(HttpExchange exchange, AuthRoutes.Account account) {
        Task task = TASKS.get(exchange.getRequestURI().getPath().split("/")[5]);
        return task != null && task.usersId.equals(account.usersId) ? task : null;
    }

    private static String getTask(HttpExchange exchange) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Task task = task(exchange, account);
        if (task == null) {
            return AuthRoutes.failure("No such task");
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("task_id", task.id);
        detail.addProperty("status", task.status);
        detail.addProperty("reason", task.reason);
        JsonObject json = new JsonObject();
        json.add("task", detail);
        return ok(json);
    }

    /** Runs a failed task again; it fails again while the connection is not live. */
    private static String retry(HttpExchange exchange) throws IOException {
        AuthRoutes.Account account = AuthRoutes.user(exchange);
        if (account == null) {
            return AuthRoutes.sessionError(exchange);
        }
        Task task = task(exchange, account);
        if (task == null || !"failed".equals(task.status)) {
            return AuthRoutes.failure(task == null ? "No such task" : "Task is " + task.status);
        }
        String error = connectionError(account.usersId);
        if (error != null) {
            return error;
        }
        run(task);
        return ok(new JsonObject());
    }
}
