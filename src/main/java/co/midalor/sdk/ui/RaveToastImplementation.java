package co.midalor.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.xmlscene.view.BuildingResult;

/**
 * The default toasts: plain text toasts, and the welcome-back toast built from the scene
 * {@link WelcomeBackToastWidget#XML_RESOURCE_NAME} (a "welcome-back-toast-widget" root element, whose
 * "toast-label" gets the user name for its "%@") styled with
 * {@link WelcomeBackToastWidget#CSS_RESOURCE_NAME}. Toasts are shown on the main thread, whatever
 * thread asks for them.
 */
public class RaveToastImplementation implements RaveToastDisplay {

    private static final String TAG = "RaveToastImplementation";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void showToast(final Context context, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Falls back to a plain "Welcome, name" toast when the welcome-back scene is missing.
     */
    @Override
    public void showWelcomeUserToast(final Context context, final String userName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RaveSceneContext scene = new RaveSceneContext(context);
                BuildingResult result = scene.loadSceneViewBuilder(WelcomeBackToastWidget.XML_RESOURCE_NAME, null);
                if (result == null || !(result.builder instanceof WelcomeBackToastWidget)) {
                    String welcome = RaveAssetsContext.getInstance().getString(context, "Welcome");
                    Toast.makeText(context, String.format("%s, %s", welcome, userName), Toast.LENGTH_LONG).show();
                    return;
                }
                WelcomeBackToastWidget widget = (WelcomeBackToastWidget) result.builder;
                scene.applyCSS(WelcomeBackToastWidget.CSS_RESOURCE_NAME, result.view);
                widget.setCssEngine(scene.getCSSEngine());
                widget.setMessage(userName, true);
                widget.showWidget(context);
            }
        });
    }
}
