/*
 * Keeps a list of layout-change listeners for a view and notifies them from an onLayout hook that
 * the view must call on each layout pass. Each call gives listeners the new bounds passed as
 * arguments and the bounds recorded at the end of the previous call, then records the view's
 * current bounds.
 */
package co.midalor.xmlscene.ui;

import android.view.View;

import co.midalor.xmlscene.ui.view.OnLayoutChangeListenerCompatible;

import java.util.ArrayList;

public class LayoutChangeManager {

    /**
     * The layout listener information, created lazily when the first listener is added.
     */
    ListenerInfoCompatible mListenerInfo;
    /**
     * These are the old bounds kept between onLayout calls. They start at zero, so on the first
     * notification listeners see 0, 0, 0, 0 as the old bounds.
     */
    private int oldL;
    private int oldT;
    private int oldR;
    private int oldB;

    private ListenerInfoCompatible getListenerCompatibleInfo() {
        if (mListenerInfo != null) {
            return mListenerInfo;
        }
        mListenerInfo = new ListenerInfoCompatible();
        return mListenerInfo;
    }

    public void addOnlayoutChangeListener(OnLayoutChangeListenerCompatible listener) {
        if (listener == null) {
            return;
        }
        ListenerInfoCompatible li = getListenerCompatibleInfo();
        if (li.mOnLayoutChangeListeners == null) {
            li.mOnLayoutChangeListeners = new ArrayList<OnLayoutChangeListenerCompatible>();
        }
        // A listener that is already present, compared by equals, is not added again, so each
        // listener is called once per layout.
        if (!li.mOnLayoutChangeListeners.contains(listener)) {
            li.mOnLayoutChangeListeners.add(listener);
        }
    }

    public void onLayout(View view, boolean changed, int left, int top, int right, int bottom) {
        ListenerInfoCompatible listenerInfo = mListenerInfo;
        if (listenerInfo != null && listenerInfo.mOnLayoutChangeListeners != null) {
            // The loop runs over a shallow copy, so listeners added or removed during a callback
            // do not change the current pass.
            @SuppressWarnings("unchecked")
            ArrayList<OnLayoutChangeListenerCompatible> listenersCopy =
                    (ArrayList<OnLayoutChangeListenerCompatible>) listenerInfo.mOnLayoutChangeListeners
                            .clone();
            int numListeners = listenersCopy.size();
            for (int i = 0; i < numListeners; ++i) {
                listenersCopy.get(i).onLayoutChange(view, left, top, right, bottom,
                        oldL, oldT, oldR, oldB);
            }
        }

        // The bounds are recorded after notifying, so the listeners above still receive the
        // previous bounds. The values come from the view's getters, not from the arguments.
        oldL = view.getLeft();
        oldT = view.getTop();
        oldB = view.getBottom();
        oldR = view.getRight();
    }

    public void removeOnLayoutChangeListener(OnLayoutChangeListenerCompatible listener) {
        ListenerInfoCompatible li = mListenerInfo;
        if (li == null || li.mOnLayoutChangeListeners == null) {
            return;
        }
        li.mOnLayoutChangeListeners.remove(listener);
    }

    private static class ListenerInfoCompatible {
        /**
         * Listeners notified on each call to onLayout.
         */
        private ArrayList<OnLayoutChangeListenerCompatible> mOnLayoutChangeListeners;
    }
}
