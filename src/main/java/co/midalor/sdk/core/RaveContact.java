package co.midalor.sdk.core;

import java.util.HashMap;
import java.util.List;

/**
 * A contact of the current user: either a Rave user ("Raveful") or a person known only to a
 * third-party source such as Facebook ("Raveless").
 */
public interface RaveContact {

    String getDisplayName();

    /**
     * @return the contact's ids keyed by connect plugin name ("Facebook", "Google+", ...)
     */
    HashMap<String, String> getExternalIds();

    /**
     * @return the Rave id of a Rave user, otherwise "source:id"
     */
    String getKey();

    String getPictureURL();

    /**
     * @return the Rave id, or null for a contact that is not a Rave user
     */
    String getRaveId();

    /**
     * @return the sources the contact came from, e.g. "facebook", "gg", "contacts"
     */
    List<String> getSource();

    String getThirdPartySource();

    /**
     * @return the Rave user behind the contact, or null
     */
    RaveUser getUser();

    boolean isEmail();

    boolean isFacebook();

    boolean isGoogleIdentity();

    boolean isGooglePlus();

    boolean isMidaLor();
}
