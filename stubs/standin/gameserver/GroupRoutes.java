/* Stand-in for the game's backend server (a game's own server can't be had here), used by tests and the start command. */
package standin.gameserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.gameserver.StandInGameServer.data;
import static standin.gameserver.StandInGameServer.fail;
import static standin.gameserver.StandInGameServer.map;

/**
 * Groups (v2 actions, all answers in {"data": ...}): create, modify, delete, search, members and
 * roles (OWNER, ADMIN, USER), invites, applications and blocks. The creator is the owner;
 * admins and the owner manage the group. An invisible group is seen by its members only, a
 * private one lists its members to members only, and joining a closed group takes an accepted
 * application (an open one is joined at once).
 */
final class GroupRoutes implements StandInGameServer.Area {

    private static final List<String> ROLES = List.of("USER", "ADMIN", "OWNER");

    private final StandInGameServer s;
    private final Map<String, Group> groups = new LinkedHashMap<>();

    private static final class Group {
        final String key;
        final String id = StandInGameServer.newId();
        String displayName;
        boolean isPrivate;
        boolean isVisible = true;
        boolean isClosed;
        /** Member uuid -> role. */
        final Map<String, String> members = new LinkedHashMap<>();
        /** Invited or applying uuid -> time sent. */
        final Map<String, String> invites = new LinkedHashMap<>();
        final Map<String, String> applications = new LinkedHashMap<>();
        final Set<String> blocked = new LinkedHashSet<>();

        Group(String key) {
            this.key = key;
        }
    }

    GroupRoutes(StandInGameServer s) {
        this.s = s;
    }

    @Override
    public Object handle(StandInGameServer.Req r) {
        if (!r.path.startsWith("groups") && !r.path.startsWith("me/groups")) {
            return null;
        }
        StandInGameServer.Account me = r.me();
        if (r.is("GET", "groups") || r.is("GET", "me/groups")) {
            String q = r.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            List<Object> list = new ArrayList<>();
            for (Group g : groups.values()) {
                boolean member = g.members.containsKey(me.uuid);
                if ((r.seg[0].equals("me") ? member : g.isVisible || member)
                        && (g.key + " " + g.displayName).toLowerCase(Locale.ROOT).contains(q)) {
                    list.add(groupJson(g, me));
                }
            }
            return data(list);
        }
        if (r.is("GET", "me/groups/invites") || r.is("GET", "me/groups/applications")) {
            List<Object> list = new ArrayList<>();
            for (Group g : groups.values()) {
                String sent = (r.seg[2].equals("invites") ? g.invites : g.applications).get(me.uuid);
                if (sent != null) {
                    list.add(person(g, me.uuid, "sent_at", sent));
                }
            }
            return data(list);
        }
        if (r.is("POST", "groups")) {
            String key = StandInGameServer.str(r.body.get("key"));
            if (key == null || key.isEmpty()) {
                throw fail(400, "A group needs a key");
            }
            if (groups.containsKey(key)) {
                throw fail(409, "Group " + key + " exists");
            }
            Group g = new Group(key);
            update(g, r.body);
            g.members.put(me.uuid, "OWNER");
            groups.put(key, g);
            return data(map("group", groupJson(g, me)));
        }
        if (r.seg[0].equals("me") || r.seg.length < 2) {
            return null;
        }
        Group g = groups.get(r.seg[1]);
        if (g == null || !g.isVisible && !g.members.containsKey(me.uuid)) {
            throw fail(404, "No group " + r.seg[1]);
        }
        if (r.is("GET", "groups/*")) {
            return data(map("group", groupJson(g, me)));
        }
        if (r.is("PUT", "groups/*")) {
            manage(g, me);
            update(g, r.body);
            return data(map("group", groupJson(g, me)));
        }
        if (r.is("DELETE", "groups/*")) {
            if (!"OWNER".equals(g.members.get(me.uuid))) {
                throw fail(403, "Only the owner deletes a group");
            }
            groups.remove(g.key);
            return data(null);
        }
        if (r.is("GET", "groups/*/members")) {
            if (g.isPrivate && !g.members.containsKey(me.uuid)) {
                throw fail(403, "The members of a private group are shown to members only");
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> m : g.members.entrySet()) {
                list.add(person(g, m.getKey(), "role", m.getValue()));
            }
            return data(list);
        }
        if (r.is("GET", "groups/*/members/*")) {
            return data(map("user", person(g, member(g, r.arg(1)), "role", g.members.get(r.arg(1)))));
        }
        if (r.is("DELETE", "groups/*/members/*")) {
            String role = g.members.get(member(g, r.arg(1)));
            if ("OWNER".equals(role) || !me.uuid.equals(r.arg(1)) && rank(g, me.uuid) <= ROLES.indexOf(role)) {
                throw fail(403, "Not allowed to remove this member");
            }
            g.members.remove(r.arg(1));
            return data(null);
        }
        if (r.is("GET", "groups/*/is_member/*")) {
            return data(map("is_member", String.valueOf(g.members.containsKey(r.arg(1)))));
        }
        if (r.is("PUT", "groups/*/change_role/*")) {
            String role = String.valueOf(r.body.get("role"));
            manage(g, me);
            member(g, r.arg(1));
            if (!ROLES.contains(role) || ROLES.indexOf(role) >= rank(g, me.uuid) && !"OWNER".equals(g.members.get(me.uuid))) {
                throw fail(403, "Not allowed to give the role " + role);
            }
            g.members.put(r.arg(1), role);
            return data(null);
        }
        if (r.is("GET", "groups/*/invites") || r.is("GET", "groups/*/applications")) {
            manage(g, me);
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> e : (r.seg[2].equals("invites") ? g.invites : g.applications).entrySet()) {
                list.add(person(g, e.getKey(), "sent_at", e.getValue()));
            }
            return data(list);
        }
        if (r.is("POST", "groups/*/invites/*")) {
            if (g.isClosed || g.isPrivate) {
                manage(g, me);
            } else {
                member(g, me.uuid);
            }
            String uuid = s.user(r.arg(1)).uuid;
            if (g.members.containsKey(uuid) || g.blocked.contains(uuid)) {
                throw fail(409, "The user is a member or blocked");
            }
            g.invites.put(uuid, StandInGameServer.now());
            return data(null);
        }
        if (r.is("PUT", "groups/*/invites/accept")) {
            if (g.invites.remove(me.uuid) == null) {
                throw fail(404, "No invite to group " + g.key);
            }
            g.applications.remove(me.uuid);
            g.members.putIfAbsent(me.uuid, "USER");
            return data(null);
        }
        if (r.is("DELETE", "groups/*/invites/*") || r.is("DELETE", "groups/*/applications/*")) {
            if (!me.uuid.equals(r.arg(1))) {
                manage(g, me);
            }
            if ((r.seg[2].equals("invites") ? g.invites : g.applications).remove(r.arg(1)) == null) {
                throw fail(404, "Nothing pending for " + r.arg(1));
            }
            return data(null);
        }
        if (r.is("POST", "groups/*/applications")) {
            if (g.blocked.contains(me.uuid)) {
                throw fail(403, "Blocked from group " + g.key);
            }
            if (g.members.containsKey(me.uuid)) {
                throw fail(409, "Already a member");
            }
            if (g.isClosed) {
                g.applications.put(me.uuid, StandInGameServer.now());
            } else {
                g.members.put(me.uuid, "USER");
                g.invites.remove(me.uuid);
            }
            return data(null);
        }
        if (r.is("PUT", "groups/*/applications/*/accept")) {
            manage(g, me);
            if (g.applications.remove(r.arg(1)) == null) {
                throw fail(404, "No application from " + r.arg(1));
            }
            g.invites.remove(r.arg(1));
            g.members.putIfAbsent(r.arg(1), "USER");
            return data(null);
        }
        if (r.is("GET", "groups/*/blocked")) {
            manage(g, me);
            List<Object> list = new ArrayList<>();
            for (String uuid : g.blocked) {
                list.add(person(g, uuid));
            }
            return data(list);
        }
        if (r.is("POST", "groups/*/blocked") || r.is("DELETE", "groups/*/blocked")) {
            manage(g, me);
            List<String> users = StandInGameServer.strings(r.body.get("users"));
            if (users.isEmpty()) {
                throw fail(400, "No users given");
            }
            for (String uuid : users) {
                if (r.method.equals("POST")) {
                    if (rank(g, uuid) >= rank(g, me.uuid)) {
                        throw fail(403, "Not allowed to block " + uuid);
                    }
                    g.blocked.add(s.user(uuid).uuid);
                    g.members.remove(uuid);
                    g.invites.remove(uuid);
                    g.applications.remove(uuid);
                } else {
                    g.blocked.remove(uuid);
                }
            }
            return data(null);
        }
        return null;
    }

    @Override
    public void merged(StandInGameServer.Account from, StandInGameServer.Account into) {
        for (Group g : groups.values()) {
            String role = g.members.remove(from.uuid);
            if (role != null && ROLES.indexOf(role) > rank(g, into.uuid)) {
                g.members.put(into.uuid, role);
            }
            for (Map<String, String> pending : List.of(g.invites, g.applications)) {
                String sent = pending.remove(from.uuid);
                if (sent != null && !g.members.containsKey(into.uuid)) {
                    pending.putIfAbsent(into.uuid, sent);
                }
            }
            if (g.blocked.remove(from.uuid)) {
                g.blocked.add(into.uuid);
            }
        }
    }

    /** The role's rank: -1 outside the group, 0 user, 1 admin, 2 owner. */
    private static int rank(Group g, String uuid) {
        String role = g.members.get(uuid);
        return role == null ? -1 : ROLES.indexOf(role);
    }

    private static void manage(Group g, StandInGameServer.Account me) {
        if (rank(g, me.uuid) < 1) {
            throw fail(403, "Only admins manage group " + g.key);
        }
    }

    private static String member(Group g, String uuid) {
        if (!g.members.containsKey(uuid)) {
            throw fail(404, uuid + " is not a member of group " + g.key);
        }
        return uuid;
    }

    private static void update(Group g, Map<String, Object> body) {
        if (body.containsKey("display_name")) g.displayName = StandInGameServer.str(body.get("display_name"));
        if (body.containsKey("is_private")) g.isPrivate = Boolean.TRUE.equals(body.get("is_private"));
        if (body.containsKey("is_visible")) g.isVisible = Boolean.TRUE.equals(body.get("is_visible"));
        if (body.containsKey("is_closed")) g.isClosed = Boolean.TRUE.equals(body.get("is_closed"));
    }

    /** The Group bean as the dao entity reads it, for the session's user. */
    private Map<String, Object> groupJson(Group g, StandInGameServer.Account me) {
        return map("key", g.key, "group_id", g.id, "display_name", g.displayName, "is_private", g.isPrivate,
                "is_visible", g.isVisible, "is_closed", g.isClosed, "is_admin", rank(g, me.uuid) >= 1,
                "app_id", null);
    }

    /** A member, invite, application or block entry: the person plus the extra key/value pair. */
    private Map<String, Object> person(Group g, String uuid, Object... extra) {
        StandInGameServer.Account a = s.users.get(uuid);
        Map<String, Object> m = map("key", g.key, "uuid", uuid, "name", a.name, "username", a.username,
                "display_name", a.displayName, "profile_image_url", a.pictureUrl);
        m.putAll(map(extra));
        return StandInGameServer.present(m);
    }
}
