package co.midalor.xmlscene.ui.list.adapter;

import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * One row for each child element of the table view, in order. Each row has a view type of its
 * own, so a row view is only ever reused for the same row.
 */
public class PListViewStaticAdapter extends PBaseListAdapter {

    @Override
    public int getCount() {
        return childViewBuilders.size();
    }

    @Override
    public XMLSceneViewBuilder getItem(int position) {
        return childViewBuilders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // A list needs at least one view type, even with no rows.
        return Math.max(1, childViewBuilders.size());
    }
}
