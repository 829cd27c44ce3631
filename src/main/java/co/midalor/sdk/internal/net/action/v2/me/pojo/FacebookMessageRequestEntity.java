/*
 * Carries a message plus the Facebook token holder that brag actions send.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Body of PostFbBrag and PostFacebookMessageWithMedia: {"facebook":{FacebookEntity},"message":..}.
 */
public class FacebookMessageRequestEntity implements Serializable {

    /**
     * Created eagerly so builders can set the token without a null check.
     */
    public FacebookEntity facebook = new FacebookEntity();

    public String message;
}
