package co.midalor.sdk.ui.widget;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * A login widget element for a connect plugin: its content's "loginWith" + plugin key tap logs in
 * with that plugin and reports the outcome to the completion listener.
 */
public class PluginLoginWidgetBuilder extends AbsPWidgetBuilder {

    private RaveCompletionListener completionListener;

    /**
     * Listens for the content's "loginWith" + pluginKey tap.
     */
    protected PluginLoginWidgetBuilder(final String pluginKey) {
        addOnTapListener("loginWith" + pluginKey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network the login is not tried and the listener hears at once.
                if (!MidaLor.isNetworkAvailable()) {
                    onComplete(new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
                    return;
                }
                MidaLor.loginWith(pluginKey, new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException e) {
                        PluginLoginWidgetBuilder.this.onComplete(e);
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
