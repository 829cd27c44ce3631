/*
 * Builds the EditText used for scene text fields so that releasing Back while it is active first
 * drops focus and then hands the key to the nearest enclosing SceneContextView. It returns true in
 * that case, so the field's own Back handling is skipped. The enclosing view is found by walking
 * up from the builder's parent view, and when no SceneContextView exists Back goes to the normal
 * EditText handling.
 */
package co.midalor.sdk.ui.xmlscene.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import co.midalor.sdk.ui.SceneContextView;
import co.midalor.xmlscene.view.impl.PTextFieldBuilder;

public class XMLTextFieldBuilder extends PTextFieldBuilder {

    @Override
    protected EditText createNewView(Context context) {
        EditText et = new EditText(context) {

            @Override
            public boolean onKeyUp(final int keyCode, final KeyEvent event) {
                // Only key-up events for Back are intercepted; every other key follows the default
                // EditText path.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    final SceneContextView sceneContextView = findSceneContextView();
                    if (sceneContextView != null) {
                        // Focus is dropped before forwarding, so the field no longer holds input
                        // when the scene reacts to Back.
                        clearFocus();
                        sceneContextView.onKeyUp(keyCode, event);
                        return true;
                    } else {
                        return super.onKeyUp(keyCode, event);
                    }
                } else {
                    return super.onKeyUp(keyCode, event);
                }
            }
        };
        // The new field starts without focus.
        et.clearFocus();
        return et;
    }

    /**
     * Checks the parent view itself first, then climbs ViewParent links until one is a
     * SceneContextView or a null parent ends the chain; null is returned when none is found.
     */
    private SceneContextView findSceneContextView() {
        SceneContextView sv = null;

        final View parentView = getParentView();

        if (parentView instanceof SceneContextView) {
            sv = (SceneContextView) parentView;
        } else {
            ViewParent vp = parentView.getParent();
            while (vp != null) {
                if (vp instanceof SceneContextView) {
                    sv = (SceneContextView) vp;
                    break;
                } else {
                    vp = vp.getParent();
                }
            }
        }

        return sv;
    }
}
