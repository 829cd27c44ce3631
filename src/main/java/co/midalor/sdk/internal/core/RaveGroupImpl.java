/*
 * A read-only adapter that exposes a stored Group DAO row through the RaveGroup interface by
 * passing each getter through to the row.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroup;
import co.midalor.sdk.internal.dao.Group;

/**
 * Every getter reads the wrapped Group row at call time, so it reflects any later change made to
 * that same entity.
 */
public class RaveGroupImpl implements RaveGroup {

    private Group daoGroup;

    public RaveGroupImpl(Group group) {
        daoGroup = group;
    }

    @Override
    public String getAccountHandle() {
        return daoGroup.getAccountHandle();
    }

    @Override
    public String getAppId() {
        return daoGroup.getAppId();
    }

    @Override
    public String getDisplayName() {
        return daoGroup.getDisplayName();
    }

    @Override
    public boolean getIsAdmin() {
        return daoGroup.getIsAdmin();
    }

    @Override
    public String getKey() {
        return daoGroup.getKey();
    }

    @Override
    public String getScope() {
        return daoGroup.getScope();
    }

    @Override
    public boolean isClosed() {
        return daoGroup.getIsClosed();
    }

    @Override
    public boolean isPrivate() {
        return daoGroup.getIsPrivate();
    }

    @Override
    public boolean isVisible() {
        return daoGroup.getIsVisible();
    }

}
