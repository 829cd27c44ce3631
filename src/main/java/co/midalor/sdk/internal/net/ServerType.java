package co.midalor.sdk.internal.net;

/**
 * Kinds of server the actions can be sent to.
 */
public enum ServerType {
	/** The Rave game server at the ServerURL setting. */
	RAVE
}
