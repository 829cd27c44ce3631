/*
 * Carries the tweet text and the token holder that Twitter message actions send.
 */
package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;

/**
 * Body of PostTwitterMessage and PostTwitterMessageWithMedia:
 * {"twitter":{"token_key":..,"token_secret":..,"connected":false},"message":..}.
 */
public class TwitterMessageRequestEntity implements Serializable {

    /**
     * Created eagerly so the builder's key and secret setters never meet null.
     */
    public TwitterEntity twitter = new TwitterEntity();

    public String message;
}
