/*
 * Splits list rows into groups, each starting with a header row built from a header builder, and
 * routes every adapter query to an IListItemsGroupInfoProvider in group-relative terms. getCount
 * rebuilds the group ranges from the header count and the provider's item count for each group,
 * and every position lookup reads those ranges, so getCount must run before positions can resolve.
 * The adapter installs itself as its own item listener and turns build and bind callbacks into
 * header or item callbacks on the provider.
 */
package co.midalor.xmlscene.ui.list.adapter;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;

public class PListViewDynamicGroupAdapter extends PListViewDynamicAdapter implements PBaseListAdapter.IViewItemListener {

    public static final int INVALID_GROUP = -1;

    private ArrayList<XMLSceneViewBuilder> headerViewBuilders;
    /**
     * Holds a half-open [start, end) position range for each group, with the header row at start.
     * It is rebuilt on each getCount.
     */
    private ArrayList<Pair<Integer, Integer>> groupsRanges = new ArrayList<Pair<Integer, Integer>>();
    private IListItemsGroupInfoProvider itemsGroupInfoProvider;

    /**
     * Calls the base setter directly, because the overridden setItemViewListener below ignores its
     * argument.
     */
    public PListViewDynamicGroupAdapter() {
        super.setItemViewListener(this);
    }

    /**
     * Scans the ranges in order. A position outside every range gives INVALID_GROUP.
     */
    private int getGroupNumber(int position) {
        int groupNumber = INVALID_GROUP;
        final int size = groupsRanges.size();
        for (int groupIndex = 0; groupIndex < size; groupIndex++) {
            Pair<Integer, Integer> range = groupsRanges.get(groupIndex);
            if (position >= range.first && position < range.second) {
                groupNumber = groupIndex;
                break;
            }
        }
        return groupNumber;
    }

    private PositionInGroup getPositionInGroup(int position) {
        int groupNumber = getGroupNumber(position);
        int positionInGroup = position;
        if (groupNumber != INVALID_GROUP) {
            Pair<Integer, Integer> range = groupsRanges.get(groupNumber);
            // Subtracting start plus one makes the header -1 and the first item 0. For example,
            // counts 2 and 3 give ranges [0,3) and [3,7). Position 3 maps to group 1 at -1, its
            // header, and position 5 maps to group 1, item 1.
            positionInGroup -= (range.first + 1);
        }
        return new PositionInGroup(groupNumber, positionInGroup);
    }

    @Override
    public int getCount() {
        if (headerViewBuilders == null || itemsGroupInfoProvider == null) {
            return super.getCount();
        }
        groupsRanges.clear();
        int startPosition = 0;
        for (int index = 0; index < headerViewBuilders.size(); index++) {
            // Each group spans its item count plus one header row, so the total returned is the
            // sum of the item counts plus the number of headers.
            int endPosition = startPosition + itemsGroupInfoProvider.getItemsCount(index) + 1;
            groupsRanges.add(index, new Pair<Integer, Integer>(startPosition, endPosition));
            startPosition = endPosition;
        }

        return startPosition;
    }

    @Override
    public long getItemId(int position) {
        if (itemsGroupInfoProvider != null) {
            PositionInGroup positionInGroup = getPositionInGroup(position);
            if (!positionInGroup.isHeader()) {
                return itemsGroupInfoProvider.getItemId(positionInGroup.group, positionInGroup.position);
            }
        }
        // Headers, positions outside every group and adapters without a group provider all report
        // -1.
        return -1L;
    }

    @Override
    public int getItemViewType(int position) {
        PositionInGroup positionInGroup = getPositionInGroup(position);
        if (positionInGroup.isHeader()) {
            // Header rows use the group number as their type, which selects the first viewTypes
            // entries. Header types therefore line up with header builders only when those
            // builders were registered first, each under its own key.
            return positionInGroup.group;
        }
        if (itemsGroupInfoProvider != null) {
            // Item types are shifted past the header types. With two headers, a provider type of 0
            // becomes 2.
            return itemsGroupInfoProvider
                    .getItemViewType(positionInGroup.group, positionInGroup.position) + headerViewBuilders.size();
        }
        return super.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return itemsGroupInfoProvider != null ? itemsGroupInfoProvider.hasStableIds() : super.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position) {
        if (itemsGroupInfoProvider != null) {
            // Header rows are also passed to the provider, with position -1.
            PositionInGroup positionInGroup = getPositionInGroup(position);
            return itemsGroupInfoProvider.isEnabled(positionInGroup.group, positionInGroup.position);
        }
        return super.isEnabled(position);
    }

    @Override
    public void onBindView(int position, View view, ViewGroup parent, XMLSceneViewBuilder viewBuilder) {
        PositionInGroup positionInGroup = getPositionInGroup(position);
        if (itemsGroupInfoProvider != null) {
            if (positionInGroup.isHeader()) {
                itemsGroupInfoProvider.onBindHeaderView(positionInGroup.group, view, parent, viewBuilder);
            } else {
                itemsGroupInfoProvider
                        .onBindView(positionInGroup.group, positionInGroup.position, view, parent, viewBuilder);
            }
        }
    }

    @Override
    public void onNewViewCreated(int position, View createdView, XMLSceneViewBuilder viewBuilder, ViewGroup parent) {
        PositionInGroup positionInGroup = getPositionInGroup(position);
        if (itemsGroupInfoProvider != null) {
            if (positionInGroup.isHeader()) {
                itemsGroupInfoProvider
                        .onNewHeaderCreated(positionInGroup.group, createdView, viewBuilder, parent);
            } else {
                itemsGroupInfoProvider
                        .onNewViewCreated(positionInGroup.group, positionInGroup.position, createdView, viewBuilder, parent);
            }
        }
    }

    public void setHeaderViewBuilders(ArrayList<XMLSceneViewBuilder> headerViewBuilders) {
        this.headerViewBuilders = headerViewBuilders;
        if (this.headerViewBuilders != null) {
            for (XMLSceneViewBuilder xmlSceneViewBuilder : headerViewBuilders) {
                addViewType(xmlSceneViewBuilder);
            }
        }
    }

    /**
     * Ignored, so the listener set in the constructor cannot be replaced.
     */
    @Override
    public void setItemViewListener(IViewItemListener itemViewListener) {

    }

    public void setItemsGroupInfoProvider(IListItemsGroupInfoProvider itemsGroupInfoProvider) {
        this.itemsGroupInfoProvider = itemsGroupInfoProvider;
    }

    /**
     * Ignored, so the base class fallbacks always run without a flat provider.
     */
    @Override
    public void setItemsInfoProvider(IListItemsInfoProvider itemsInfoProvider) {

    }

    private static final class PositionInGroup {
        int group;
        int position;

        private PositionInGroup(int group, int position) {
            this.group = group;
            this.position = position;
        }

        /**
         * Only positions inside a group can be headers. A position outside every group keeps its
         * raw value and is treated as an item.
         */
        public boolean isHeader() {
            return (position < 0) && (group != INVALID_GROUP);
        }
    }

    public interface IListItemsGroupInfoProvider {
        boolean hasStableIds();

        int getItemsCount(int group);

        long getItemId(int group, int position);

        int getItemViewType(int group, int position);

        boolean isEnabled(int group, int position);

        void onNewViewCreated(int group, int position, View createdView, XMLSceneViewBuilder viewBuilder, ViewGroup parent);

        void onBindView(int group, int position, View view, ViewGroup parent, XMLSceneViewBuilder viewBuilder);

        void onNewHeaderCreated(int group, View createdView, XMLSceneViewBuilder viewBuilder, ViewGroup parent);

        void onBindHeaderView(int group, View view, ViewGroup parent, XMLSceneViewBuilder viewBuilder);
    }
}
