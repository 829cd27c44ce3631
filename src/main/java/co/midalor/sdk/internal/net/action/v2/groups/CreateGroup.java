/*
 * Creates a group with a POST to a fixed path, sending a CreateGroupRequestEntity and reading the
 * reply as a GetGroupResponseEntity, the same type GetGroup reads. The action itself holds no key
 * or id. Every group attribute travels in the body, which the nested builder fills one field at a
 * time.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupRequestEntity;

public class CreateGroup extends AbsNetworkAction<CreateGroupRequestEntity> {
    private static final String PATH = "groups";

    public CreateGroup() {
        this(PATH);
    }

    public CreateGroup(String path) {
        super(path, ActionMethod.POST, GetGroupResponseEntity.class);
    }

    @Override
    public String getPath() {
        // Returns the constant "groups" with no trailing slash and ignores the path passed to the
        // constructor, so the URL is the same on every call.
        return PATH;
    }

    public static class CreateGroupEntityBuilder extends IAction.RequestEntityBuilder<CreateGroupRequestEntity> {

        @Override
        public CreateGroupRequestEntity initRequestEntityBuilder() {
            // Assigns the new entity to pEntity; each setter below writes into it, so this call
            // has to come before them.
            pEntity = new CreateGroupRequestEntity();
            return pEntity;
        }

        public void setKey(String key) {
            pEntity.setKey(key);
        }

        public void setDisplayName(String displayName) {
            pEntity.setDisplay_name(displayName);
        }

        public void setIsPrivate(boolean isPrivate) {
            pEntity.setIs_private(isPrivate);
        }

        public void setIsVisible(boolean isVisible) {
            pEntity.setIs_visible(isVisible);
        }

        public void setIsClosed(boolean isClosed) {
            pEntity.setIs_closed(isClosed);
        }

    }
}
