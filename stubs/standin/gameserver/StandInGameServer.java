/* Stand-in for the game's backend server (a game's own server can't be had here), used by tests and the start command. */
package standin.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 with in-memory state that answers the paths the SDK calls
 * (the list is in the project's notes on wire paths). Gateway paths get plain JSON objects, the
 * v2 actions {"data": ...}; errors are non-2xx answers with
 * {"error":{"code":n,"message":"...","argument":null}}. The session arrives as the header
 * "Authorization: Bearer &lt;sid&gt;"; "me" paths act for that session's user. Requests are
 * handled one at a time, so the state needs no locks. The areas: {@link AuthRoutes} (sessions,
 * accounts, app config), {@link PeopleRoutes} (profile, friends, followers, contacts),
 * {@link GameRoutes} (leaderboards, achievements, app data keys), {@link GroupRoutes}.
 */
public class StandInGameServer {

    static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "StandInGameServer");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Area> areas = new ArrayList<Area>();
    final GameRoutes game;
    final PeopleRoutes people;

    /** Every user ever registered, merged ones included, by uuid. */
    final Map<String, Account> users = new LinkedHashMap<String, Account>();
    /** Session id to user uuid. */
    final Map<String, String> sessions = new HashMap<String, String>();
    /** E-mail addresses a password reset was asked for, in order. */
    final List<String> passwordResets = new ArrayList<String>();

    private StandInGameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        game = new GameRoutes(this);
        people = new PeopleRoutes(this);
        areas.add(new AuthRoutes(this));
        areas.add(people);
        areas.add(game);
        areas.add(new GroupRoutes(this));
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StandInGameServer start(int port) {
        try {
            return new StandInGameServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:&lt;port&gt;", the value for the SDK's ServerURL setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Stops the server at once. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Adds a leaderboard (ascending: lower scores are better). Scores may also create one, descending. */
    public void addLeaderboard(String key, String name, boolean ascending) {
        onServerThread(() -> game.leaderboard(key, name, ascending));
    }

    /** Adds an achievement that users can unlock. */
    public void addAchievement(String key, String name, String description) {
        onServerThread(() -> game.achievement(key, name, description));
    }

    private void onServerThread(Runnable task) {
        try {
            executor.submit(task).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The e-mail addresses a password reset was asked for, in order. */
    public List<String> getPasswordResetEmails() {
        List<String> copy = new ArrayList<String>();
        onServerThread(() -> copy.addAll(passwordResets));
        return copy;
    }

    /** The abuse reports a user sent, in order: {"uuid": reported user, "data": text or null, "ts"}. */
    public List<Map<String, Object>> getReports(String reporterUuid) {
        List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
        onServerThread(() -> copy.addAll(users.get(reporterUuid).reports));
        return copy;
    }

    /** One area of paths: answers a request it knows, or returns null. */
    interface Area {
        Object handle(Req r) throws Exception;

        /** Moves the area's data of a user that is merged into another one. */
        default void merged(Account from, Account into) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req(this, ex);
            Object result = null;
            for (int i = 0; i < areas.size() && result == null; i++) {
                result = areas.get(i).handle(r);
            }
            if (result == null) {
                throw fail(404, "No such path: " + r.method + " " + r.path);
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = r.path.startsWith("images/") ? "image/jpeg" : "application/zip";
            } else {
                out = JSON.writeValueAsBytes(result);
            }
        } catch (Fail f) {
            status = f.code >= 400 && f.code < 600 ? f.code : 400;
            out = JSON.writeValueAsBytes(map("error", map("code", f.code, "message", f.getMessage(), "argument", null)));
        } catch (Exception e) {
            status = 500;
            out = JSON.writeValueAsBytes(map("error", map("code", 500, "message", String.valueOf(e), "argument", null)));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream body = ex.getResponseBody();
        body.write(out);
        body.close();
    }

    // ---------------------------------------------------------------- state helpers

    /** The live (not merged) users. */
    List<Account> live() {
        List<Account> list = new ArrayList<Account>();
        for (Account a : users.values()) {
            if (a.mergedInto == null) {
                list.add(a);
            }
        }
        return list;
    }

    /** The live user with this uuid; 404 when there is none. */
    Account user(String uuid) {
        Account a = users.get(uuid);
        if (a == null || a.mergedInto != null) {
            throw fail(404, "No user " + uuid);
        }
        return a;
    }

    /** The live user whose field (email or username) equals the value, ignoring case, or null. */
    Account find(String field, String value) {
        for (Account a : live()) {
            String v = "email".equals(field) ? a.email : a.username;
            if (v != null && v.equalsIgnoreCase(value)) {
                return a;
            }
        }
        return null;
    }

    /** A new user with a fresh uuid (or the given one). */
    Account register(String uuid, String state) {
        Account a = new Account(uuid == null ? newId() : uuid, state);
        users.put(a.uuid, a);
        return a;
    }

    /** A new session for the user; the device, when given, becomes one of the user's devices. */
    String openSession(Account a, String deviceId) {
        if (deviceId != null) {
            a.devices.add(deviceId);
        }
        String sid = newId();
        sessions.put(sid, a.uuid);
        return sid;
    }

    /** Merges one user into another: every area moves its data, the first user's sessions end. */
    void merge(Account from, Account into) {
        if (from == into) {
            throw fail(459, "Nothing to merge: the accounts are the same");
        }
        for (Map.Entry<String, String> e : from.identities.entrySet()) {
            if (!into.identities.containsKey(e.getKey())) {
                into.identities.put(e.getKey(), e.getValue());
            }
        }
        into.devices.addAll(from.devices);
        for (Area area : areas) {
            area.merged(from, into);
        }
        from.identities.clear();
        from.mergedInto = into.uuid;
        sessions.values().removeIf(from.uuid::equals);
        into.touch();
    }

    // ---------------------------------------------------------------- JSON and misc helpers

    static Fail fail(int code, String message) {
        return new Fail(code, message);
    }

    /** An error answer: the HTTP status is the code when it is one (400-599), else 400. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An ordered map from key/value pairs; null values are kept. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * The map without its null values: users are answered this way, since the SDK reads a JSON
     * null with optString as the text "null", and an absent key as unset.
     */
    static Map<String, Object> present(Map<String, Object> m) {
        m.values().removeIf(Objects::isNull);
        return m;
    }

    /** The v2 envelope. */
    static Map<String, Object> data(Object payload) {
        return map("data", payload);
    }

    /** 32 lower-case hex characters, the form of uuids and session ids. */
    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** RFC 3339 in UTC, e.g. 2025-01-01T12:00:00.000Z. */
    static String rfc3339(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    static String now() {
        return rfc3339(new Date());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    static List<String> strings(Object o) {
        List<String> list = new ArrayList<String>();
        if (o instanceof Collection) {
            for (Object item : (Collection<Object>) o) {
                list.add(str(item));
            }
        }
        return list;
    }

    /** The list-user form of friends, followers and requests. */
    static Map<String, Object> listUser(Account a, Collection<String> sources) {
        return present(map("uuid", a.uuid, "username", a.username, "display_name", a.displayName, "name", a.name,
                "profile_image_url", a.pictureUrl, "sources", new ArrayList<String>(sources)));
    }

    // ---------------------------------------------------------------- request

    /** One request: method, path without outer slashes, decoded query, JSON body and session user. */
    static final class Req {
        final String method;
        final String path;
        final String[] seg;
        final Map<String, String> query = new HashMap<String, String>();
        final Map<String, Object> body;
        final String sid;
        final Account me;
        private final List<String> args = new ArrayList<String>();

        @SuppressWarnings("unchecked")
        Req(StandInGameServer s, HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            String[] parts = raw.isEmpty() ? new String[0] : raw.split("/");
            for (int i = 0; i < parts.length; i++) {
                parts[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            seg = parts;
            path = String.join("/", parts);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            byte[] in = ex.getRequestBody().readAllBytes();
            Object parsed;
            try {
                parsed = in.length == 0 ? null : JSON.readValue(in, Object.class);
            } catch (IOException e) {
                throw fail(400, "The body is not JSON: " + e.getMessage());
            }
            if (parsed != null && !(parsed instanceof Map)) {
                throw fail(400, "The body must be a JSON object");
            }
            body = parsed == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) parsed;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            sid = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            Account a = sid == null ? null : s.users.get(s.sessions.get(sid));
            me = a == null || a.mergedInto != null ? null : a;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /**
         * True when the method is m and the path matches the pattern, where "*" matches one
         * segment; the matched segments become arg(0), arg(1), ...
         */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != seg.length) {
                return false;
            }
            List<String> found = new ArrayList<String>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) {
                    found.add(seg[i]);
                } else if (!p[i].equals(seg[i])) {
                    return false;
                }
            }
            args.clear();
            args.addAll(found);
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        /** The session's user; 401 without a valid session. */
        Account me() {
            if (me == null) {
                throw fail(401, "Unknown or missing session");
            }
            return me;
        }

        /** A nested body object, empty when absent. */
        Map<String, Object> obj(String key) {
            return StandInGameServer.obj(body.get(key));
        }

        /** A value two levels down the body, e.g. str("user", "email"). */
        String str(String outer, String key) {
            return StandInGameServer.str(obj(outer).get(key));
        }

        /** A query value as an int, or the default. */
        int num(String key, int def) {
            String v = query.get(key);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }
    }

    // ---------------------------------------------------------------- user

    /** A user account and what belongs to it directly. */
    static final class Account {
        final String uuid;
        String state;
        String username;
        String displayName;
        String name;
        String email;
        String password;
        String gender;
        String birthdate;
        String pictureUrl;
        final String createdAt = now();
        String updatedAt = createdAt;
        /** Set once the user was merged into another one. */
        String mergedInto;
        /** Connected outside accounts: source ("facebook", "google", ...) to the account's id there. */
        final Map<String, String> identities = new LinkedHashMap<String, String>();
        /** The user keys of the outside account ids, by source. */
        static final Map<String, String> ID_KEYS = Map.of("facebook", "fb_uid", "google", "google_uid", "twitter", "tw_uid");
        final Set<String> devices = new LinkedHashSet<String>();
        final Map<String, String> pushIds = new HashMap<String, String>();
        final Set<String> blocked = new LinkedHashSet<String>();
        final Map<String, Object> metadata = new LinkedHashMap<String, Object>();
        final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();

        Account(String uuid, String state) {
            this.uuid = uuid;
            this.state = state;
        }

        void touch() {
            updatedAt = now();
        }

        /** The user object as RaveCoreSupport.parseUser and the dao User read it, unset values left out. */
        Map<String, Object> json() {
            Map<String, Object> m = map("uuid", uuid, "username", username, "display_name", displayName, "name", name,
                    "email", email, "gender", gender, "birthdate", birthdate, "profile_image_url", pictureUrl,
                    "state", state, "is_confirmed", false, "username_state", username == null ? "unset" : "set",
                    "created_at", createdAt, "updated_at", updatedAt);
            for (Map.Entry<String, String> e : ID_KEYS.entrySet()) {
                m.put(e.getValue(), identities.get(e.getKey()));
            }
            return present(m);
        }
    }
}
