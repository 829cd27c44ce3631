package co.midalor.sdk.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import co.midalor.sdk.RaveSceneContext;

/**
 * The view a scene is shown in over an Activity, tied to the scene's context. It takes the touches
 * meant for the scene, and gives the Back key to the scene's "handleBack" tap action when the scene
 * has one.
 */
public class SceneContextView extends FrameLayout {

    /**
     * The tap action run on the Back key.
     */
    public static final String BACK_ACTION = "handleBack";

    private final RaveSceneContext sceneContext;
    private boolean dialog;

    /**
     * @param context the context the view is built with, normally the scene's Activity
     * @param sceneContext the scene shown in this view
     */
    public SceneContextView(Context context, RaveSceneContext sceneContext) {
        super(context);
        this.sceneContext = sceneContext;
        setClickable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Returns the scene shown in this view.
     */
    public RaveSceneContext getSceneContext() {
        return sceneContext;
    }

    /**
     * Returns whether the scene is a dialog over another scene.
     */
    public boolean isDialog() {
        return dialog;
    }

    /**
     * Marks the scene as a dialog over another scene, which is then still the top scene for
     * {@link RaveSceneViewManager#getTopNonDialogView()}.
     */
    public void setDialog(boolean dialog) {
        this.dialog = dialog;
    }

    private View.OnClickListener backListener(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK ? sceneContext.getListenerByName(BACK_ACTION) : null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return backListener(keyCode) != null || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        View.OnClickListener back = backListener(keyCode);
        if (back != null) {
            back.onClick(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
