package co.midalor.xmlscene.view;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;

import java.util.Collection;

/**
 * Builds the view of one scene element, with its attributes and child elements. The factory
 * creates one with a no-argument constructor for each element built.
 */
public interface IXMLSceneConcreteViewBuilder<V extends View> {

    IXMLSceneConcreteViewBuilder<V> addAttributes(Collection<IXMLSceneAttribute> attributes);

    IXMLSceneConcreteViewBuilder<V> addChildViewBuilders(Collection<XMLSceneViewBuilder> viewBuilders);

    /**
     * Applies the builder's attributes to a built view.
     */
    void applyAttributes(BuildingResult<V> result);

    /**
     * Builds the view and its children and applies the attributes.
     */
    BuildingResult<V> build(Context context);

    Collection<IXMLSceneAttribute> getAttributes();

    Collection<XMLSceneViewBuilder> getChildViewBuilders();

    /**
     * The width the view is built with, which percentages of child elements refer to.
     */
    PSizeDimension getWidth();

    void setWidth(PSizeDimension width);

    /**
     * The height the view is built with, which percentages of child elements refer to.
     */
    PSizeDimension getHeight();

    void setHeight(PSizeDimension height);

    /**
     * The provider of the "onTap" listeners, handed down to child elements.
     */
    IOnTapListenerProvider getOnTapListenerProvider();

    void setOnTapListenerProvider(IOnTapListenerProvider onTapListenerProvider);

    /**
     * The builder of the enclosing element, or null for the root.
     */
    IXMLSceneConcreteViewBuilder getParentBuilder();

    void setParentBuilder(IXMLSceneConcreteViewBuilder parentBuilder);

    /**
     * The view the built view goes into, or null.
     */
    View getParentView();

    void setParentView(View parentView);
}
