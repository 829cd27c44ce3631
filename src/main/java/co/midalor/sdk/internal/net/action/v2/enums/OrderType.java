package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Order of an activity feed, sent by name as the "order" query value.
 */
public enum OrderType {
    ASC,
    DESC
}
