/*
 * Gives dialog fragments the scene features of RaveSceneContext, such as XML scene loading, CSS,
 * localized strings and tap listeners by label, by delegating each helper to one private context.
 * The context is created with null and receives the activity only in onAttach. The constructor
 * removes the title and registers the back action to dismiss the dialog. onCreateView returns the
 * context's default root view for subclasses to fill.
 */
package co.midalor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import com.valrabex.cssengine.CSSEngine;

import java.util.Collection;

public abstract class RaveDialogCompatFragment extends DialogFragment {
    /**
     * One context per fragment, created with null and given the activity by onAttach.
     */
    private final RaveSceneContext sceneContext = new RaveSceneContext(null);

    protected RaveDialogCompatFragment() {
        // Runs in the constructor, so every subclass gets a title-less dialog whose BACK_ACTION
        // tap dismisses it; a subclass adds more labels through addOnTapListener.
        setStyle(STYLE_NO_TITLE, 0);
        addOnTapListeners();
    }

    private void addOnTapListeners() {
        addOnTapListener(SceneContextView.BACK_ACTION, new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void addOnTapListener(String label, View.OnClickListener listener) {
        sceneContext.addOnTapListener(label, listener);
    }

    protected void applyCSS(View view) {
        sceneContext.applyCSS(view);
    }

    protected void applyCSS(String className, View view) {
        sceneContext.applyCSS(className, view);
    }

    protected ViewGroup createDefaultRootView() {
        return sceneContext.createDefaultRootView();
    }

    public Collection<IXMLSceneConcreteViewBuilder> findBuildersById(String name) {
        return sceneContext.findBuildersById(name);
    }

    protected View findViewByXMLId(String label) {
        return sceneContext.findViewByXMLId(label);
    }

    protected CSSEngine getCSSEngine() {
        return sceneContext.getCSSEngine();
    }

    protected CharSequence getLocalizedString(CharSequence localizationId) {
        return sceneContext.getLocalizedString(localizationId);
    }

    protected ViewGroup getSceneFragmentContentView() {
        // getView is null before onCreateView, so this is only for use once the view exists; the
        // result is null when the id is missing or names a view that is not a ViewGroup.
        View sceneFragmentContentView = getView().findViewById(RaveSceneContext.getSceneFragmentContentViewId());
        if(sceneFragmentContentView instanceof ViewGroup) {
            return (ViewGroup) sceneFragmentContentView;
        }
        return null;
    }

    protected void hashTaggedIds(View view) {
        sceneContext.hashTaggedIds(view);
    }

    public BuildingResult loadSceneViewBuilder(String name, ViewGroup container) {
        return sceneContext.loadSceneViewBuilder(name, container);
    }

    protected void loadSceneXML(String sceneId, ViewGroup container) {
        sceneContext.loadSceneXML(sceneId, container);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);

        sceneContext.setContext(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Public and not final, so a subclass can override it to build its own scene into the
        // root.
        return sceneContext.createDefaultRootView();
    }
}
