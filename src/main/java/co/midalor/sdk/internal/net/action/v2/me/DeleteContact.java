package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.DeleteContactRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * DELETE "me/contacts" with body {"user":{"uuid":..}}: removes one contact of the current user.
 */
public class DeleteContact extends AbsNetworkAction<DeleteContactRequestEntity> {
    private static final String PATH = "contacts";

    public DeleteContact() {
        super(PATH, ActionMethod.DELETE, BaseResponseEntity.class);
    }

    /**
     * The uuid of the contact this action removes, read from its body.
     */
    public String getContactUuid() {
        return getRequestEntity().getUser().getUuid();
    }
}
