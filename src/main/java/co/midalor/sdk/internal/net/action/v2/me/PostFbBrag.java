/*
 * Defines a POST action to the "facebook/brag" path that answers with a BaseResponseEntity, plus a
 * builder for its body. The builder first creates a FacebookMessageRequestEntity in
 * initRequestEntityBuilder, then its chained setters fill the token and message into that same
 * object.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookMessageRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST "me/facebook/brag" with body {"facebook":{"token":..,...},"message":..}: brags on the
 * current user's Facebook wall.
 */
public class PostFbBrag extends AbsNetworkAction<FacebookMessageRequestEntity> {
    private static final String PATH = "facebook/brag";

    public PostFbBrag() {
        super(PATH, ActionMethod.POST, BaseResponseEntity.class);
    }

    /**
     * Setters write through pEntity, so they need initRequestEntityBuilder to have run first; the
     * token goes into the facebook holder that the entity creates itself, so no null check is
     * needed for it.
     */
    public static class PostFbBragRequestEntityBuilder extends IAction.RequestEntityBuilder<FacebookMessageRequestEntity> {

        private static final long serialVersionUID = 1L;

        @Override
        public FacebookMessageRequestEntity initRequestEntityBuilder() {
            pEntity = new FacebookMessageRequestEntity();
            return pEntity;
        }

        public PostFbBragRequestEntityBuilder setFbToken(String token) {
            pEntity.facebook.setToken(token);
            return this;
        }

        public PostFbBragRequestEntityBuilder setMessage(String message) {
            pEntity.message = message;
            return this;
        }
    }
}
