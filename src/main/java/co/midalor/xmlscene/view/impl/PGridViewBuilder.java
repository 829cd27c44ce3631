package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.GridView;

import co.midalor.xmlscene.ui.list.adapter.PListViewStaticAdapter;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds a {@link GridView} ("grid") showing its child elements as cells, in order, with as many
 * columns as fit.
 */
public class PGridViewBuilder extends AbsPConcreteViewBuilder<GridView> {

    /**
     * Kept here rather than in the base class, so the cells go to the adapter instead of being
     * inserted into the grid.
     */
    private final Collection<XMLSceneViewBuilder> cellViewBuilders = new ArrayList<XMLSceneViewBuilder>();

    @Override
    public IXMLSceneConcreteViewBuilder<GridView> addChildViewBuilders(Collection<XMLSceneViewBuilder> viewBuilders) {
        cellViewBuilders.addAll(viewBuilders);
        return this;
    }

    @Override
    protected GridView createNewView(Context context) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(GridView.AUTO_FIT);
        PListViewStaticAdapter adapter = new PListViewStaticAdapter();
        adapter.setChildViewBuilders(cellViewBuilders);
        gridView.setAdapter(adapter);
        return gridView;
    }
}
