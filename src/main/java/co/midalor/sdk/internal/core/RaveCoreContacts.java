package co.midalor.sdk.internal.core;

/**
 * Internal part of the contacts manager, reached by casting MidaLor.contactsManager.
 */
public interface RaveCoreContacts {
}
