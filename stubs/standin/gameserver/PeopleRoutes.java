/* Stand-in for the game's backend server (a game's own server can't be had here), used by tests and the start command. */
package standin.gameserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.gameserver.StandInGameServer.data;
import static standin.gameserver.StandInGameServer.fail;
import static standin.gameserver.StandInGameServer.listUser;
import static standin.gameserver.StandInGameServer.map;

/**
 * The current user's profile and the people around users: user lookups, blocks, reports,
 * metadata, friends lists (requests, tokens), following/followers lists, contacts and
 * identities, and posts to outside networks. Lists are kept per user and list key; each entry
 * keeps the sources it came from ("gg" for in-game actions, "phonebook", ...).
 */
final class PeopleRoutes implements StandInGameServer.Area {

    private final StandInGameServer s;
    /** user uuid -> list key -> friend uuid -> sources. */
    private final Map<String, Map<String, Map<String, Set<String>>>> friends = new LinkedHashMap<>();
    /** user uuid -> list key -> followed uuid -> sources. */
    private final Map<String, Map<String, Map<String, Set<String>>>> following = new LinkedHashMap<>();
    /** user uuid -> contact uuid -> sources. */
    private final Map<String, Map<String, Set<String>>> contacts = new LinkedHashMap<>();
    /** Pending friend requests: {from, to, list, ts}. */
    private final List<String[]> requests = new ArrayList<>();
    /** Friend request token -> {user uuid, list key}. */
    private final Map<String, String[]> tokens = new LinkedHashMap<>();
    /** Messages posted to outside networks: {user uuid, path, body}. */
    final List<Object[]> posts = new ArrayList<>();
    /** Uploaded profile pictures by file name, served at images/&lt;name&gt;. */
    private final Map<String, byte[]> pictures = new HashMap<>();

    PeopleRoutes(StandInGameServer s) {
        this.s = s;
    }

    @Override
    public Object handle(StandInGameServer.Req r) throws Exception {
        if (r.is("GET", "me")) {
            return map("user", r.me().json());
        }
        if (r.is("PUT", "me")) {
            Map<String, Object> user = updateMe(r.me(), r.obj("user"));
            return map("user", user, "data", user);
        }
        if (r.is("GET", "users")) {
            String field = r.query.containsKey("email") ? "email" : "username";
            StandInGameServer.Account a = s.find(field, String.valueOf(r.query.get(field)));
            List<Object> found = new ArrayList<>();
            if (a != null) {
                found.add(a.json());
            }
            return map("users", found, "data", map("users", found));
        }
        if (r.is("GET", "users/*")) {
            return map("user", s.user(r.arg(0)).json());
        }
        if (r.is("GET", "*/email/verify")) {
            StandInGameServer.Account a = s.find("email", String.valueOf(r.query.get("email")));
            return map("exists", a != null, "has_password", a != null && a.password != null);
        }
        if (r.is("GET", "me/blocked")) {
            List<Object> users = new ArrayList<>();
            for (String uuid : r.me().blocked) {
                users.add(s.users.get(uuid).json());
            }
            return map("users", users);
        }
        if (r.is("POST", "me/blocked")) {
            r.me().blocked.add(s.user(String.valueOf(r.body.get("blocked_uuid"))).uuid);
            return map();
        }
        if (r.is("DELETE", "me/blocked/*")) {
            r.me().blocked.remove(r.arg(0));
            return map();
        }
        if (r.is("POST", "me/report_user")) {
            s.user(r.str("user", "uuid"));
            r.me().reports.add(map("uuid", r.str("user", "uuid"), "data", r.body.get("data"), "ts", StandInGameServer.now()));
            return map();
        }
        if (r.is("GET", "me/metadata")) {
            return map("custom_metadata", StandInGameServer.JSON.writeValueAsString(r.me().metadata));
        }
        if (r.is("POST", "me/metadata")) {
            r.me().metadata.putAll(r.obj("custom_metadata"));
            return map();
        }
        return r.seg.length > 1 && r.seg[0].equals("me") && r.seg[1].equals("friends") ? friends(r)
                : r.path.contains("follow") || r.path.startsWith("me/contact_lists") ? follows(r) : others(r);
    }

    private Map<String, Object> updateMe(StandInGameServer.Account me, Map<String, Object> user) {
        String email = StandInGameServer.str(user.get("email"));
        StandInGameServer.Account holder = email == null ? null : s.find("email", email);
        if (holder != null && holder != me) {
            throw fail(440, "The e-mail address is already registered");
        }
        String username = StandInGameServer.str(user.get("username"));
        holder = username == null ? null : s.find("username", username);
        if (holder != null && holder != me) {
            throw fail(409, "The username is taken");
        }
        if (user.containsKey("username")) me.username = username;
        if (user.containsKey("email")) me.email = email;
        if (user.containsKey("display_name")) me.displayName = StandInGameServer.str(user.get("display_name"));
        if (user.containsKey("name")) me.name = StandInGameServer.str(user.get("name"));
        if (user.containsKey("gender")) me.gender = StandInGameServer.str(user.get("gender"));
        if (user.containsKey("birthdate")) {
            // Anything but a date (PutMe writes a missing birthdate as the text "null") clears it.
            String birthdate = StandInGameServer.str(user.get("birthdate"));
            me.birthdate = birthdate != null && birthdate.matches("\\d{4}-\\d{2}-\\d{2}.*") ? birthdate : null;
        }
        if ("anonymous".equals(me.state) && (me.username != null || me.displayName != null || me.name != null
                || me.email != null || me.gender != null || me.birthdate != null)) {
            me.state = "personalized";
        }
        me.touch();
        return me.json();
    }

    private Object friends(StandInGameServer.Req r) {
        StandInGameServer.Account me = r.me();
        if (r.is("GET", "me/friends/*/contacts")) {
            List<Object> users = new ArrayList<>();
            for (Map.Entry<String, Set<String>> e : list(friends, me.uuid, r.arg(0)).entrySet()) {
                users.add(listUser(s.users.get(e.getKey()), e.getValue()));
            }
            return map("users", users);
        }
        if (r.is("GET", "me/friends/*/requests/*")) {
            boolean received = r.arg(1).equals("received");
            List<Object> found = new ArrayList<>();
            for (String[] q : requests) {
                if (q[2].equals(r.arg(0)) && (received ? q[1] : q[0]).equals(me.uuid)) {
                    found.add(map("user", listUser(s.users.get(received ? q[0] : q[1]), List.of("gg")), "ts", q[3]));
                }
            }
            return map("requests", found);
        }
        if (r.is("POST", "me/friends/*/requests")) {
            StandInGameServer.Account to = s.user(String.valueOf(r.body.get("friend_uuid")));
            String listKey = r.arg(0);
            if (to == me || list(friends, me.uuid, listKey).containsKey(to.uuid)) {
                throw fail(409, "Already friends");
            }
            if (to.blocked.contains(me.uuid)) {
                throw fail(403, "The user does not take requests from you");
            }
            if (takeRequest(to.uuid, me.uuid, listKey)) {
                befriend(me.uuid, to.uuid, listKey);
            } else if (findRequest(me.uuid, to.uuid, listKey) == null) {
                requests.add(new String[] {me.uuid, to.uuid, listKey, StandInGameServer.now()});
            }
            return map();
        }
        if (r.is("PUT", "me/friends/*/requests/received/*")) {
            if (!takeRequest(r.arg(1), me.uuid, r.arg(0))) {
                throw fail(404, "No such friend request");
            }
            befriend(me.uuid, r.arg(1), r.arg(0));
            return map();
        }
        if (r.is("DELETE", "me/friends/*/requests/*/*")) {
            boolean received = r.arg(1).equals("received");
            if (!takeRequest(received ? r.arg(2) : me.uuid, received ? me.uuid : r.arg(2), r.arg(0))) {
                throw fail(404, "No such friend request");
            }
            return map();
        }
        if (r.is("DELETE", "me/friends/*/contacts/*")) {
            if (list(friends, me.uuid, r.arg(0)).remove(r.arg(1)) == null) {
                throw fail(404, "Not a friend");
            }
            list(friends, r.arg(1), r.arg(0)).remove(me.uuid);
            return map();
        }
        if (r.is("POST", "me/friends/*/requests/token")) {
            String token = StandInGameServer.newId();
            tokens.put(token, new String[] {me.uuid, r.arg(0)});
            return map("token", token);
        }
        if (r.is("POST", "me/friends/requests/*/claim")) {
            String[] t = tokens.remove(r.arg(0));
            if (t == null || s.users.get(t[0]).mergedInto != null || t[0].equals(me.uuid)) {
                throw fail(404, "Unknown or used friend request token");
            }
            befriend(me.uuid, t[0], t[1]);
            return map();
        }
        return null;
    }

    private Object follows(StandInGameServer.Req r) {
        StandInGameServer.Account me = r.me();
        if (r.is("POST", "me/following/*")) {
            for (String uuid : StandInGameServer.strings(r.body.get("followed_uuids"))) {
                if (s.user(uuid) == me) {
                    throw fail(400, "You can not follow yourself");
                }
                add(list(following, me.uuid, r.arg(0)), uuid, "gg");
            }
            return map();
        }
        if (r.is("GET", "following/*/contacts") || r.is("GET", "me/following/*/contacts")) {
            List<Object> users = new ArrayList<>();
            for (Map.Entry<String, Set<String>> e : list(following, me.uuid, r.arg(0)).entrySet()) {
                users.add(listUser(s.users.get(e.getKey()), e.getValue()));
            }
            return map("users", users);
        }
        if (r.is("GET", "followers/*/contacts") || r.is("GET", "me/followers/*/contacts")) {
            List<Object> users = new ArrayList<>();
            for (StandInGameServer.Account a : s.live()) {
                Set<String> sources = list(following, a.uuid, r.arg(0)).get(me.uuid);
                if (sources != null) {
                    users.add(listUser(a, sources));
                }
            }
            return map("users", users);
        }
        if (r.is("DELETE", "me/following/*/contacts/*")) {
            if (list(following, me.uuid, r.arg(0)).remove(r.arg(1)) == null) {
                throw fail(404, "Not followed");
            }
            return map();
        }
        if (r.is("POST", "me/contact_lists/sync/external/phonebook")) {
            for (String email : StandInGameServer.strings(r.body.get("emails"))) {
                StandInGameServer.Account a = s.find("email", email);
                for (String listKey : StandInGameServer.strings(r.body.get("list_names"))) {
                    if (a != null && a != me) {
                        add(list(following, me.uuid, listKey), a.uuid, "phonebook");
                    }
                }
            }
            return map();
        }
        if (r.is("POST", "me/contact_lists/sync/external/*")) {
            // The stand-in knows no outside friends: the lists stay as they are, the call is checked only.
            if (r.obj(r.arg(0)).isEmpty()) {
                throw fail(400, "No " + r.arg(0) + " credentials");
            }
            return map();
        }
        return null;
    }

    private Object others(StandInGameServer.Req r) {
        if (r.is("GET", "me/contacts")) {
            StandInGameServer.Account me = r.me();
            List<Object> found = new ArrayList<>();
            String thirdParty = r.query.get("with_third_party");
            for (Map.Entry<String, Set<String>> e : contactsOf(me.uuid).entrySet()) {
                StandInGameServer.Account a = s.users.get(e.getKey());
                found.add(map("user", a.json(), "source", new ArrayList<>(e.getValue()),
                        "third_party_source", a.identities.containsKey(AuthRoutes.source(String.valueOf(thirdParty))) ? thirdParty : null));
            }
            int offset = r.num("offset", 0);
            int limit = r.num("limit", found.size());
            return data(found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + limit)));
        }
        if (r.is("GET", "me/contacts/facebook")) {
            List<Object> found = new ArrayList<>();
            for (Map.Entry<String, Set<String>> e : contactsOf(r.me().uuid).entrySet()) {
                if (e.getValue().contains("facebook")) {
                    found.add(map("user", s.users.get(e.getKey()).json(), "source", "facebook"));
                }
            }
            return data(found);
        }
        if (r.is("POST", "me/contacts")) {
            StandInGameServer.Account me = r.me();
            String source = String.valueOf(r.body.get("source"));
            List<StandInGameServer.Account> found = new ArrayList<>();
            for (String email : StandInGameServer.strings(r.body.get("emails"))) found.add(s.find("email", email));
            for (String name : StandInGameServer.strings(r.body.get("usernames"))) found.add(s.find("username", name));
            for (String uuid : StandInGameServer.strings(r.body.get("uuids"))) found.add(s.users.get(uuid));
            for (StandInGameServer.Account a : found) {
                if (a != null && a.mergedInto == null && a != me) {
                    add(contactsOf(me.uuid), a.uuid, source);
                }
            }
            return data(null);
        }
        if (r.is("POST", "me/contacts/*")) {
            // Outside networks' friend lists are unknown here: nothing to add, the credentials are checked only.
            if (r.obj(r.arg(0)).isEmpty()) {
                throw fail(400, "No " + r.arg(0) + " credentials");
            }
            r.me();
            return data(null);
        }
        if (r.is("DELETE", "me/contacts")) {
            if (contactsOf(r.me().uuid).remove(r.str("user", "uuid")) == null) {
                throw fail(404, "Not a contact");
            }
            return data(null);
        }
        if (r.is("GET", "me/identities") || r.is("GET", "me/application/identities")) {
            return data(new ArrayList<>(r.me().identities.keySet()));
        }
        if (r.is("GET", "me/applications/*/friends")) {
            StandInGameServer.Account me = r.me();
            Map<String, Set<String>> all = new LinkedHashMap<>();
            for (Map<String, Set<String>> l : friends.getOrDefault(me.uuid, Map.of()).values()) {
                for (Map.Entry<String, Set<String>> e : l.entrySet()) {
                    all.computeIfAbsent(e.getKey(), k -> new LinkedHashSet<>()).addAll(e.getValue());
                }
            }
            List<Object> found = new ArrayList<>();
            for (Map.Entry<String, Set<String>> e : all.entrySet()) {
                found.add(map("user", s.users.get(e.getKey()).json(), "source", new ArrayList<>(e.getValue()),
                        "third_party_source", null));
            }
            return data(found);
        }
        if (r.is("GET", "me/applications/*/users")) {
            StandInGameServer.Account me = r.me();
            boolean exclude = "true".equals(r.query.get("exclude_contacts"));
            List<Object> found = new ArrayList<>();
            for (StandInGameServer.Account a : s.live()) {
                if (a != me && found.size() < r.num("limit", Integer.MAX_VALUE) && !(exclude && isContact(me.uuid, a.uuid))) {
                    found.add(a.json());
                }
            }
            return data(found);
        }
        if (r.is("POST", "me/profile_image")) {
            StandInGameServer.Account me = r.me();
            if (!(r.body.get("image") instanceof String)) {
                throw fail(400, "No image");
            }
            String name = StandInGameServer.newId() + ".jpg";
            pictures.put(name, Base64.getDecoder().decode((String) r.body.get("image")));
            me.pictureUrl = s.getUrl() + "/images/" + name;
            me.touch();
            return data(me.json());
        }
        if (r.is("GET", "images/*")) {
            if (!pictures.containsKey(r.arg(0))) {
                throw fail(404, "No image " + r.arg(0));
            }
            return pictures.get(r.arg(0));
        }
        if (r.is("POST", "me/facebook/brag") || r.is("POST", "me/facebook/message") || r.is("POST", "me/twitter/message")) {
            posts.add(new Object[] {r.me().uuid, r.path, r.body});
            return data(null);
        }
        return null;
    }

    /** True when b is among a's contacts, friends or followed users. */
    boolean isContact(String a, String b) {
        if (contactsOf(a).containsKey(b)) {
            return true;
        }
        for (Map<String, Map<String, Map<String, Set<String>>>> lists : List.of(friends, following)) {
            for (Map<String, Set<String>> l : lists.getOrDefault(a, Map.of()).values()) {
                if (l.containsKey(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void merged(StandInGameServer.Account from, StandInGameServer.Account into) {
        for (Map<String, Map<String, Map<String, Set<String>>>> lists : List.of(friends, following)) {
            for (Map.Entry<String, Map<String, Set<String>>> l : lists.getOrDefault(from.uuid, Map.of()).entrySet()) {
                for (Map.Entry<String, Set<String>> e : l.getValue().entrySet()) {
                    if (!e.getKey().equals(into.uuid)) {
                        list(lists, into.uuid, l.getKey()).computeIfAbsent(e.getKey(), k -> new LinkedHashSet<>()).addAll(e.getValue());
                    }
                }
            }
            lists.remove(from.uuid);
            for (Map<String, Map<String, Set<String>>> ofUser : lists.values()) {
                for (Map<String, Set<String>> l : ofUser.values()) {
                    Set<String> sources = l.remove(from.uuid);
                    if (sources != null && l != ofUser.get(into.uuid)) {
                        l.computeIfAbsent(into.uuid, k -> new LinkedHashSet<>()).addAll(sources);
                    }
                }
            }
        }
        Map<String, Set<String>> mine = contacts.remove(from.uuid);
        if (mine != null) {
            mine.remove(into.uuid);
            for (Map.Entry<String, Set<String>> e : mine.entrySet()) {
                contactsOf(into.uuid).computeIfAbsent(e.getKey(), k -> new LinkedHashSet<>()).addAll(e.getValue());
            }
        }
        for (Iterator<String[]> it = requests.iterator(); it.hasNext(); ) {
            String[] q = it.next();
            if (q[0].equals(from.uuid) || q[1].equals(from.uuid)) {
                it.remove();
            }
        }
    }

    private static Map<String, Set<String>> list(Map<String, Map<String, Map<String, Set<String>>>> lists, String uuid, String listKey) {
        return lists.computeIfAbsent(uuid, k -> new LinkedHashMap<>()).computeIfAbsent(listKey, k -> new LinkedHashMap<>());
    }

    private Map<String, Set<String>> contactsOf(String uuid) {
        return contacts.computeIfAbsent(uuid, k -> new LinkedHashMap<>());
    }

    private static void add(Map<String, Set<String>> list, String uuid, String source) {
        list.computeIfAbsent(uuid, k -> new LinkedHashSet<>()).add(source);
    }

    private void befriend(String a, String b, String listKey) {
        add(list(friends, a, listKey), b, "gg");
        add(list(friends, b, listKey), a, "gg");
    }

    private String[] findRequest(String from, String to, String listKey) {
        for (String[] q : requests) {
            if (q[0].equals(from) && q[1].equals(to) && q[2].equals(listKey)) {
                return q;
            }
        }
        return null;
    }

    private boolean takeRequest(String from, String to, String listKey) {
        return requests.remove(findRequest(from, to, listKey));
    }
}
