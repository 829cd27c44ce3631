/*
 * A read-only adapter that exposes a stored GroupApplication row through the RaveGroupApplication
 * interface. Each getter passes a row field through, with getRaveId mapped to the row's uuid and
 * getGroupKey to its key.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupApplication;
import co.midalor.sdk.internal.dao.GroupApplication;

public class RaveGroupApplicationImpl implements RaveGroupApplication {

    /**
     * Package-private rather than private, so other classes in this package can reach the wrapped
     * row.
     */
    GroupApplication groupApplication;

    public RaveGroupApplicationImpl(GroupApplication groupApplication) {
        this.groupApplication = groupApplication;
    }

    @Override
    public String getDisplayName() {
        return groupApplication.getDisplayName();
    }

    @Override
    public String getGroupKey() {
        return groupApplication.getKey();
    }

    @Override
    public String getProfilePictureUrl() {
        return groupApplication.getProfileImageUrl();
    }

    @Override
    public String getRaveId() {
        return groupApplication.getUuid();
    }

    @Override
    public String getSentAt() {
        return groupApplication.getSentAt();
    }

    @Override
    public String getUsername() {
        return groupApplication.getUsername();
    }

}
