package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Which list of PostContacts' body the posted values fill: emails, user uuids or usernames.
 */
public enum ContactsPostField {
    EMAILS,
    UUIDS,
    USERNAMES
}
