/*
 * Base for builders that turn a scene node into an Android view. Attributes and child builders are
 * collected first. build then creates the view, builds each child through its XMLSceneViewBuilder,
 * adds the child views when the parent is a ViewGroup, and applies the attributes in sorted order.
 * The attribute set keeps insertion order and sets a dirty flag on every add, so the sorted copy
 * is rebuilt lazily after a change. Width and height start as WRAP_CONTENT. The parent builder,
 * parent view and tap listener provider are plain references that the caller sets before build.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.XMLSceneLog;
import co.midalor.xmlscene.attr.AttributeComparator;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.IXMLSceneWidgetBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class AbsPConcreteViewBuilder<V extends View> implements IXMLSceneConcreteViewBuilder<V> {

    /**
     * Set by the attribute set's add and cleared by getSortedAttributes when it rebuilds the
     * cached sorted list.
     */
    private boolean attributesListChanged = false;
    private ArrayList<IXMLSceneAttribute> sortedAttributes;
    private PSizeDimension width = new PSizeDimension(PDimension.DimensionType.WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
    private PSizeDimension height = new PSizeDimension(PDimension.DimensionType.HEIGHT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * The reversed comparator makes attributes apply in descending AttributeComparator order, both
     * for the pre-build hooks and for applyAttributes.
     */
    private Comparator<IXMLSceneAttribute> attributeComparator = Collections.reverseOrder(new AttributeComparator());
    private IXMLSceneConcreteViewBuilder parentBuilder;
    private View parentView;
    private IOnTapListenerProvider onTapListenerProvider;

    /**
     * The LinkedHashSet drops attributes that are equal to ones already added and keeps insertion
     * order. The flag is set before super.add, so a rejected duplicate still forces a re-sort.
     */
    private Collection<IXMLSceneAttribute> attributes = Collections.synchronizedSet(new LinkedHashSet<IXMLSceneAttribute>() {
        @Override
        public boolean add(IXMLSceneAttribute object) {
            attributesListChanged = true;
            return super.add(object);
        }
    });

    private Collection<XMLSceneViewBuilder> childViewBuilders = Collections.synchronizedList(new ArrayList<XMLSceneViewBuilder>());

    protected AbsPConcreteViewBuilder() {
    }

    /**
     * Returns the cached sorted copy, rebuilding it on first use or after any add. A later add
     * therefore never changes a list that is already being iterated.
     */
    private ArrayList<IXMLSceneAttribute> getSortedAttributes() {

        if (sortedAttributes == null || attributesListChanged) {
            attributesListChanged = false;
            sortedAttributes = new ArrayList<IXMLSceneAttribute>(attributes);
            // Sort for attribute applying order
            Collections.sort(sortedAttributes, attributeComparator);
        }
        return sortedAttributes;
    }

    @Override
    public IXMLSceneConcreteViewBuilder<V> addAttributes(Collection<IXMLSceneAttribute> attributesList) {
        attributes.addAll(attributesList);
        return this;
    }

    @Override
    public IXMLSceneConcreteViewBuilder<V> addChildViewBuilders(Collection<XMLSceneViewBuilder> viewBuilders) {
        childViewBuilders.addAll(viewBuilders);
        return this;
    }

    protected void applyAttribute(IXMLSceneAttribute attribute, BuildingResult<V> result) {
        // A result without a view skips every attribute, so no attribute receives a null view
        // through this path.
        if (attribute == null || result == null || result.view == null) {
            return;
        }
        attribute.apply(result);
    }

    @Override
    public void applyAttributes(BuildingResult<V> result) {
        // The attributes field is initialized at construction, so in practice only a null result
        // returns early.
        if (attributes == null || result == null) {
            return;
        }
        ArrayList<IXMLSceneAttribute> sortedAttributes = getSortedAttributes();
        for (IXMLSceneAttribute attr : sortedAttributes) {
            applyAttribute(attr, result);
        }
    }

    /**
     * Final to fix the order: onStartBuild, pre-build hooks, view creation, children,
     * onFinishedBuild, default padding and background (not for a widget, whose view is its
     * content's), then attributes. A null view gets no defaults and a result with a null view.
     * Defaults come before attributes so that padding and background attributes can replace them.
     * Subclasses customize only through the protected hooks.
     */
    @Override
    public final BuildingResult<V> build(Context context) {

        onStartBuild(context);
        // some attributes should prepare view before its creation
        for (IXMLSceneAttribute attribute : getSortedAttributes()) {
            // These hooks run before createNewView, with the parent builder and this builder, so
            // an attribute can change how the view will be created.
            attribute.onPreBuildView(context, parentBuilder, this);
        }
        // build children
        V view = createNewView(context);
        // Children are built before this view's own attributes are applied. Each child's build has
        // therefore already applied that child's attributes.
        List<BuildingResult> childrenViewsList = insertChildViews(view, childViewBuilders);
        onFinishedBuild(view);
        if (view == null) {
            XMLSceneLog.e(getClass().getName(), "null view created for " + getClass().getName());
        } else if (!(this instanceof IXMLSceneWidgetBuilder)) {
            // by default there no padding & background color (a widget's view is its content's
            // view, which its own build has already given its defaults and attributes)
            view.setPadding(0, 0, 0, 0);
            // define default "transparent" background color for further manageable modifying
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        // The result carries this builder, so attributes can reach back to it. The child list is
        // kept in build order.
        BuildingResult<V> result = new BuildingResult<V>(this, view, childrenViewsList);
        // build result
        applyAttributes(result);

        return result;
    }

    protected abstract V createNewView(Context context);

    @Override
    public Collection<IXMLSceneAttribute> getAttributes() {
        // Returns a snapshot, so changing the returned collection does not change this builder.
        return new ArrayList<>(attributes);
    }

    @Override
    public Collection<XMLSceneViewBuilder> getChildViewBuilders() {
        // Returns a snapshot copy as well.
        return new ArrayList<>(childViewBuilders);
    }

    @Override
    public PSizeDimension getHeight() {
        return height;
    }

    @Override
    public IOnTapListenerProvider getOnTapListenerProvider() {
        return onTapListenerProvider;
    }

    @Override
    public IXMLSceneConcreteViewBuilder getParentBuilder() {
        return parentBuilder;
    }

    @Override
    public View getParentView() {
        return parentView;
    }

    @Override
    public PSizeDimension getWidth() {
        return width;
    }

    /**
     * Default path: every child view is inserted into the parent as soon as it is built.
     */
    protected List<BuildingResult> insertChildViews(View parentView,
            Collection<XMLSceneViewBuilder> childbuilders) {
        return insertChildViews(parentView, childbuilders, true);
    }

    protected List<BuildingResult> insertChildViews(View parentView,
            Collection<XMLSceneViewBuilder> childbuilders, boolean doInsert) {
        // parentView must be non-null, because its context is read before any child is built.
        Context ctx = parentView.getContext();
        List<BuildingResult> childrenViewsList = new ArrayList<>(childbuilders.size());
        for (XMLSceneViewBuilder childViewBuilder : childbuilders) {
            // Each child creates its concrete builder with this builder and parentView as parents.
            // A null builder means the child is skipped and does not appear in the returned list.
            IXMLSceneConcreteViewBuilder<? extends View> concreteViewBuilder = childViewBuilder
                    .createConcreteViewBuilder(ctx, this, parentView);

            if (concreteViewBuilder == null) {
                continue;
            }

            BuildingResult<? extends View> childResult = concreteViewBuilder.build(ctx);
            // A false doInsert lets a subclass arrange the built children before adding them
            // itself.
            if(doInsert) {
                insertView(parentView, childResult.view);
            }
            childrenViewsList.add(childResult);
        }
        return childrenViewsList;
    }


    protected void insertView(View parentView, View viewToInsert) {

        // A child result with no view is not inserted, even though it stays in the returned list.
        if (viewToInsert == null || parentView == null) {
            return;
        }

        // A parent that is not a ViewGroup takes no children, and nothing is inserted.
        if (parentView instanceof ViewGroup) {
            ((ViewGroup) parentView).addView(viewToInsert);
        }
    }

    /**
     * Hook called after children are built and before defaults and attributes. It may receive
     * null.
     */
    protected void onFinishedBuild(V resultView) {
    }

    /**
     * Hook called first in build, before any pre-build attribute hook.
     */
    protected void onStartBuild(Context context) {
    }

    @Override
    public void setHeight(PSizeDimension height) {
        this.height = height;
    }

    @Override
    public void setOnTapListenerProvider(IOnTapListenerProvider onTapListenerProvider) {
        this.onTapListenerProvider = onTapListenerProvider;
    }

    @Override
    public void setParentBuilder(IXMLSceneConcreteViewBuilder parentBuilder) {
        this.parentBuilder = parentBuilder;
    }

    @Override
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public void setWidth(PSizeDimension width) {
        this.width = width;
    }
}
