package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The container of scene elements ("view", "scene" and the like). Children are placed by the
 * margins and sizes their "frame", "origin" and "size" attributes set, and get
 * {@link PCustomLayout.LayoutParams}, so code can add relative rules to them later.
 */
public class PCustomLayout extends RelativeLayout {

    public PCustomLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Keeps the size and, from margin parameters, the margins.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p.width, p.height);
    }

    /**
     * Layout parameters of the children of a {@link PCustomLayout}.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams {

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
