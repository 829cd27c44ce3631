package co.midalor.sdk.internal.net.action.v2.me;

import java.util.HashMap;
import java.util.Map;

/**
 * POST "me/twitter/message?image_url=..": a tweet like PostTwitterMessage, with an image.
 */
public class PostTwitterMessageWithMedia extends PostTwitterMessage {

    /**
     * The image location travels as the "image_url" query value, not in the body.
     */
    public void setImageUrl(String imageUrl) {
        Map<String, String> query = new HashMap<String, String>(1);
        query.put("image_url", imageUrl);
        prepareAction(query);
    }

    /**
     * Same body as PostTwitterMessage's builder.
     */
    public static class PostTwitterMessageWithMediaEntityBuilder extends PostTwitterMessage.PostTwitterMessageEntityBuilder {

        private static final long serialVersionUID = 1L;
    }
}
