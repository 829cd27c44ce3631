package co.midalor.sdk.ui.widget.facebook;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * The "facebook-login-widget" element: its content's "loginWithFacebook" tap logs in with the
 * Facebook plugin and reports the outcome to the completion listener.
 */
public class FacebookLoginWidgetBuilder extends AbsPWidgetBuilder {

    public static final String PEGASUS_XML_TAG = "facebook-login-widget";
    public static final String PLUGIN_KEY = "Facebook";

    private RaveCompletionListener completionListener;

    public FacebookLoginWidgetBuilder() {
        addOnTapListener("loginWithFacebook", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network the login is not tried and the listener hears at once.
                if (!MidaLor.isNetworkAvailable()) {
                    onComplete(new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
                    return;
                }
                MidaLor.loginWith(PLUGIN_KEY, new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException e) {
                        FacebookLoginWidgetBuilder.this.onComplete(e);
                    }
                });
            }
        });
    }

    private void onComplete(RaveException e) {
        if (completionListener != null) {
            completionListener.onComplete(e);
        }
    }

    /**
     * Sets the listener told the outcome of each login the widget starts.
     */
    public void setCompletionListener(RaveCompletionListener completionListener) {
        this.completionListener = completionListener;
    }
}
