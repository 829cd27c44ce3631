/* Stand-in for the game's backend server (a game's own server can't be had here), used by tests and the start command. */
package standin.gameserver;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.gameserver.StandInGameServer.data;
import static standin.gameserver.StandInGameServer.fail;
import static standin.gameserver.StandInGameServer.map;

/**
 * Leaderboards and scores (each user's best score per board), achievements, and app data keys
 * (each user's save key; a merge leaves the keys of both users unresolved until one is chosen).
 * A score for an unknown board creates a descending board with that key.
 */
final class GameRoutes implements StandInGameServer.Area {

    private final StandInGameServer s;
    private final Map<String, Board> boards = new LinkedHashMap<>();
    /** Achievement key -> {uuid, key, name, description}. */
    private final Map<String, String[]> achievements = new LinkedHashMap<>();
    /** User uuid -> unlocked achievement keys. */
    private final Map<String, Set<String>> unlocked = new HashMap<>();
    /** User uuid -> app data keys: the selected one first (null when unresolved), then unresolved ones. */
    private final Map<String, List<String>> dataKeys = new HashMap<>();

    /** A leaderboard and the best score {score, time in ms} of each user. */
    private static final class Board {
        final String key;
        final String name;
        final boolean asc;
        final int sorter;
        final Map<String, long[]> scores = new LinkedHashMap<>();

        Board(String key, String name, boolean asc, int sorter) {
            this.key = key;
            this.name = name;
            this.asc = asc;
            this.sorter = sorter;
        }

        boolean better(long[] a, long[] b) {
            return b == null || (asc ? a[0] < b[0] : a[0] > b[0]);
        }
    }

    GameRoutes(StandInGameServer s) {
        this.s = s;
    }

    void leaderboard(String key, String name, boolean ascending) {
        boards.put(key, new Board(key, name, ascending, boards.size()));
    }

    void achievement(String key, String name, String description) {
        achievements.put(key, new String[] {StandInGameServer.newId(), key, name, description});
    }

    /** The user's selected app data key (made on first use), or null while keys are unresolved. */
    String selectedKey(StandInGameServer.Account a) {
        return keys(a.uuid).get(0);
    }

    @Override
    public Object handle(StandInGameServer.Req r) {
        if (r.is("GET", "me/application/app_data_keys/status")) {
            List<String> keys = keys(r.me().uuid);
            return map("selected_key", keys.get(0), "unresolved_keys", keys.subList(1, keys.size()));
        }
        if (r.is("POST", "me/application/leaderboards/*/scores")) {
            StandInGameServer.Account me = r.me();
            Map<String, Object> entry = r.obj("leaderboard");
            if (!(entry.get("score") instanceof Number)) {
                throw fail(400, "No score");
            }
            String key = r.arg(0);
            if (!boards.containsKey(key)) {
                leaderboard(key, key, false);
            }
            Board b = boards.get(key);
            long[] score = {((Number) entry.get("score")).longValue(), time(StandInGameServer.str(entry.get("timestamp")))};
            if (b.better(score, b.scores.get(me.uuid))) {
                b.scores.put(me.uuid, score);
            }
            return map("leaderboard", boardJson(b, me));
        }
        if (r.is("GET", "me/application/leaderboards")) {
            List<Object> list = new ArrayList<>();
            for (Board b : boards.values()) {
                list.add(boardJson(b, r.me()));
            }
            return data(list);
        }
        if (r.is("GET", "me/application/leaderboards/*")) {
            return data(boardJson(board(r.arg(0)), r.me()));
        }
        if (r.is("GET", "me/application/leaderboards/*/scores") || r.is("GET", "me/application/leaderboards/*/scores/contacts")) {
            return data(map("scores", scores(r, board(r.arg(0)), r.seg.length == 6)));
        }
        if (r.is("PUT", "me/application/achievements/*")) {
            StandInGameServer.Account me = r.me();
            if (!achievements.containsKey(r.arg(0))) {
                achievement(r.arg(0), r.arg(0), null);
            }
            unlocked.computeIfAbsent(me.uuid, k -> new LinkedHashSet<>()).add(r.arg(0));
            return map();
        }
        if (r.is("GET", "me/application/achievements")) {
            Set<String> mine = unlocked.getOrDefault(r.me().uuid, Set.of());
            List<Object> list = new ArrayList<>();
            for (String[] a : achievements.values()) {
                list.add(map("uuid", a[0], "key", a[1], "name", a[2], "description", a[3], "sorter", list.size(),
                        "unlocked", mine.contains(a[1]), "image_url", null));
            }
            return data(list);
        }
        return null;
    }

    @Override
    public void merged(StandInGameServer.Account from, StandInGameServer.Account into) {
        for (Board b : boards.values()) {
            long[] score = b.scores.remove(from.uuid);
            if (score != null && b.better(score, b.scores.get(into.uuid))) {
                b.scores.put(into.uuid, score);
            }
        }
        Set<String> fromUnlocked = unlocked.remove(from.uuid);
        if (fromUnlocked != null) {
            unlocked.computeIfAbsent(into.uuid, k -> new LinkedHashSet<>()).addAll(fromUnlocked);
        }
        List<String> fromKeys = dataKeys.remove(from.uuid);
        if (fromKeys != null) {
            Set<String> all = new LinkedHashSet<>(keys(into.uuid));
            all.addAll(fromKeys);
            all.remove(null);
            List<String> keys = new ArrayList<>();
            keys.add(null);
            keys.addAll(all);
            dataKeys.put(into.uuid, keys);
        }
    }

    private List<String> keys(String uuid) {
        return dataKeys.computeIfAbsent(uuid, k -> new ArrayList<>(List.of(StandInGameServer.newId())));
    }

    private Board board(String keyAndVersion) {
        Board b = boards.get(keyAndVersion.split("@")[0]);
        if (b == null) {
            throw fail(404, "No leaderboard " + keyAndVersion);
        }
        return b;
    }

    private static long time(String rfc3339) {
        try {
            return OffsetDateTime.parse(rfc3339).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return System.currentTimeMillis();
        }
    }

    /** The uuids with a score, best first (earlier on a tie); with me, only me and my contacts. */
    private List<String> ranking(Board b, StandInGameServer.Account me) {
        List<String> list = new ArrayList<>();
        for (String uuid : b.scores.keySet()) {
            if (me == null || uuid.equals(me.uuid) || s.people.isContact(me.uuid, uuid)) {
                list.add(uuid);
            }
        }
        list.sort((x, y) -> {
            long[] a = b.scores.get(x);
            long[] c = b.scores.get(y);
            return a[0] != c[0] ? (b.better(a, c) ? -1 : 1) : Long.compare(a[1], c[1]);
        });
        return list;
    }

    /** The Leaderboard bean as the dao entity reads it, for the session's user. */
    private Map<String, Object> boardJson(Board b, StandInGameServer.Account me) {
        long[] mine = b.scores.get(me.uuid);
        int global = ranking(b, null).indexOf(me.uuid);
        int contacts = ranking(b, me).indexOf(me.uuid);
        return map("key", b.key, "name", b.name, "description", null, "sorter", b.sorter, "entries", b.scores.size(),
                "globalPosition", global < 0 ? null : global + 1, "contactsPosition", contacts < 0 ? null : contacts + 1,
                "highScore", mine == null ? null : mine[0], "highScoreTimestamp", mine == null ? null : mine[1],
                "isAsc", b.asc, "version", 1, "latestVersion", 1);
    }

    /**
     * A window of the ranking: around user_uuid or score (adjacent places each side, or the page
     * of page_size holding it), else page (1-based) of page_size (25 when absent).
     */
    private List<Object> scores(StandInGameServer.Req r, Board b, boolean contactsOnly) {
        List<String> rank = ranking(b, contactsOnly ? r.me() : null);
        int adjacent = r.num("adjacent", -1);
        int size = Math.max(r.num("page_size", 25), 1);
        String user = r.query.get("user_uuid");
        int from;
        int to;
        if (user != null || r.query.containsKey("score")) {
            int at = user != null ? rank.indexOf(user) : 0;
            if (user == null) {
                long[] probe = {r.num("score", 0), Long.MAX_VALUE};
                while (at < rank.size() && !b.better(probe, b.scores.get(rank.get(at)))) {
                    at++;
                }
            }
            if (at < 0) {
                return new ArrayList<>();
            }
            from = adjacent >= 0 ? Math.max(0, at - adjacent) : at / size * size;
            to = adjacent >= 0 ? at + adjacent + 1 : from + size;
        } else {
            from = (Math.max(r.num("page", 1), 1) - 1) * size;
            to = from + size;
        }
        List<Object> list = new ArrayList<>();
        for (int i = from; i < Math.min(to, rank.size()); i++) {
            StandInGameServer.Account a = s.users.get(rank.get(i));
            list.add(StandInGameServer.present(map("user_uuid", a.uuid, "user_display_name", a.displayName,
                    "user_profile_image_url", a.pictureUrl, "score", b.scores.get(a.uuid)[0], "position", i + 1)));
        }
        return list;
    }
}
