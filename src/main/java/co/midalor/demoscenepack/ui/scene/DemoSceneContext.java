package co.midalor.demoscenepack.ui.scene;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.demoscenepack.ui.dialog.DemoMessageAlertDialogBuilder;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.ui.RaveSceneListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the demo scene pack's full-screen scenes. {@link #show()} builds the scene named by
 * {@link #getXmlResourceFileName()}, styles it with {@link #getCSSResourceFileName()} and shows it
 * in a {@link SceneContextView} over the Activity, on top of the scenes shown before. While it is
 * shown the Activity's start, resume, pause and stop reach the scene's hooks; {@link #finish()}
 * takes it off, runs {@link #onPause()}, {@link #onStop()} and {@link #onDestroy()}, then tells the
 * {@link RaveSceneListener} once. The Back key finishes the scene as interrupted.
 * <p>
 * Alerts use the pack's own dialog scenes: "PasswordAlertWidget.xml" for messages and
 * "ErrorsAlertWidget.xml" for errors.
 */
public abstract class DemoSceneContext extends RaveSceneContext {

    private static final String TAG = "DemoSceneContext";

    private static final String ERRORS_ALERT_XML = "ErrorsAlertWidget.xml";
    private static final String ERRORS_ALERT_CSS = "ErrorsAlertWidget.css";

    /**
     * The scenes shown and not yet finished, bottom first.
     */
    private static final List<DemoSceneContext> shownScenes = new ArrayList<DemoSceneContext>();

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RaveSceneListener listener;
    private SceneContextView sceneView;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private boolean finished;
    private boolean sceneCompleteReported;

    /**
     * @param activity the Activity the scene is shown over
     */
    public DemoSceneContext(Activity activity) {
        super(activity);
        this.activity = activity;
        addOnTapListener(SceneContextView.BACK_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
    }

    /**
     * The scene's XML file in the assets (or the downloaded skin).
     */
    protected abstract String getXmlResourceFileName();

    /**
     * The style sheet applied to the scene.
     */
    protected abstract String getCSSResourceFileName();

    /**
     * Builds the scene and shows it over the Activity, on the main thread. A scene is shown once.
     */
    public void show() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (sceneView != null || finished) {
                    return;
                }
                sceneView = new SceneContextView(activity, DemoSceneContext.this);
                ViewGroup root = createDefaultRootView();
                sceneView.addView(root);
                onSetupContentView(root);
                onSceneViewCreated(root);
                if (!MidaLor.getManager().getSceneViewManager().showSceneView(sceneView)) {
                    RaveLog.e(TAG, "Cannot show " + getXmlResourceFileName() + ": no activity");
                    finish(true);
                    return;
                }
                synchronized (shownScenes) {
                    shownScenes.add(DemoSceneContext.this);
                }
                followActivityLifecycle();
                onStart();
                onResume();
            }
        });
    }

    /**
     * Loads the scene XML into the container and styles it; scenes override this to build their
     * content differently.
     */
    protected void onSetupContentView(ViewGroup containerView) {
        loadSceneXML(getXmlResourceFileName(), containerView);
        applyCSS(getCSSResourceFileName(), containerView);
    }

    /**
     * Called once the scene's views are built, before it is shown; scenes look up their views
     * here.
     */
    public void onSceneViewCreated(ViewGroup rootView) {
    }

    /**
     * Finishes the scene as completed (not interrupted).
     */
    public void finish() {
        finish(false);
    }

    /**
     * Takes the scene off the screen, runs its closing hooks and tells the listener, on the main
     * thread. Later calls do nothing.
     *
     * @param wasInterrupted true when the scene closes before the user finished it (Back, or its
     *            Activity went away)
     */
    public void finish(final boolean wasInterrupted) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                synchronized (shownScenes) {
                    shownScenes.remove(DemoSceneContext.this);
                }
                if (lifecycleCallbacks != null) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    lifecycleCallbacks = null;
                }
                boolean wasShown = sceneView != null && sceneView.getParent() != null;
                if (sceneView != null) {
                    MidaLor.getManager().getSceneViewManager().removeSceneView(sceneView);
                }
                if (wasShown) {
                    onPause();
                    onStop();
                }
                onDestroy();
                reportSceneComplete(wasInterrupted);
            }
        });
    }

    /**
     * Returns true once the scene was finished.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Finishes every demo scene still shown, topmost first.
     */
    public void dismissAll() {
        List<DemoSceneContext> scenes;
        synchronized (shownScenes) {
            scenes = new ArrayList<DemoSceneContext>(shownScenes);
        }
        for (int i = scenes.size() - 1; i >= 0; i--) {
            scenes.get(i).finish();
        }
        finish();
    }

    /**
     * Tells the scene listener that the scene completed; only the first call of a scene reaches
     * it.
     */
    protected void callbackSceneComplete(boolean wasInterrupted) {
        reportSceneComplete(wasInterrupted);
    }

    private void reportSceneComplete(boolean wasInterrupted) {
        if (sceneCompleteReported) {
            return;
        }
        sceneCompleteReported = true;
        if (listener != null) {
            try {
                listener.onSceneComplete(wasInterrupted, null);
            } catch (Throwable t) {
                RaveLog.e(TAG, "An error occurred inside the onSceneComplete() callback of "
                        + listener.getClass().getName() + " listening to " + getClass().getSimpleName(), t);
            }
        }
    }

    /**
     * Sets the listener told once when the scene completes.
     */
    public void setListener(RaveSceneListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the Activity the scene is shown over.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns true while the Activity is in landscape orientation.
     */
    public boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns the builder of the element with the XML id if it is of the given widget class, or
     * null.
     */
    public <T> T findWidgetById(String xmlId, Class<T> widgetClass) {
        for (IXMLSceneConcreteViewBuilder builder : findBuildersById(xmlId)) {
            if (widgetClass.isInstance(builder)) {
                return widgetClass.cast(builder);
            }
        }
        return null;
    }

    /**
     * Shows the SDK's progress display while busy; scenes with their own busy indicator override
     * this.
     */
    protected void showBusy(boolean busy) {
        if (busy) {
            MidaLor.getProgress().show(null, null);
        } else {
            MidaLor.getProgress().dismiss();
        }
    }

    /**
     * Shows the message (localized) in the pack's message dialog.
     */
    @Override
    public void showMessageAlertDialog(final CharSequence message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new DemoMessageAlertDialogBuilder()
                        .setMessage(message)
                        .setPositiveButtonText(getLocalizedString("OK"))
                        .create(activity)
                        .show();
            }
        });
    }

    /**
     * Shows the messages (localized), one row each, in the pack's error dialog.
     */
    public void showErrorAlertDialog(CharSequence... messages) {
        showErrorAlertDialog(null, messages);
    }

    /**
     * Shows the messages (localized), one row each, in the pack's error dialog. With no message
     * (e.g. an exception without messages) the dialog says "Error".
     *
     * @param dismissHandler told when the dialog closes, with true for its OK button; may be null
     */
    public void showErrorAlertDialog(final RaveSceneContext.DismissHandler dismissHandler, final CharSequence... messages) {
        final CharSequence[] rows = messages == null || messages.length == 0 ? new CharSequence[] { "Error" } : messages;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DemoMessageAlertDialogBuilder builder = new DemoMessageAlertDialogBuilder() {
                    @Override
                    protected String getXmlFileName() {
                        return ERRORS_ALERT_XML;
                    }

                    @Override
                    protected String getCssFileName() {
                        return ERRORS_ALERT_CSS;
                    }
                };
                builder.setMessage(rows).setPositiveButtonText(getLocalizedString("OK"));
                if (dismissHandler != null) {
                    builder.setOnPositiveClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissHandler.onDismiss(true);
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissHandler.onDismiss(false);
                        }
                    });
                }
                builder.create(activity).show();
            }
        });
    }

    /**
     * Tells the user that there is no network connection.
     */
    public void showNoConnectionDialog() {
        showErrorAlertDialog(getLocalizedString("RSNoInternetConnectionErrorStr"));
    }

    /**
     * Passes the Activity's start, resume, pause and stop on to the scene while it is shown; the
     * Activity going away finishes the scene as interrupted.
     */
    private void followActivityLifecycle() {
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
                if (a == activity) {
                    onStart();
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (a == activity) {
                    onStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    finish(true);
                }
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
