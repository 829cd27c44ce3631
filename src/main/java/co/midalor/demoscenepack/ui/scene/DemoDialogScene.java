package co.midalor.demoscenepack.ui.scene;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;

/**
 * Base of the demo scene pack's dialog scenes: a scene shown centred over a dimmed screen, on top
 * of the scenes shown before, as a dialog {@link SceneContextView} (so the scene beneath stays the
 * SDK's top scene). The content is the view {@link #createDefaultRootView()} returns; subclasses
 * build it there with {@link #onSetupContentView} and {@link #onSceneViewCreated}. The Back key
 * dismisses the dialog.
 */
public abstract class DemoDialogScene extends RaveSceneContext {

    private static final String TAG = "DemoDialogScene";
    private static final int DIM_COLOR = 0x99000000;

    /**
     * Told when a dialog scene closes.
     */
    public interface DismissHandler {
        /**
         * @param positiveButton true when the dialog was closed with its positive (OK) button
         */
        void onDismiss(boolean positiveButton);
    }

    private final Activity activity;
    private SceneContextView sceneView;

    /**
     * @param activity the Activity the dialog is shown over
     */
    public DemoDialogScene(Activity activity) {
        super(activity);
        this.activity = activity;
        addOnTapListener(SceneContextView.BACK_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The dialog's scene XML file.
     */
    protected abstract String getXmlResourceFileName();

    /**
     * The style sheet applied to the dialog's scene.
     */
    protected abstract String getCSSResourceFileName();

    /**
     * Loads the scene XML into the container and styles it.
     */
    protected void onSetupContentView(ViewGroup containerView) {
        loadSceneXML(getXmlResourceFileName(), containerView);
        applyCSS(getCSSResourceFileName(), containerView);
    }

    /**
     * Called once the dialog's views are built; dialogs look up their views here.
     */
    public void onSceneViewCreated(ViewGroup rootView) {
    }

    /**
     * Shows the dialog, on the main thread. The content keeps the size its scene gives it and is
     * centred.
     */
    public void show() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (sceneView != null) {
                    return;
                }
                View content = createDefaultRootView();
                ViewGroup.LayoutParams size = content.getLayoutParams();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        size != null ? size.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                        size != null ? size.height : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                sceneView = new SceneContextView(activity, DemoDialogScene.this);
                sceneView.setDialog(true);
                sceneView.setBackgroundColor(DIM_COLOR);
                sceneView.addView(content, params);
                if (!MidaLor.getManager().getSceneViewManager().showSceneView(sceneView)) {
                    RaveLog.e(TAG, "Cannot show " + getXmlResourceFileName() + ": no activity");
                    sceneView = null;
                    return;
                }
                onStart();
                onResume();
            }
        });
    }

    /**
     * Closes the dialog, on the main thread. Does nothing when it is not shown.
     */
    public void dismiss() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (sceneView == null || sceneView.getParent() == null) {
                    return;
                }
                MidaLor.getManager().getSceneViewManager().removeSceneView(sceneView);
                onPause();
                onStop();
                onDestroy();
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
