package co.midalor.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;
import android.view.ViewParent;

import co.midalor.sdk.RaveRootViewSource;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows scene views over Activities and keeps them in showing order, the last shown on top.
 * Call its methods on the main thread.
 */
public class RaveSceneViewManager {

    private static final String TAG = "RaveSceneViewManager";

    private final List<SceneContextView> sceneViews = new ArrayList<SceneContextView>();
    private Activity currentActivity;

    /**
     * @param context the application context; scenes are shown over the Activities given to
     *            {@link #onStart(Activity)} or the ones they were built with
     */
    public RaveSceneViewManager(Context context) {
    }

    /**
     * Called when an Activity starts. Scenes whose Activity is gone are dropped.
     */
    public synchronized void onStart(Activity activity) {
        currentActivity = activity;
        for (SceneContextView view : new ArrayList<SceneContextView>(sceneViews)) {
            Activity host = activityOf(view.getContext());
            if (host != null && host.isDestroyed()) {
                RaveLog.w(TAG, "Dropping a scene whose activity is gone");
                sceneViews.remove(view);
            }
        }
    }

    /**
     * Called when the current Activity stops.
     */
    public synchronized void onStop() {
        currentActivity = null;
    }

    /**
     * Shows the scene view full size over the Activity it was built with (or else the current
     * one), on top of the scenes shown before.
     *
     * @return false when there is no Activity to show it over
     */
    public synchronized boolean showSceneView(SceneContextView view) {
        Activity activity = activityOf(view.getContext());
        if (activity == null) {
            activity = currentActivity;
        }
        ViewGroup root = activity != null ? rootViewOf(activity) : null;
        if (root == null) {
            RaveLog.e(TAG, "No activity to show the scene over");
            return false;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.requestFocus();
        sceneViews.remove(view);
        sceneViews.add(view);
        return true;
    }

    /**
     * Takes the scene view off its Activity and out of the shown scenes.
     */
    public synchronized void removeSceneView(SceneContextView view) {
        sceneViews.remove(view);
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        if (!sceneViews.isEmpty()) {
            sceneViews.get(sceneViews.size() - 1).requestFocus();
        }
    }

    /**
     * Returns the topmost shown scene view that is not a dialog, or null.
     */
    public synchronized SceneContextView getTopNonDialogView() {
        for (int i = sceneViews.size() - 1; i >= 0; i--) {
            if (!sceneViews.get(i).isDialog()) {
                return sceneViews.get(i);
            }
        }
        return null;
    }

    private static ViewGroup rootViewOf(Activity activity) {
        RaveRootViewSource source = RaveSystemManager.getInstance().getRootViewSource();
        ViewGroup root = source != null ? source.getRootView(activity) : null;
        return root != null ? root : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
