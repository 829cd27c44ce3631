/*
 * Builds a ListView whose rows come from an adapter instead of child views. Child builders are
 * split into header builders (view name "tableviewheader") and row builders. createNewView then
 * picks a static, dynamic or grouped dynamic adapter from the content type and hands it the row
 * builders and this builder. Header builders reach the adapter only in the grouped case. Row
 * builders are kept in this class's own set, so the base build has no child builders to insert
 * into the list.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import co.midalor.xmlscene.attr.impl.PListViewContentType;
import co.midalor.xmlscene.ui.list.adapter.PBaseListAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewDynamicGroupAdapter;
import co.midalor.xmlscene.ui.list.adapter.PListViewStaticAdapter;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

public class PTableViewBuilder extends AbsPConcreteViewBuilder<ListView> {
    /**
     * A set, so the same builder added twice yields one row builder, kept in insertion order.
     */
    private Collection<XMLSceneViewBuilder> childViewBuilders = new LinkedHashSet<XMLSceneViewBuilder>();
    private ArrayList<XMLSceneViewBuilder> headerViewBuilders = new ArrayList<XMLSceneViewBuilder>();
    private PListViewContentType.Type contentType = PListViewContentType.Type.Static;

    private PBaseListAdapter createListAdapter() {

        // Dynamic becomes DynamicGroup when at least one header exists. The change is stored in
        // the field, so later builds start from DynamicGroup.
        if(contentType == PListViewContentType.Type.Dynamic) {
            contentType = (headerViewBuilders.size() > 0 ) ? PListViewContentType.Type.DynamicGroup : PListViewContentType.Type.Dynamic;
        }

        switch (contentType) {
            case Static:
                return getStaticContentAdapter();

            case Dynamic:
                return getDynamicContentAdapter();

            case DynamicGroup:
                PListViewDynamicGroupAdapter dynGroupAdapter = getDynamicGroupContentAdapter();
                dynGroupAdapter.setHeaderViewBuilders(headerViewBuilders);
                return dynGroupAdapter;
        }

        // Reached for any type that the switch does not list.
        return getStaticContentAdapter();
    }

    @Override
    public IXMLSceneConcreteViewBuilder<ListView> addChildViewBuilders(Collection<XMLSceneViewBuilder> viewBuilders) {

        // A null collection and null items are ignored, and the base list of child builders is
        // never filled.
        if(viewBuilders != null) {
            for(XMLSceneViewBuilder item: viewBuilders) {
                if (item == null) {
                    continue;
                }
                // Header detection is an exact, case-sensitive match on the view name.
                if ("tableviewheader".equals(item.getViewName())) {
                    headerViewBuilders.add(item);
                } else {
                    childViewBuilders.add(item);
                }
            }
        }

        return this;
    }

    @Override
    protected ListView createNewView(Context context) {
        ListView result = new ListView(context);
        result.setDrawSelectorOnTop(true);
        result.setCacheColorHint(Color.TRANSPARENT);
        result.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        PBaseListAdapter adapter = createListAdapter();
        // Checked because an overriding factory method may return null, which leaves the list
        // without an adapter.
        if(adapter != null) {
            adapter.setChildViewBuilders(childViewBuilders);
            adapter.setListViewBuilder(this);
            result.setAdapter(adapter);
        }

        return result;
    }

    /**
     * The protected factories let a subclass supply its own adapter subclasses.
     */
    protected PListViewDynamicAdapter getDynamicContentAdapter() {
        return new PListViewDynamicAdapter();
    }

    protected PListViewDynamicGroupAdapter getDynamicGroupContentAdapter() {
        return new PListViewDynamicGroupAdapter();
    }

    protected PListViewStaticAdapter getStaticContentAdapter() {
        return new PListViewStaticAdapter();
    }

    public void setContentType(PListViewContentType.Type type) {
        // A null type is ignored, and the previous type is kept.
        if(type == null) {
            return;
        }
        contentType = type;
    }
}
