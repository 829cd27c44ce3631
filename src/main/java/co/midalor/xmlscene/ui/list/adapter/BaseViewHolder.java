package co.midalor.xmlscene.ui.list.adapter;

import android.view.View;

import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;

/**
 * A base class for all ViewHolder subclasses.
 * <p/>
 * To set view holder to particular view use method {@link #setHolderToView(View)}. You also can use static util methods where required.
 * <p/>
 * To get view holder associated with view use method {@link #getHolderFromViewWithCast(View)} or static util method {@link #getHolderFromView(View)} (and apply cast to result yourself if required).
 */
public abstract class BaseViewHolder {

    /**
     * Returns view holder associated with the view if it exists, null otherwise.
     * <p/>
     * You should set view holder type to some base view holder subtype or interface ( or object subtype) from which your holder derives.
     */
    public static <H> H getHolderFromViewWithCast(View view) throws ViewHolderCastException {
        // The cast is unchecked because of erasure, so a wrong type surfaces as a
        // ClassCastException where the caller uses the result, not here.
        Object holder = getHolderFromView(view);
        return (H) holder;
    }

    /**
     * Returns view holder associated with the view if it exists, null otherwise.
     */
    public static Object getHolderFromView(View view) {
        if (view == null) {
            return null;
        }
        // A view that was never given a holder under this key yields null.
        return view.getTag(XMLSceneGlobalConstants.LIST_ITEM_VIEW_HOLDER_TAG_KEY);
    }

    /**
     * Sets view holder to view.
     */
    public static void setHolderToView(View view, BaseViewHolder holder) {
        // A null holder leaves the view's existing tag untouched.
        if (holder == null) {
            return;
        }
        holder.setHolderToView(view);
    }

    /**
     * Sets view holder to view.
     */
    public final void setHolderToView(View view) {
        if (view == null) {
            return;
        }
        // Replaces any holder stored earlier on this view under the same key.
        view.setTag(XMLSceneGlobalConstants.LIST_ITEM_VIEW_HOLDER_TAG_KEY, this);
    }

}
