package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.UserResponseEntity;

/**
 * PUT "me" with body {"user":{birthdate, display_name, email, gender, name, username}}: updates
 * the current user's profile; the server answers with the updated user.
 */
public class PutMe extends AbsNetworkAction<PutMeRequestEntity> {
    private static final String PATH = "";

    public PutMe() {
        super(PATH, ActionMethod.PUT, UserResponseEntity.class);
    }

    /**
     * Builds the PutMe body from a user's profile fields.
     */
    public static class PutMeRequestEntityBuilder extends IAction.RequestEntityBuilder<PutMeRequestEntity> {

        private static final long serialVersionUID = 1L;

        @Override
        public PutMeRequestEntity initRequestEntityBuilder() {
            pEntity = new PutMeRequestEntity();
            return pEntity;
        }

        /**
         * Copies birthdate, display name, email, gender, real name and username of the user.
         */
        public PutMeRequestEntityBuilder setUser(User user) {
            pEntity.setBirthdate(user.getBirthdate());
            pEntity.setDisplayName(user.getDisplayName());
            pEntity.setEmail(user.getEmail());
            pEntity.setGender(user.getGender());
            pEntity.setRealName(user.getName());
            pEntity.setUsername(user.getUsername());
            return this;
        }
    }
}
