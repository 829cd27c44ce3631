package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.UserResponseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * POST "me/profile_image?image_url=..": sets the current user's profile image; the server
 * answers with the updated user.
 */
public class PostMeProfileImageUpload extends AbsNetworkAction<EmptyRequestEntity> {
    private static final String PATH = "profile_image";

    public PostMeProfileImageUpload() {
        super(PATH, ActionMethod.POST, UserResponseEntity.class);
    }

    /**
     * The image location travels as the "image_url" query value, not in a body.
     */
    public void setImageUrl(String imageUrl) {
        Map<String, String> query = new HashMap<String, String>(1);
        query.put("image_url", imageUrl);
        prepareAction(query);
    }
}
