// Stand-in for the app's REST backend (the API behind DnevnikApi): a small HTTP server on 127.0.0.1 that keeps its
// state (users, ...) loaded from a data file and computes every answer from that state and the request.
// Run: java -cp <classes>:<gson> backend.Backend [port] [data file]    (defaults: 8080, stubs/data.json)
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    /** Lifetime of an access token, in seconds. */
    static final long TOKEN_LIFETIME = 24 * 60 * 60;

    final Gson gson = new Gson();
    public final JsonObject data;
    /** access token -> session */
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** user id -> device tokens registered for push */
    public final Map<Long, List<String>> deviceTokens = new ConcurrentHashMap<>();
    /** Users whose subscription is paid: none from the data file; only tests add some. */
    public final Set<Long> paidUsers = ConcurrentHashMap.newKeySet();
    /** Purchases the store made (purchase token -> product id): the billing stand-in makes none; only tests add some. */
    public final Map<String, String> storePurchases = new ConcurrentHashMap<>();
    /** Upload task id -> its state (by the ordinal of the app's TaskStatus.TaskState). */
    final Map<String, Integer> tasks = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    /** The chat state shared with the stand-in chat server. */
    Chat chat;
    private HttpServer server;

    public static class Session {
        public final long userId;
        final long expires;

        public Session(long userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    /** A request as the handlers see it. */
    class Call {
        final HttpExchange exchange;
        final Matcher path;
        final Map<String, String> query = new HashMap<>();
        JsonObject body;
        /** The request body as sent. */
        final byte[] raw;
        /** The signed-in user, once userId() has checked the token. */
        Long user;

        Call(HttpExchange exchange, Matcher path) throws IOException {
            this.exchange = exchange;
            this.path = path;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
            raw = exchange.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean json = text.trim().startsWith("{") && (type == null || type.startsWith("application/json"));
            body = json ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        }

        /** The signed-in user of the call's access token; throws a 401 answer for a missing, unknown or expired one. */
        long userId() {
            String token = exchange.getRequestHeaders().getFirst("Access-Token");
            Session session = token == null ? null : sessions.get(token);
            if (session == null || session.expires < System.currentTimeMillis() / 1000) {
                throw new Answer(401, error("authorizationFailed", "invalidToken", "Сессия истекла, войдите снова"));
            }
            user = session.userId;
            return user;
        }

        /** The address of this server as the request named it: "http://" and the Host header. */
        String base() {
            return "http://" + exchange.getRequestHeaders().getFirst("Host");
        }
    }

    /** Thrown by a handler to answer with an error. */
    static class Answer extends RuntimeException {
        final int status;
        final Object body;

        Answer(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** An answer that is an HTML page. */
    static class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    public Backend(Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        Auth.register(this);
        Main.register(this);
        Esia.register(this);
        Ashyq.register(this);
        Payments.register(this);
        Rating.register(this);
        Feed.register(this);
        Chat.register(this);
        Profile.register(this);
        Daybook.register(this);
        Tracker.register(this);
        MarkDetails.register(this);
        Grades.register(this);
        Posts.register(this);
    }

    /** The object of the data file's list with that id; a 404 answer when there is none. */
    JsonObject find(String list, long id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new Answer(404, error("Error", "notFound", "Не найдено: " + list + " " + id));
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    static JsonObject error(String type, String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("errorCode", code);
        o.addProperty("description", description);
        return o;
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free one. */
    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 404;
        Object body = error("Error", "notFound", "Unknown method " + exchange.getRequestURI().getPath());
        String path = exchange.getRequestURI().getPath();
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                try {
                    Call call = new Call(exchange, m);
                    body = route.handler.handle(call);
                    status = 200;
                    if (call.user != null) {
                        // every answer to a signed-in user reports the state of the subscription
                        JsonElement tree = body == null ? new JsonObject() : gson.toJsonTree(body);
                        if (tree.isJsonObject()) {
                            tree.getAsJsonObject().addProperty("mobileSubscriptionStatus",
                                    paidUsers.contains(call.user) ? "Active" : "NotActive");
                            body = tree;
                        }
                    }
                } catch (Answer answer) {
                    status = answer.status;
                    body = answer.body;
                } catch (Exception e) {
                    status = 500;
                    body = error("Error", "internal", String.valueOf(e));
                }
                break;
            }
        }
        boolean page = body instanceof Page;
        byte[] bytes = body instanceof byte[] ? (byte[]) body
                : (page ? ((Page) body).html : body == null ? "{}" : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "application/octet-stream"
                : (page ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/data.json");
        Backend backend = new Backend(file).start(port);
        System.out.println("backend stand-in listening on " + backend.baseUrl());
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
