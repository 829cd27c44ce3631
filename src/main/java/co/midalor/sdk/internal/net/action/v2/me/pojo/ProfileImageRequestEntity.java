package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Body of PostMeProfileImageUpload: {"image":".."}, the picture's bytes (JSON writes them as
 * base64).
 */
public class ProfileImageRequestEntity implements Serializable {

    private byte[] image;

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
