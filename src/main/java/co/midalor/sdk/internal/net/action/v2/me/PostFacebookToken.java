/*
 * POST action for the current user's Facebook token; its builder creates the body with a nested
 * FacebookEntity and sets the token on it, and the answer is a bare BaseResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST "me/facebook/token" with body {"facebook":{"token":..,...}}: hands the current user's
 * Facebook token to the server.
 */
public class PostFacebookToken extends AbsNetworkAction<PostFacebookContactsRequestEntity> {
    /**
     * The path is relative, without the "me/" that the class comment shows.
     */
    private static final String PATH = "facebook/token";

    public PostFacebookToken() {
        super(PATH, ActionMethod.POST, BaseResponseEntity.class);
    }

    /**
     * Builds the {"facebook":{token}} body; PostMeFacebookContacts takes it too.
     */
    public static class PostFacebookTokenRequestEntityBuilder extends IAction.RequestEntityBuilder<PostFacebookContactsRequestEntity> {

        private static final long serialVersionUID = 1L;

        @Override
        public PostFacebookContactsRequestEntity initRequestEntityBuilder() {
            pEntity = new PostFacebookContactsRequestEntity();
            // Creating the nested FacebookEntity here gives setFacebookToken an object to write
            // into through getFacebookEntity(), so the token set by the builder ends up in the
            // body.
            pEntity.setFacebookEntity(new FacebookEntity());
            return pEntity;
        }

        public PostFacebookTokenRequestEntityBuilder setFacebookToken(String token) {
            pEntity.getFacebookEntity().setToken(token);
            return this;
        }
    }
}
