package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.ProfileImageRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.UserResponseEntity;
import co.midalor.sdk.internal.util.StreamUtils;
import co.midalor.util.logger.RaveLog;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * POST "me/profile_image" with body {"image":..}: uploads the current user's profile picture. The
 * server keeps it, serves it at the user's new profile_image_url and answers with the updated
 * user.
 */
public class PostMeProfileImageUpload extends AbsNetworkAction<ProfileImageRequestEntity> {
    private static final String TAG = "PostMeProfileImageUpload";
    private static final String PATH = "profile_image";

    public PostMeProfileImageUpload() {
        super(PATH, ActionMethod.POST, UserResponseEntity.class);
    }

    /**
     * Reads the picture stored at this path on the device into the body, so an upload kept for
     * later still has it when the file is gone. A file that can't be read sends no image, which
     * the server refuses.
     */
    public void setImageUrl(String imageUrl) {
        PostMeProfileImageUploadEntityBuilder builder = new PostMeProfileImageUploadEntityBuilder();
        try {
            builder.setImage(StreamUtils.readAll(new FileInputStream(imageUrl)));
        } catch (IOException e) {
            RaveLog.e(TAG, "Can't read the picture at " + imageUrl, e);
        }
        initEntity(builder);
    }

    public static class PostMeProfileImageUploadEntityBuilder extends IAction.RequestEntityBuilder<ProfileImageRequestEntity> {

        private static final long serialVersionUID = 1L;

        @Override
        public ProfileImageRequestEntity initRequestEntityBuilder() {
            pEntity = new ProfileImageRequestEntity();
            return pEntity;
        }

        public PostMeProfileImageUploadEntityBuilder setImage(byte[] image) {
            pEntity.setImage(image);
            return this;
        }
    }
}
