package co.midalor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.ui.ProxyResultListener;
import co.midalor.sdk.ui.widget.facebook.FacebookLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.google.GoogleLoginWidgetBuilder;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GPlusConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GoogleConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;
import co.midalor.xmlscene.view.impl.AbsPConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import com.valrabex.cssengine.CSSEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The context a scene is built in: it loads XML scenes from {@link RaveAssetsContext}, styles them
 * with CSS, binds their "onTap" actions to the listeners registered here, localizes strings and
 * starts activities for results on the scene's behalf.
 * <p>
 * Activity results come back through {@link co.midalor.sdk.RaveUniversalActivity}, which starts the
 * operation and hands its result to {@link #fireProxiedActivityResult}; the proxy result listeners
 * registered then get it.
 */
public class RaveSceneContext implements IOnTapListenerProvider {

    private static final String TAG = "RaveSceneContext";

    /**
     * The id of the view {@link #createDefaultRootView()} makes, which scenes are loaded into.
     */
    private static final int SCENE_FRAGMENT_CONTENT_VIEW_ID = View.generateViewId();

    private static final List<ProxyResultListener> proxyResultListeners = new CopyOnWriteArrayList<ProxyResultListener>();

    static {
        // The SDK's widget tags; a builder the app registered under one of them is kept.
        registerWidget(EditProfilePictureWidget.PEGASUS_XML_TAG, EditProfilePictureWidget.class);
        registerWidget(GoogleConnectWidget.PEGASUS_XML_TAG, GoogleConnectWidget.class);
        registerWidget(GPlusConnectWidget.PEGASUS_XML_TAG, GPlusConnectWidget.class);
        registerWidget(RaveConnectWidget.PEGASUS_XML_TAG, RaveConnectWidget.class);
        registerWidget(RaveConnectFriendsWidget.PEGASUS_XML_TAG, RaveConnectFriendsWidget.class);
        registerWidget(UserProfilePictureWidget.PEGASUS_XML_TAG, UserProfilePictureWidget.class);
        registerWidget(WelcomeBackToastWidget.PEGASUS_XML_TAG, WelcomeBackToastWidget.class);
        registerWidget(FacebookLoginWidgetBuilder.PEGASUS_XML_TAG, FacebookLoginWidgetBuilder.class);
        registerWidget(GoogleLoginWidgetBuilder.PEGASUS_XML_TAG, GoogleLoginWidgetBuilder.class);
    }

    private Context context;
    private final Map<String, View.OnClickListener> onTapListeners = new HashMap<String, View.OnClickListener>();
    private final CSSEngine cssEngine = new CSSEngine();
    private final Set<String> loadedCssFiles = new HashSet<String>();
    /**
     * The scenes loaded so far, searched by the find methods in load order.
     */
    private final List<BuildingResult> sceneResults = new ArrayList<BuildingResult>();
    private ViewGroup rootView;

    /**
     * Told when a dialog shown by a scene closes.
     */
    public interface DismissHandler {
        /**
         * @param positiveButton true when the dialog was closed with its positive button
         */
        void onDismiss(boolean positiveButton);
    }

    /**
     * @param context the context views are built with, normally the Activity the scene shows
     *            over; may be null and set later with {@link #setContext}
     */
    public RaveSceneContext(Context context) {
        this.context = context;
    }

    private static void registerWidget(String tag, Class<? extends AbsPConcreteViewBuilder> builderClass) {
        XMLSceneViewFactory factory = XMLSceneViewFactory.getInstance();
        if (!factory.hasBuilderForViewName(tag)) {
            factory.addBuilder(tag, builderClass);
        }
    }

    /**
     * Sets the context views are built with.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the context views are built with.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Registers the listener run by the elements whose "onTap" attribute names the action. A
     * listener registered later under the same name replaces the earlier one.
     */
    public void addOnTapListener(String actionName, View.OnClickListener listener) {
        synchronized (onTapListeners) {
            onTapListeners.put(actionName, listener);
        }
    }

    @Override
    public View.OnClickListener getListenerByName(String actionName) {
        synchronized (onTapListeners) {
            return onTapListeners.get(actionName);
        }
    }

    /**
     * Returns the id of the content view made by {@link #createDefaultRootView()}.
     */
    public static int getSceneFragmentContentViewId() {
        return SCENE_FRAGMENT_CONTENT_VIEW_ID;
    }

    /**
     * Makes an empty, full-size container that scenes are loaded into. Its children can be placed
     * with {@link PCustomLayout.LayoutParams} rules.
     */
    public ViewGroup createDefaultRootView() {
        PCustomLayout root = new PCustomLayout(context);
        root.setId(SCENE_FRAGMENT_CONTENT_VIEW_ID);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView = root;
        return root;
    }

    /**
     * Builds the scene stored under the file name and adds its view to the container, if one is
     * given. Its "onTap" actions are bound to the listeners registered here.
     *
     * @return the built scene, or null when there is no such scene file
     */
    public BuildingResult loadSceneViewBuilder(String xmlFile, ViewGroup container) {
        XMLSceneViewBuilder scene = RaveAssetsContext.getInstance().getXmlScene(context, xmlFile);
        if (scene == null) {
            RaveLog.e(TAG, "Scene not found: " + xmlFile);
            return null;
        }
        IXMLSceneConcreteViewBuilder builder = scene.createConcreteViewBuilder(context, null, container);
        if (builder == null) {
            RaveLog.e(TAG, "No builder for the root element <" + scene.getViewName() + "> of " + xmlFile);
            return null;
        }
        builder.setOnTapListenerProvider(this);
        BuildingResult result = builder.build(context);
        if (container != null && result.view != null) {
            container.addView(result.view);
        }
        hashTaggedIds(result.view);
        synchronized (sceneResults) {
            sceneResults.add(result);
        }
        return result;
    }

    /**
     * Builds the scene stored under the file name into the container.
     */
    public void loadSceneXML(String xmlFile, ViewGroup container) {
        loadSceneViewBuilder(xmlFile, container);
    }

    /**
     * Gives every view of the hierarchy that has an XML id and no Android id (NO_ID, or 0 as the
     * "id" attribute leaves it when no id resource has the name) an Android id made from the XML
     * id's hash, so that relative layout rules can refer to it.
     */
    public void hashTaggedIds(View view) {
        if (view == null) {
            return;
        }
        String xmlId = XMLSceneUtils.getId(view);
        if (xmlId != null && (view.getId() == View.NO_ID || view.getId() == 0)) {
            int id = xmlId.hashCode() & 0x7FFFFFFF;
            view.setId(id == 0 ? 1 : id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hashTaggedIds(group.getChildAt(i));
            }
        }
    }

    /**
     * Returns the first view with the XML id in the loaded scenes, then in the default root view,
     * or null.
     */
    public View findViewByXMLId(String xmlId) {
        for (BuildingResult result : loadedScenes()) {
            View found = XMLSceneUtils.findXMLViewById(result.view, xmlId);
            if (found != null) {
                return found;
            }
        }
        return XMLSceneUtils.findXMLViewById(rootView, xmlId);
    }

    /**
     * Returns the builders of the elements with the XML id in all loaded scenes.
     */
    public Collection<IXMLSceneConcreteViewBuilder> findBuildersById(String xmlId) {
        Collection<IXMLSceneConcreteViewBuilder> builders = new ArrayList<IXMLSceneConcreteViewBuilder>();
        for (BuildingResult result : loadedScenes()) {
            builders.addAll(result.findBuildersById(xmlId));
        }
        return builders;
    }

    private List<BuildingResult> loadedScenes() {
        synchronized (sceneResults) {
            return new ArrayList<BuildingResult>(sceneResults);
        }
    }

    /**
     * Returns the engine holding the style sheets applied in this context.
     */
    public CSSEngine getCSSEngine() {
        return cssEngine;
    }

    /**
     * Styles the view hierarchy with the style sheets applied in this context so far.
     */
    public void applyCSS(View view) {
        cssEngine.applyToHierarchy(view);
    }

    /**
     * Adds the style sheet stored under the file name (read once per context) and styles the view
     * hierarchy with it and those added before.
     */
    public void applyCSS(String cssFile, View view) {
        boolean firstUse;
        synchronized (loadedCssFiles) {
            firstUse = loadedCssFiles.add(cssFile);
        }
        if (firstUse) {
            InputStream in = RaveAssetsContext.getInstance().getFile(context, cssFile);
            if (in == null) {
                RaveLog.w(TAG, "Style sheet not found: " + cssFile);
            } else {
                try {
                    cssEngine.parse(in);
                } catch (IOException e) {
                    RaveLog.e(TAG, "Cannot read style sheet " + cssFile, e);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        applyCSS(view);
    }

    /**
     * Returns the string stored under the key, or the key itself.
     */
    public CharSequence getLocalizedString(CharSequence key) {
        return RaveAssetsContext.getInstance().getString(context, key);
    }

    /**
     * Shows the localized message in an alert with an OK button, on the main thread, over the
     * scene's Activity (or else the current one).
     */
    public void showMessageAlertDialog(final CharSequence message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(hostActivity())
                        .setMessage(getLocalizedString(message))
                        .setPositiveButton(getLocalizedString("OK"), null)
                        .show();
            }
        });
    }

    /**
     * Starts the intent for a result, which comes back to {@link #onActivityResult}.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        listenForResult(requestCode);
        startProxyActivityForResult(hostActivity(), intent, requestCode);
    }

    /**
     * Starts the intent sender for a result, which comes back to {@link #onActivityResult}.
     */
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags) {
        listenForResult(requestCode);
        startProxyIntentSenderForResult(hostActivity(), intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    /**
     * Passes the results of the proxied operations on to this scene until the one with the request
     * code has come.
     */
    private void listenForResult(final int requestCode) {
        addProxyResultListener(new ProxyResultListener() {
            @Override
            public void onActivityResult(int resultRequestCode, int resultCode, Intent data) {
                if (resultRequestCode == requestCode) {
                    removeProxyResultListener(this);
                    RaveSceneContext.this.onActivityResult(resultRequestCode, resultCode, data);
                }
            }
        });
    }

    /**
     * Receives the results of the activities this scene started. By default the result is offered
     * to the registered connect plugins until one handles it, since plugins start their sign-in
     * activities through the scene on top.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Object plugin : MidaLor.authenticationManager.getConnectPlugins()) {
            if (((RaveConnectPlugin) plugin).onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    /**
     * Called when the Activity the scene shows over starts.
     */
    public void onStart() {
    }

    /**
     * Called after {@link #onStart()} when the Activity the scene shows over starts.
     */
    public void onResume() {
    }

    /**
     * Called when the Activity the scene shows over stops, before {@link #onStop()}.
     */
    public void onPause() {
    }

    /**
     * Called when the Activity the scene shows over stops.
     */
    public void onStop() {
    }

    /**
     * Called when the scene is closed for good.
     */
    public void onDestroy() {
    }

    private Activity hostActivity() {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return MidaLor.getManager().getCurrentActivity();
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Registers a listener for the results of all proxied operations.
     */
    public static void addProxyResultListener(ProxyResultListener listener) {
        proxyResultListeners.add(listener);
    }

    /**
     * Removes a listener added with {@link #addProxyResultListener}.
     */
    public static void removeProxyResultListener(ProxyResultListener listener) {
        proxyResultListeners.remove(listener);
    }

    /**
     * Hands the result of a proxied operation to every registered listener. Listeners may remove
     * themselves while being called.
     */
    public static void fireProxiedActivityResult(int requestCode, int resultCode, Intent data) {
        for (ProxyResultListener listener : proxyResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the intent for a result through {@link RaveUniversalActivity} over the activity. The
     * result goes to the proxy result listeners.
     */
    public static void startProxyActivityForResult(Activity activity, Intent intent, int requestCode) {
        Intent proxy = proxyIntent(activity, requestCode);
        proxy.putExtra(RaveUniversalActivity.BUNDLE_KEY_PROXIED_INTENT, intent);
        activity.startActivity(proxy);
    }

    /**
     * Starts the intent sender for a result through {@link RaveUniversalActivity} over the
     * activity. The result goes to the proxy result listeners. The proxy starts it with no extra
     * flags, so extraFlags is not passed on.
     */
    public static void startProxyIntentSenderForResult(Activity activity, IntentSender intent, int requestCode,
            Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) {
        Intent proxy = proxyIntent(activity, requestCode);
        proxy.putExtra(RaveUniversalActivity.BUNDLE_KEY_PROXIED_INTENT_SENDER, intent);
        proxy.putExtra(RaveUniversalActivity.BUNDLE_KEY_PROXIED_FILL_IN_INTENT, fillInIntent);
        proxy.putExtra(RaveUniversalActivity.BUNDLE_KEY_PROXIED_FLAGS_MASK, flagsMask);
        proxy.putExtra(RaveUniversalActivity.BUNDLE_KEY_PROXIED_FLAGS_VALUES, flagsValues);
        activity.startActivity(proxy);
    }

    private static Intent proxyIntent(Activity activity, int requestCode) {
        Intent proxy = new Intent(activity, RaveUniversalActivity.class);
        proxy.putExtra(RaveUniversalActivity.BUNDLE_KEY_IS_PROXY, true);
        proxy.putExtra(RaveUniversalActivity.BUNDLE_KEY_REQUEST_CODE, requestCode);
        return proxy;
    }
}
