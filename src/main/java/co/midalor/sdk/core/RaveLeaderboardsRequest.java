/*
 * Carries the parameters for one leaderboard score query. Callers set fields on the nested
 * builder, and build() hands them to the constructor. The constructor validates the key, resolves
 * the current user's id when mine is set, and substitutes a guest's cached high score before
 * storing everything. Throughout, -1 and false mean unset. Only an empty key throws; the other
 * missing-parameter checks just log through RaveLog, so an incomplete request is still returned.
 */
package co.midalor.sdk.core;

import android.text.TextUtils;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.util.logger.RaveLog;

public class RaveLeaderboardsRequest {
    /**
     * This instance field is initialized before the constructor body runs, so the RaveLog calls
     * inside the constructor already see the simple class name.
     */
    String TAG = getClass().getSimpleName();

    /**
     * Accumulates values through chained setters, and anything not set keeps its -1 or false
     * default, which the constructor reads as absent. Each build() creates a new request from the
     * builder's current fields.
     */
    public static class LeaderboardsRequestBuilder {
        private String        key;
        private int           pageSize    = -1;
        private int           page        = -1;
        private int           adjacent    = -1;
        private boolean       mine        = false;
        private boolean       contacts    = false;
        private boolean       update      = false;
        private int           score       = -1;
        private int           version     = -1;
        RaveCompletionListener listener;

        public LeaderboardsRequestBuilder adjacent(int adjacent) {
            this.adjacent = adjacent;
            return this;
        }

        /**
         * The argument order must match the constructor signature, which puts page before
         * pageSize; swapping them would silently exchange the two ints.
         */
        public RaveLeaderboardsRequest build() {
            return new RaveLeaderboardsRequest(key, page, pageSize, adjacent, mine, contacts, score, version, update,
                                               listener);
        }

        public LeaderboardsRequestBuilder contacts(boolean contacts) {
            this.contacts = contacts;
            return this;
        }

        public LeaderboardsRequestBuilder key(String key) {
            this.key = key;
            return this;
        }

        public LeaderboardsRequestBuilder listener(RaveCompletionListener listener) {
            this.listener = listener;
            return this;
        }

        public LeaderboardsRequestBuilder mine(boolean mine) {
            this.mine = mine;
            return this;
        }

        public LeaderboardsRequestBuilder page(int page) {
            this.page = page;
            return this;
        }

        public LeaderboardsRequestBuilder pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public LeaderboardsRequestBuilder score(int score) {
            this.score = score;
            return this;
        }

        public LeaderboardsRequestBuilder update(boolean update) {
            this.update = update;
            return this;
        }

        public LeaderboardsRequestBuilder version(int version) {
            this.version = version;
            return this;
        }
    }

    private String   key;
    private int      pageSize = -1;
    private int      page     = -1;
    private int      adjacent = -1;
    private int      score    = -1;
    private boolean  contacts = false;
    private int      version  = -1;
    private boolean  update   = false;
    private boolean  mine     = false;
    /**
     * Has no builder setter; only the constructor fills it, and only for a mine request by a
     * non-guest whose meta user exists.
     */
    private String   uuid     = null;
    private RaveCompletionListener listener;

    public RaveLeaderboardsRequest(String key, int page, int pageSize, int adjacent, boolean mine, boolean contacts, int score, int version, boolean update, RaveCompletionListener listener) {

        // Validate the request arguments
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Invalid key argument");
        }

        if (mine) {
            // The cast throws ClassCastException if authenticationManager is not a
            // RaveCoreAuthentication.
            RaveMetaUser user = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
            // A guest gets null here even when a meta user exists, so a guest's mine request can
            // only be anchored by score or page.
            uuid = (user == null || MidaLor.isLoggedInAsGuest()) ? null : user.getRaveId();
        }

        // Guests have no id, so fall back to their cached high score
        if (MidaLor.isLoggedInAsGuest() && mine && score == -1)  {
            Integer rawScore = MidaLor.getManager().getMeManager().getCache().getHighScore(key);
            // Only a score left at -1 is replaced, so an explicit score(...) on the builder wins.
            // Example: a guest with mine true and a cached high score of 1200 gets score 1200.
            // With no cached score, score stays -1, and if page is also -1 the check below logs as
            // well.
            if (rawScore != null) {
                score = rawScore;
            } else {
                RaveLog.e(TAG, "Can't fetch scores by user who is guest with no score");
            }
        }

        // Logs but does not throw, so updateMyGlobalScoresAdjacent(key, -1, null) still yields a
        // request with both values at -1.
        if (pageSize == -1 && adjacent == -1) {
            RaveLog.e(TAG, "Must have either PageSize or Adjacent scores set");
        }

        // Tests uuid rather than mine, so a guest request with mine set still fails this check
        // when neither the cache nor the caller supplied a score and no page was given.
        if (uuid == null && score == -1 && page == -1) {
            RaveLog.e(TAG, "Must have either Page, score, or Mine param set");
        }

        // At this point score may hold the cached high score instead of the builder's value; uuid
        // was already written above and is not reassigned.
        this.key = key;
        this.page = page;
        this.pageSize = pageSize;
        this.adjacent = adjacent;
        this.mine = mine;
        this.contacts = contacts;
        this.score = score;
        this.version = version;
        this.listener = listener;
        this.update = update;
    }

    public int getAdjacent() {

        return adjacent;
    }

    public String getKey() {

        return key;
    }

    public RaveCompletionListener getListener() {

        return listener;
    }

    public int getPage() {

        return page;
    }

    public int getPageSize() {

        return pageSize;
    }

    /**
     * Returns the possibly substituted score, so for a guest mine request it can differ from the
     * value the builder was given.
     */
    public int getScore() {

        return score;
    }

    public String getUuid() {

        return uuid;
    }

    public int getVersion() {

        return version;
    }

    public boolean isContacts() {

        return contacts;
    }

    public boolean isMine() {

        return mine;
    }

    /**
     * Exposes the builder's update flag; RaveLeaderboards never calls update(...), so its requests
     * always carry false.
     */
    public boolean requestUpdate() {
        return update;
    }
}
