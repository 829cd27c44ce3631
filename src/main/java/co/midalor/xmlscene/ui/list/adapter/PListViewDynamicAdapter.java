/*
 * A list adapter whose item views come from a registry of distinct view builders, one per view
 * type. Each registered builder is keyed by its view name plus the value of its first
 * PIdAttribute, and the order of first registration fixes its type number. Counts, ids, enabled
 * state and each position's type number come from an IListItemsInfoProvider, and getItem maps that
 * type number back to the registered builder. Without a provider the list is empty.
 */
package co.midalor.xmlscene.ui.list.adapter;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class PListViewDynamicAdapter extends PBaseListAdapter {

    private IListItemsInfoProvider itemsInfoProvider;

    /**
     * Maps keys to builders, while viewTypes holds the same keys in registration order. A key's
     * index in viewTypes is the view type number that getItemViewType and getItem use.
     */
    private HashMap<ViewType, XMLSceneViewBuilder> viewTypesMap = new HashMap<ViewType, XMLSceneViewBuilder>();
    private ArrayList<ViewType> viewTypes = new ArrayList<ViewType>();

    private static PIdAttribute getTypeAttribute(XMLSceneViewBuilder viewBuilder) {
        for (IXMLSceneAttribute attribute : viewBuilder.getAttributes()) {
            if (attribute instanceof PIdAttribute) {
                return (PIdAttribute) attribute;
            }
        }
        return null;
    }

    /**
     * A key that is already present keeps its first builder and index, so later duplicates are
     * dropped.
     */
    protected void addViewType(XMLSceneViewBuilder viewBuilder) {
        PIdAttribute type = getTypeAttribute(viewBuilder);
        final ViewType viewType = type == null ? new ViewType(viewBuilder.getViewName()) : new ViewType(viewBuilder.getViewName(), type.getValue());
        if (!viewTypesMap.containsKey(viewType)) {
            viewTypesMap.put(viewType, viewBuilder);
            viewTypes.add(viewType);
        }
    }

    @Override
    public int getCount() {
        if (itemsInfoProvider != null) {
            return itemsInfoProvider.getItemsCount();
        }
        return 0;
    }

    /**
     * For example, with types registered as A then B, a provider type of 1 picks the viewTypes
     * entry B and returns the builder stored for it.
     */
    @Override
    public XMLSceneViewBuilder getItem(int position) {
        return viewTypesMap.get(viewTypes.get(getItemViewType(position)));
    }

    @Override
    public long getItemId(int position) {
        if (itemsInfoProvider != null) {
            return itemsInfoProvider.getItemId(position);
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (itemsInfoProvider != null) {
            return itemsInfoProvider.getItemViewType(position);
        }
        return super.getItemViewType(position);
    }

    /**
     * Finds a type number by the id attribute value. Keys without an id attribute never match, and
     * an unknown name yields 0, the same number as the first registered type.
     */
    public int getItemViewType(String viewTypeName) {
        int index = 0;
        for (ViewType viewType : viewTypes) {
            // view types built without an id attribute have no concrete type
            if (viewType.concreteType != null && viewType.concreteType.equals(viewTypeName)) {
                return index;
            }
            index++;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes.size();
    }

    @Override
    public boolean hasStableIds() {
        if (itemsInfoProvider != null) {
            return itemsInfoProvider.hasStableIds();
        }
        return super.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position) {
        if (itemsInfoProvider != null) {
            return itemsInfoProvider.isEnabled(position);
        }
        return super.isEnabled(position);
    }

    /**
     * Unlike the base class, builders are added to the type registry rather than stored in the
     * child list. Earlier types are kept, so calling this again only adds new keys.
     */
    @Override
    public void setChildViewBuilders(Collection<XMLSceneViewBuilder> childViewBuilders) {
        if (childViewBuilders != null) {
            for (XMLSceneViewBuilder xmlSceneViewBuilder : childViewBuilders) {
                addViewType(xmlSceneViewBuilder);
            }
            notifyDataSetChanged();
        }
    }

    public void setItemsInfoProvider(IListItemsInfoProvider itemsInfoProvider) {
        this.itemsInfoProvider = itemsInfoProvider;
    }

    public static final class ViewType {
        public final String viewName;
        public final String concreteType;

        public ViewType(String viewName) {
            this(viewName, null);
        }

        public ViewType(String viewName, String concreteType) {
            this.viewName = viewName;
            this.concreteType = concreteType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ViewType)) {
                return false;
            }

            ViewType viewType = (ViewType) o;

            if (concreteType != null ? !concreteType.equals(viewType.concreteType) : viewType.concreteType != null) {
                return false;
            }
            return !(viewName != null ? !viewName.equals(viewType.viewName) : viewType.viewName != null);

        }

        @Override
        public int hashCode() {
            // Combines both fields null-safely, in the same way equals compares them, so equal
            // keys hash alike in viewTypesMap.
            int result = viewName != null ? viewName.hashCode() : 0;
            result = 31 * result + (concreteType != null ? concreteType.hashCode() : 0);
            return result;
        }
    }

    /**
     * getItemViewType must return an index into the registered view types, in the range 0 to
     * getViewTypeCount minus one.
     */
    public interface IListItemsInfoProvider {
        boolean hasStableIds();

        int getItemsCount();

        long getItemId(int position);

        int getItemViewType(int position);

        boolean isEnabled(int position);
    }
}
