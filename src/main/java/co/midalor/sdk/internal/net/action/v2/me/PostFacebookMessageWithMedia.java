/*
 * POST action whose body a builder fills with token and message, while setImageUrl adds the image
 * location through prepareAction as a one-entry query map; the answer is a bare
 * BaseResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookMessageRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * POST "me/facebook/message?image_url=.." with body {"facebook":{"token":..,...},"message":..}:
 * posts a message with an image to the current user's Facebook wall.
 */
public class PostFacebookMessageWithMedia extends AbsNetworkAction<FacebookMessageRequestEntity> {
    private static final String PATH = "facebook/message";

    public PostFacebookMessageWithMedia() {
        super(PATH, ActionMethod.POST, BaseResponseEntity.class);
    }

    /**
     * The image location travels as the "image_url" query value, not in the body.
     */
    public void setImageUrl(String imageUrl) {
        // A new one-entry map is built on each call and handed to prepareAction; how it combines
        // with earlier query values is up to prepareAction.
        Map<String, String> query = new HashMap<String, String>(1);
        query.put("image_url", imageUrl);
        prepareAction(query);
    }

    public static class PostFacebookMessageWithMediaEntityBuilder extends IAction.RequestEntityBuilder<FacebookMessageRequestEntity> {

        private static final long serialVersionUID = 1L;

        @Override
        public FacebookMessageRequestEntity initRequestEntityBuilder() {
            // Only the outer entity is created here; setToken writes into its facebook field, so
            // FacebookMessageRequestEntity must provide that object itself.
            pEntity = new FacebookMessageRequestEntity();
            return pEntity;
        }

        public PostFacebookMessageWithMediaEntityBuilder setFacebookMessage(String message) {
            pEntity.message = message;
            return this;
        }

        public PostFacebookMessageWithMediaEntityBuilder setToken(String token) {
            pEntity.facebook.setToken(token);
            return this;
        }
    }
}
