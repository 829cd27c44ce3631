package co.midalor.sdk.ui.widget.google;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * The "google-login-widget" element: its content's "loginWithGoogle" tap logs in with the
 * Google plugin and reports the outcome to the completion listener.
 */
public class GoogleLoginWidgetBuilder extends AbsPWidgetBuilder {

    public static final String PEGASUS_XML_TAG = "google-login-widget";
    public static final String PLUGIN_KEY = "Google";

    private RaveCompletionListener completionListener;

    public GoogleLoginWidgetBuilder() {
        addOnTapListener("loginWithGoogle", new View.OnClickListener() {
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
                        GoogleLoginWidgetBuilder.this.onComplete(e);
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
