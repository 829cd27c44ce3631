/* Stand-in for the game's backend server (a game's own server can't be had here), used by tests and the start command. */
package standin.gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static standin.gameserver.StandInGameServer.fail;
import static standin.gameserver.StandInGameServer.map;

/**
 * Accounts and sessions: registration (anonymous, e-mail/password, plugin), sessions, merges,
 * plugin connections, devices, access tokens, password reset, the external-auth lookup, and the
 * application config with its skin bundle. Plugin credentials arrive under the plugin's auth key, e.g.
 * {"facebook":{"token":"fbtoken:app:uid:perms"}} or {"google_id":{"id_token":"idtoken:client:id"}};
 * the account id is the token's third ":" part (the whole token when it has none), and the source
 * is the key without a trailing "_id".
 */
final class AuthRoutes implements StandInGameServer.Area {

    /** Lifetime of an access token, in seconds. */
    private static final long TOKEN_SECONDS = 3600;

    private final StandInGameServer s;
    /** Session id -> {access token, expiry in ms}. */
    private final Map<String, Object[]> accessTokens = new HashMap<>();

    AuthRoutes(StandInGameServer s) {
        this.s = s;
    }

    @Override
    public Object handle(StandInGameServer.Req r) throws Exception {
        if (r.is("GET", "applications/*/config")) {
            byte[] zip = bundle(r.arg(0));
            return map("control", map("app_uuid", r.arg(0), "app_version", r.query.get("app_version")),
                    "config_bundle", map("md5", md5(zip), "url", s.getUrl() + "/applications/" + r.arg(0) + "/config/bundle.zip"));
        }
        if (r.is("GET", "applications/*/config/bundle.zip")) {
            return bundle(r.arg(0));
        }
        if (r.is("POST", "auth/register")) {
            String email = r.str("user", "email");
            String password = r.str("user", "password");
            if (email == null || password == null) {
                throw fail(400, "E-mail and password are required");
            }
            if (s.find("email", email) != null) {
                throw fail(440, "The e-mail address is already registered");
            }
            StandInGameServer.Account a = s.register(null, "authenticated");
            a.email = email;
            a.password = password;
            a.displayName = r.str("user", "display_name");
            addDevice(a, r);
            return map("user", a.json());
        }
        if (r.is("POST", "auth/register/anonymous")) {
            String uuid = r.str("user", "uuid");
            StandInGameServer.Account a = uuid == null ? null : s.users.get(uuid);
            if (a != null && (a.mergedInto != null || !"anonymous".equals(a.state))) {
                throw fail(403, "User " + uuid + " is no longer an anonymous user");
            }
            if (a == null) {
                a = s.register(uuid != null && uuid.matches("[0-9a-f]{32}") ? uuid : null, "anonymous");
            }
            addDevice(a, r);
            return map("user", a.json());
        }
        if (r.is("POST", "auth/sessions")) {
            StandInGameServer.Account a = s.users.get(r.str("user", "uuid"));
            String device = r.str("device", "identifier");
            if (a == null) {
                throw fail(401, "No user " + r.str("user", "uuid"));
            }
            if (a.mergedInto != null) {
                throw fail(403, "User " + a.uuid + " was merged into another user");
            }
            if (!"anonymous".equals(a.state) && (device == null || !a.devices.contains(device))) {
                throw fail(401, "This user signs in with credentials on an unknown device");
            }
            return map("sid", s.openSession(a, device));
        }
        if (r.is("POST", "auth/sessions/password")) {
            return map("sid", s.openSession(byPassword(r), r.str("device", "identifier")));
        }
        if (r.is("POST", "auth/sessions/password/forgot")) {
            StandInGameServer.Account a = s.find("email", String.valueOf(r.str("user", "email")));
            if (a == null) {
                throw fail(401, "No account with this e-mail address");
            }
            if (a.password == null) {
                throw fail(204, "This account has no password");
            }
            s.passwordResets.add(a.email);
            return map();
        }
        if (r.is("DELETE", "auth/sessions")) {
            accessTokens.remove(r.sid);
            if (r.sid == null || s.sessions.remove(r.sid) == null) {
                throw fail(401, "Unknown or missing session");
            }
            return map();
        }
        if (r.is("POST", "auth/merge/password")) {
            StandInGameServer.Account into = byPassword(r);
            s.merge(r.me(), into);
            return map("uuid", into.uuid);
        }
        if (r.is("POST", "auth/merge")) {
            StandInGameServer.Account into = s.users.get(r.str("user", "uuid"));
            if (into == null || into.mergedInto != null || !into.devices.contains(r.str("device", "identifier"))) {
                throw fail(453, "Merge refused: the user does not know this device");
            }
            String sid = r.str("session", "sid");
            StandInGameServer.Account from = sid == null ? r.me() : s.users.get(s.sessions.get(sid));
            if (from == null) {
                throw fail(401, "Unknown session " + sid);
            }
            s.merge(from, into);
            return map("uuid", into.uuid);
        }
        if (r.is("POST", "users/external_auth")) {
            for (String key : r.body.keySet()) {
                if (!key.equals("app") && !key.equals("device")) {
                    StandInGameServer.Account a = owner(r, key);
                    if (a == null) {
                        throw fail(404, "No user with these " + key + " credentials");
                    }
                    Map<String, Object> user = a.json();
                    user.put("selected_app_save_key", s.game.selectedKey(a));
                    return map("user", StandInGameServer.present(user));
                }
            }
            throw fail(400, "No credentials");
        }
        if (r.is("POST", "auth/register/*")) {
            if (owner(r, r.arg(0)) != null) {
                throw fail(442, "This " + source(r.arg(0)) + " account belongs to another user");
            }
            StandInGameServer.Account a = s.register(null, "authenticated");
            a.identities.put(source(r.arg(0)), accountId(r, r.arg(0)));
            addDevice(a, r);
            return map("user", a.json());
        }
        if (r.is("POST", "auth/sessions/*")) {
            StandInGameServer.Account a = owner(r, r.arg(0));
            if (a == null) {
                throw fail(401, "No user with these " + r.arg(0) + " credentials");
            }
            return map("sid", s.openSession(a, r.str("device", "identifier")));
        }
        if (r.is("POST", "auth/merge/*")) {
            StandInGameServer.Account into = owner(r, r.arg(0));
            if (into == null) {
                throw fail(401, "No user with these " + r.arg(0) + " credentials");
            }
            s.merge(r.me(), into);
            return map("uuid", into.uuid);
        }
        if (r.is("POST", "me/connect/*")) {
            StandInGameServer.Account me = r.me();
            String key = r.arg(0);
            String id = accountId(r, key);
            String connected = me.identities.get(source(key));
            if (connected != null && !connected.equals(id)) {
                throw fail(445, "Another " + source(key) + " account is connected to this user");
            }
            StandInGameServer.Account owner = owner(r, key);
            if (owner != null && owner != me) {
                if (!Boolean.TRUE.equals(r.body.get("force"))) {
                    throw fail(442, "This " + source(key) + " account belongs to another user");
                }
                owner.identities.remove(source(key));
                owner.touch();
            }
            me.identities.put(source(key), id);
            if (!"authenticated".equals(me.state)) {
                me.state = "authenticated";
            }
            me.touch();
            return connectState(me, key, r.obj(key).get("auth_token") != null);
        }
        if (r.is("GET", "me/connect/*")) {
            return connectState(r.me(), r.arg(0), false);
        }
        if (r.is("DELETE", "me/connect/*")) {
            StandInGameServer.Account me = r.me();
            if (me.identities.remove(source(r.arg(0))) == null) {
                throw fail(432, "No " + source(r.arg(0)) + " account is connected");
            }
            me.touch();
            Map<String, Object> answer = connectState(me, r.arg(0), false);
            // The SDK keeps a value the user leaves out: the id just disconnected goes as null, so it is cleared.
            String idKey = StandInGameServer.Account.ID_KEYS.get(source(r.arg(0)));
            if (idKey != null) {
                StandInGameServer.obj(answer.get("user")).put(idKey, null);
            }
            return answer;
        }
        if (r.is("GET", "me/access_token")) {
            r.me();
            Object[] token = accessTokens.get(r.sid);
            if (token == null || (Long) token[1] <= System.currentTimeMillis()) {
                token = new Object[] {StandInGameServer.newId(), System.currentTimeMillis() + TOKEN_SECONDS * 1000};
                accessTokens.put(r.sid, token);
            }
            return map("access_token", token[0], "expires_in", ((Long) token[1] - System.currentTimeMillis()) / 1000);
        }
        if (r.is("POST", "me/devices")) {
            StandInGameServer.Account me = r.me();
            String device = r.str("device", "identifier");
            if (device == null) {
                throw fail(400, "No device identifier");
            }
            me.devices.add(device);
            me.pushIds.put(device, r.str("device", "push_id"));
            return map();
        }
        return null;
    }

    /** The user with the body's e-mail and password: 401 for an unknown e-mail, 201 for a wrong password. */
    private StandInGameServer.Account byPassword(StandInGameServer.Req r) {
        StandInGameServer.Account a = s.find("email", String.valueOf(r.str("user", "email")));
        if (a == null) {
            throw fail(401, "No account with this e-mail address");
        }
        if (a.password == null || !a.password.equals(r.str("user", "password"))) {
            throw fail(201, "Wrong e-mail and password combination");
        }
        return a;
    }

    private static void addDevice(StandInGameServer.Account a, StandInGameServer.Req r) {
        String device = r.str("device", "identifier");
        if (device != null) {
            a.devices.add(device);
        }
    }

    static String source(String key) {
        return key.endsWith("_id") ? key.substring(0, key.length() - 3) : key;
    }

    /** The outside account id in the credentials under key; 400 without a token. */
    private static String accountId(StandInGameServer.Req r, String key) {
        Map<String, Object> auth = r.obj(key);
        String token = StandInGameServer.str(auth.get("token"));
        if (token == null) {
            token = StandInGameServer.str(auth.get("id_token") != null ? auth.get("id_token") : auth.get("auth_token"));
        }
        if (token == null || token.isEmpty()) {
            throw fail(400, "No " + key + " token");
        }
        String[] parts = token.split(":");
        return parts.length > 2 ? parts[2] : token;
    }

    /** The live user the credentials under key belong to, or null. */
    private StandInGameServer.Account owner(StandInGameServer.Req r, String key) {
        String id = accountId(r, key);
        for (StandInGameServer.Account a : s.live()) {
            if (id.equals(a.identities.get(source(key)))) {
                return a;
            }
        }
        return null;
    }

    /** {"user":{...}, "<source>":{"connected":bool,"auth_token_consumed":bool}}, as the plugins' mapConnectResponse reads it. */
    private static Map<String, Object> connectState(StandInGameServer.Account me, String key, boolean consumed) {
        return map("user", me.json(), source(key),
                map("connected", me.identities.containsKey(source(key)), "auth_token_consumed", consumed));
    }

    /** The skin bundle: a zip with config.json naming the application; fixed entry times keep its MD5 stable. */
    private static byte[] bundle(String appId) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry entry = new ZipEntry("config.json");
        entry.setTime(0L);
        zip.putNextEntry(entry);
        zip.write(("{\"app_uuid\":\"" + appId + "\"}").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
