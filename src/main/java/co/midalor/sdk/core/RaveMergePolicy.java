package co.midalor.sdk.core;

/**
 * Decides whether the current user is merged into another Rave account when connecting a plugin
 * finds the plugin account already tied to that account. Set it with MidaLor.setMergePolicy.
 */
public interface RaveMergePolicy {

    /**
     * Receives the merge decision.
     */
    interface RaveMergeDecisionListener {
        /**
         * @param shouldMerge true to merge the current user into the other account
         */
        void mergeDecision(boolean shouldMerge);
    }

    /**
     * Called with the other account; the decision must be passed to the listener exactly once.
     *
     * @param otherUser the account the plugin account belongs to
     * @param listener receives the decision
     */
    void makeUserMergeDecision(RaveMergeUser otherUser, RaveMergeDecisionListener listener);
}
