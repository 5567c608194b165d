/*
 * Stand-in for the app's sync server (not part of the sources and not to be had): a small working
 * server on loopback with the nine endpoints the client calls (sync/api/*Api.kt), built on the
 * JDK's com.sun.net.httpserver. It keeps per user what it is sent (records, the last successful
 * sync date, device push tokens) and answers from that; ratings are computed from the activities
 * it holds. State lives in memory for as long as the server runs.
 */
package syncserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SyncServer {
    /** Days of completed work that a rating adds up. */
    private static final int RATING_DAYS = 7;
    /** Days the rating history goes back. */
    private static final int HISTORY_DAYS = 7;
    private static final String[] KINDS = {"activities", "categories", "purchases", "wr_settings"};

    /** One stored record and the server time it last changed. */
    private static final class Rec {
        JsonObject body;
        Instant changedAt;
    }

    /** What the server keeps for one user. */
    public static final class User {
        public final String key;
        String displayName;
        String imageUrl;
        String secret;
        Instant lastSyncDate;
        final Map<String, Map<String, Rec>> records = new HashMap<>();
        final Map<String, JsonObject> deviceTokens = new LinkedHashMap<>();

        User(String key) {
            this.key = key;
            for (String kind : KINDS) records.put(kind, new LinkedHashMap<>());
        }

        public synchronized Instant getLastSyncDate() { return lastSyncDate; }

        public synchronized Map<String, JsonObject> getDeviceTokens() { return new LinkedHashMap<>(deviceTokens); }

        /** The stored record of a kind (activities, categories, purchases, wr_settings) by id. */
        public synchronized JsonObject record(String kind, String id) {
            Rec rec = records.get(kind).get(id);
            return rec == null ? null : rec.body.deepCopy();
        }

        /** Stores a record as if another device of this user had pushed it now. */
        public synchronized void put(String kind, JsonObject body) {
            store(kind, body.deepCopy(), Instant.now());
        }

        void store(String kind, JsonObject body, Instant now) {
            body.addProperty("lastModifiedDate", now.toString());
            Rec rec = new Rec();
            rec.body = body;
            rec.changedAt = now;
            records.get(kind).put(idOf(kind, body), rec);
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private HttpServer http;

    /** Starts on a free loopback port; returns the base URL the client takes (wr.sync.url). */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/", this::handle);
        http.start();
        return baseUrl();
    }

    public synchronized String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The user a Google account id (the ID token's subject) signs in as, or null before that. */
    public synchronized User googleUser(String sub) { return users.get("google:" + sub); }

    /** The user a device signs in as by its user id (without a Google account), or null before that. */
    public synchronized User externalUser(String userId) { return users.get("external:" + userId); }

    /** Forgets every server token it handed out, as an expired session does (clients get 401). */
    public synchronized void revokeTokens() { tokens.clear(); }

    /** Answers every call of the path with the HTTP status instead, as a failing server does; 0 ends that. */
    public synchronized void failWith(String path, int status) {
        if (status == 0) failures.remove(path); else failures.put(path, status);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object reply;
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, body, ex.getRequestHeaders().getFirst("Authorization"));
            }
            if (reply instanceof Integer) {
                send(ex, (Integer) reply, "");
            } else {
                send(ex, 200, gson.toJson(reply));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "");
        }
    }

    private Object route(String method, String path, String body, String auth) {
        if (failures.containsKey(path)) return failures.get(path);
        if ("POST".equals(method) && path.equals("/api/social/sign-in")) return signIn(body);
        if ("POST".equals(method) && path.equals("/api/social/external-id-sign-in")) return externalIdSignIn(body);
        User user = userOf(auth);
        if (user == null) return 401;
        switch (method + " " + path) {
            case "POST /api/sync/push-records": return pushRecords(user, body);
            case "POST /api/sync/get-records": return getRecords(user, JsonParser.parseString(body).getAsBoolean());
            case "POST /api/sync/set-server-successful-sync-date":
                user.lastSyncDate = Instant.parse(object(body).get("instant").getAsString());
                return "ok";
            case "POST /api/device/fcm/token": {
                JsonObject info = object(body);
                user.deviceTokens.put(info.get("deviceId").getAsString(), info);
                return "ok";
            }
            case "GET /api/social-users-public-rating": return publicRatings(LocalDate.now(ZoneOffset.UTC));
            case "GET /api/current-social-users-public-rating": return currentRating(user);
            case "GET /api/current-social-users-public-rating-history": return ratingHistory(user);
            default: return 404;
        }
    }

    private Object signIn(String body) {
        // a Google ID token is a JWT: its middle part holds the account (sub, name, picture)
        String[] parts = object(body).get("id_token").getAsString().split("\\.");
        if (parts.length < 2) return 401;
        JsonObject claims = object(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        if (text(claims, "sub") == null) return 401;
        User user = users.computeIfAbsent("google:" + text(claims, "sub"), User::new);
        user.displayName = text(claims, "name");
        user.imageUrl = text(claims, "picture");
        JsonObject reply = new JsonObject();
        reply.addProperty("id_token", newToken(user));
        return reply;
    }

    private Object externalIdSignIn(String body) {
        JsonObject data = object(body);
        String externalId = data.has("external_id") ? data.get("external_id").getAsString() : "";
        if (externalId.isEmpty()) return 401;
        String secret = data.has("user_secret") ? data.get("user_secret").getAsString() : "";
        User user = users.get("external:" + externalId);
        if (user == null) {
            user = new User("external:" + externalId);
            user.secret = UUID.randomUUID().toString();
            users.put(user.key, user);
        } else if (!user.secret.equals(secret)) {
            // someone else's id: only the device that holds the secret may sign in as it
            return 401;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id_token", newToken(user));
        reply.addProperty("user_secret", user.secret);
        return reply;
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.key);
        return token;
    }

    private User userOf(String auth) {
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        String key = tokens.get(auth.substring("Bearer ".length()));
        return key == null ? null : users.get(key);
    }

    private Object pushRecords(User user, String body) {
        JsonObject records = object(body);
        Instant now = Instant.now();
        for (String kind : KINDS) {
            if (!records.has(kind)) continue;
            for (JsonElement e : records.getAsJsonArray(kind)) {
                user.store(kind, e.getAsJsonObject(), now);
            }
        }
        return "ok";
    }

    /** What changed since the user's last successful sync, or everything for a full sync. */
    private Object getRecords(User user, boolean fullSync) {
        JsonObject reply = new JsonObject();
        for (String kind : KINDS) {
            JsonArray list = new JsonArray();
            for (Rec rec : user.records.get(kind).values()) {
                if (fullSync || user.lastSyncDate == null || rec.changedAt.isAfter(user.lastSyncDate)) {
                    list.add(rec.body);
                }
            }
            reply.add(kind, list);
        }
        return reply;
    }

    /** Hours of completed, rating-allowed work in the RATING_DAYS days up to and including day. */
    private BigDecimal rating(User user, LocalDate day) {
        long millis = 0;
        for (Rec rec : user.records.get("activities").values()) {
            JsonObject a = rec.body;
            if (!"WORK".equals(text(a, "type")) || !"COMPLETE".equals(text(a, "state"))) continue;
            if (flag(a, "deleted") || !flag(a, "ratingAllowed") || text(a, "actualStart") == null) continue;
            LocalDate date = ZonedDateTime.parse(text(a, "actualStart")).withZoneSameInstant(ZoneOffset.UTC).toLocalDate();
            if (date.isAfter(day) || !date.isAfter(day.minusDays(RATING_DAYS))) continue;
            millis += a.has("duration") && !a.get("duration").isJsonNull() ? a.get("duration").getAsLong() : 0;
        }
        return BigDecimal.valueOf(millis).divide(BigDecimal.valueOf(3_600_000), 1, RoundingMode.HALF_UP);
    }

    /** Every user's rating on a day, highest first. */
    private List<Map.Entry<User, BigDecimal>> ranking(LocalDate day) {
        List<Map.Entry<User, BigDecimal>> list = new ArrayList<>();
        for (User u : users.values()) list.add(Map.entry(u, rating(u, day)));
        list.sort(Comparator.comparing((Map.Entry<User, BigDecimal> e) -> e.getValue()).reversed()
            .thenComparing(e -> e.getKey().key));
        return list;
    }

    private static long placeOf(User user, List<Map.Entry<User, BigDecimal>> ranking) {
        for (int i = 0; i < ranking.size(); i++) if (ranking.get(i).getKey() == user) return i + 1;
        return 0;
    }

    private Object publicRatings(LocalDate day) {
        JsonArray list = new JsonArray();
        for (Map.Entry<User, BigDecimal> e : ranking(day)) {
            JsonObject o = new JsonObject();
            o.addProperty("displayName", e.getKey().displayName);
            o.addProperty("imageUrl", e.getKey().imageUrl);
            o.addProperty("rating", e.getValue());
            list.add(o);
        }
        return list;
    }

    private Object currentRating(User user) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        JsonObject o = new JsonObject();
        o.addProperty("displayName", user.displayName);
        o.addProperty("imageUrl", user.imageUrl);
        o.addProperty("rating", rating(user, today));
        o.addProperty("place", placeOf(user, ranking(today)));
        return o;
    }

    private Object ratingHistory(User user) {
        JsonArray list = new JsonArray();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (int i = HISTORY_DAYS - 1; i >= 0; i--) {
            LocalDate day = today.minusDays(i);
            JsonObject o = new JsonObject();
            o.addProperty("rating", rating(user, day));
            o.addProperty("place", placeOf(user, ranking(day)));
            o.addProperty("date", day.toString());
            list.add(o);
        }
        return list;
    }

    private static String idOf(String kind, JsonObject body) {
        String key = "purchases".equals(kind) ? "sku" : "wr_settings".equals(kind) ? "id" : "externalId";
        // the client sends its one settings row without an id
        return text(body, key) == null ? "" : text(body, key);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static JsonObject object(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
