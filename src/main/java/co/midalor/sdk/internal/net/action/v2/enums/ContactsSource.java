package co.midalor.sdk.internal.net.action.v2.enums;

import android.text.TextUtils;

/**
 * Contacts source element, like facebook, twitter, google
 * Some of those have a postfix that has to be included in path (facebook, gplus, google)
 */
public enum ContactsSource {
    GG(null),
    FACEBOOK("facebook"),
    TWITTER(null),
    GPLUS("gplus"),
    GOOGLE("google_id"),
    CONTACTS(null);

    private String mPostfix = null;
    private String mExtraData = null;

    ContactsSource(String postfix) {
        mPostfix = postfix;
    }

    public String getExtraData() {
        return mExtraData;
    }

    /**
     * Enum constants are single shared instances, so this value is seen wherever this constant is
     * used until it is set again.
     */
    public ContactsSource setExtraData(String extraData) {
        mExtraData = extraData;
        return this;
    }

    /**
     * Appends "/" and the postfix when one is set, so GOOGLE turns "x" into "x/google_id". A null
     * postfix returns the path unchanged.
     */
    public String getPathWithSource(String path) {
        if (!TextUtils.isEmpty(mPostfix)) {
            path = path + "/" + mPostfix;
        }
        return path;
    }
}
