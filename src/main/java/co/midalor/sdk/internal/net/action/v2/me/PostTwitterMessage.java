/*
 * Defines a POST action to "twitter/message" answering with a BaseResponseEntity, and a chained
 * builder for its body. The builder creates a TwitterMessageRequestEntity in
 * initRequestEntityBuilder; the three setters then write the message, key and secret into that
 * object, in any order.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.TwitterMessageRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * POST "me/twitter/message" with body {"twitter":{"token_key":..,"token_secret":..},"message":..}:
 * tweets for the current user.
 */
public class PostTwitterMessage extends AbsNetworkAction<TwitterMessageRequestEntity> {
    private static final String PATH = "twitter/message";

    public PostTwitterMessage() {
        super(PATH, ActionMethod.POST, BaseResponseEntity.class);
    }

    /**
     * PostTwitterMessageWithMedia's builder extends this one, so these setters fill the body for
     * both actions.
     */
    public static class PostTwitterMessageEntityBuilder extends IAction.RequestEntityBuilder<TwitterMessageRequestEntity> {

        private static final long serialVersionUID = 1L;

        @Override
        public TwitterMessageRequestEntity initRequestEntityBuilder() {
            pEntity = new TwitterMessageRequestEntity();
            return pEntity;
        }

        public PostTwitterMessageEntityBuilder setTwitterMessage(String message) {
            pEntity.message = message;
            return this;
        }

        /**
         * Key and secret land in the twitter holder the entity creates on construction, so it is
         * never null here; pEntity itself must already be set by initRequestEntityBuilder.
         */
        public PostTwitterMessageEntityBuilder setTokenKey(String tokenKey) {
            pEntity.twitter.setKey(tokenKey);
            return this;
        }

        public PostTwitterMessageEntityBuilder setTokenSecret(String tokenSecret) {
            pEntity.twitter.setSecret(tokenSecret);
            return this;
        }
    }
}
