/*
 * POST action with a builder for its body: the builder creates a PostActivityBragsRequestEntity,
 * its setters fill message_type and recipients, and the answer is parsed into
 * PostActivityBragsResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostActivityBragsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostActivityBragsResponseEntity;

import java.util.List;

/**
 * POST "me/activities/brags" with body {"message_type":..,"recipients":[..]}: posts a brag to
 * the recipients' activity feeds; the server answers with the created activities.
 */
public class PostActivityBrags extends AbsNetworkAction<PostActivityBragsRequestEntity> {
    /**
     * The path is relative, without "me/", like the other me-package actions.
     */
    private static final String PATH = "activities/brags";

    public PostActivityBrags() {
        super(PATH, ActionMethod.POST, PostActivityBragsResponseEntity.class);
    }

    public static class PostActivityBragEntityBuilder extends IAction.RequestEntityBuilder<PostActivityBragsRequestEntity> {

        private static final long serialVersionUID = 1L;

        @Override
        public PostActivityBragsRequestEntity initRequestEntityBuilder() {
            pEntity = new PostActivityBragsRequestEntity();
            return pEntity;
        }

        public PostActivityBragEntityBuilder setMessageType(String messageType) {
            pEntity.message_type = messageType;
            return this;
        }

        /**
         * The list is stored by reference, not copied, so changes to it before the body is written
         * show up in the request.
         */
        public PostActivityBragEntityBuilder setRecipientsList(List<String> recipients) {
            pEntity.recipients = recipients;
            return this;
        }
    }
}
