package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Activity feed GetActivities reads; its lower-case name is the last path segment
 * ("activities/{feed}").
 */
public enum FeedType {
    /** The current user's own activities. */
    ME,
    /** Activities of the current user's contacts. */
    CONTACTS,
    /** Activities of the current application. */
    APPLICATION
}
