/*
 * Turns scene view builders into list item views. getView reuses a recycled view as it is, or
 * builds a new one through newView from the builder that getItem returns, then lets an optional
 * item listener bind it. Subclasses supply the count, ids and getItem. newView falls back to a
 * bare View when there is no builder or no built view, so getView never returns null.
 */
package co.midalor.xmlscene.ui.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.AViewBuilder;
import co.midalor.xmlscene.view.impl.PTableViewBuilder;

import java.util.ArrayList;
import java.util.Collection;

public abstract class PBaseListAdapter extends BaseAdapter {

    /**
     * Holds children view builders.
     */
    ArrayList<XMLSceneViewBuilder> childViewBuilders = new ArrayList<XMLSceneViewBuilder>();

    /**
     * This is passed to each builder's build call along with the parent, and stays null until
     * setListViewBuilder is called.
     */
    private PTableViewBuilder listViewBuilder;
    private AViewBuilder viewParentBuilder;

    private IViewItemListener itemViewListener;

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public abstract XMLSceneViewBuilder getItem(int position);

    /**
     * A recycled convertView is returned without rebuilding, so the subclass's getItemViewType
     * must keep views from different builders apart. onBindView runs on every call, after
     * onNewViewCreated when the view is new.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = newView(position, getItem(position), parent);
        }
        if (itemViewListener != null) {
            itemViewListener.onBindView(position, view, parent, getItem(position));
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Instantiates a view from viewBuilder corresponding to particular position.
     * <p/>
     * If viewBuilder is not specified or building yields no result it just returns empty view.
     */
    public View newView(int position, XMLSceneViewBuilder viewBuilder, ViewGroup parent) {
        Context context = parent.getContext();
        if (viewBuilder == null) {
            return new View(context);
        }
        final BuildingResult buildingResult = viewBuilder.build(context, listViewBuilder, parent);

        if (buildingResult != null && buildingResult.view != null) {
            View view = buildingResult.view;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (view != null && layoutParams != null) {
                // Rewraps the built view's layout params as AbsListView.LayoutParams, keeping
                // width and height, which is the params type a list's child views carry.
                view.setLayoutParams(new AbsListView.LayoutParams(layoutParams));
            }
            if (itemViewListener != null) {
                itemViewListener.onNewViewCreated(position, view, viewBuilder, parent);
            }
            return view;
        } else {
            return new View(parent.getContext());
        }
    }

    /**
     * Sets created child view builders.
     */
    public void setChildViewBuilders(Collection<XMLSceneViewBuilder> childViewBuilders) {
        // A null collection keeps the current builders and sends no notification. Otherwise the
        // list is replaced and observers are told to refresh.
        if (childViewBuilders != null) {
            this.childViewBuilders.clear();
            this.childViewBuilders.addAll(childViewBuilders);
            this.notifyDataSetChanged();
        }
    }

    public void setItemViewListener(IViewItemListener itemViewListener) {
        this.itemViewListener = itemViewListener;
    }

    public void setListViewBuilder(PTableViewBuilder concreteListViewBuilder) {
        this.listViewBuilder = concreteListViewBuilder;
    }

    public interface IViewItemListener {
        public void onNewViewCreated(int position, View createdView, XMLSceneViewBuilder viewBuilder, ViewGroup parent);

        public void onBindView(int position, View view, ViewGroup parent, XMLSceneViewBuilder viewBuilder);
    }
}
