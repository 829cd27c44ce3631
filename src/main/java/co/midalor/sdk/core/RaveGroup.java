/*
 * Read-only view of a cached group: key, app id, display name, scope, visibility flags and the
 * admin flag.
 */
package co.midalor.sdk.core;

/**
 * A group as cached locally.
 */
public interface RaveGroup {

    String getAccountHandle();

    String getAppId();

    String getDisplayName();

    boolean getIsAdmin();

    String getKey();

    String getScope();

    boolean isClosed();

    boolean isPrivate();

    boolean isVisible();
}
