/*
 * Builds a widget whose view is the view of one content builder. The first child builder becomes
 * the content, and size, position and frame attributes are forwarded to that content builder
 * instead of being applied by the widget. createNewView builds the content once and caches the
 * result. insertChildViews then returns that result as the only child, so the content is never
 * inserted into itself. Each remaining attribute is applied once with a null view and again with
 * the content view. Named tap listeners are kept in a map for lookup by name.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PFrameAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.attr.impl.PViewPositionAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.IXMLSceneWidgetBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class AbsPWidgetBuilder extends AbsPConcreteViewBuilder<View> implements IXMLSceneWidgetBuilder<View> {

    /**
     * Keyed by name. Adding under an existing name replaces the listener and returns the previous
     * one.
     */
    private final HashMap<String, View.OnClickListener> onTapListeners = new HashMap<>();

    private BuildingResult result;
    private IXMLSceneConcreteViewBuilder concreteBuilder;
    private XMLSceneViewBuilder contentViewBuilder;
    /**
     * Content attributes waiting for a content builder. The list is null once they have been
     * handed over.
     */
    private ArrayList<IXMLSceneAttribute> contentViewBuilderAttributes;

    private static boolean isContentAttribute(IXMLSceneAttribute attribute) {
        return attribute instanceof PSizeAttribute
                || attribute instanceof PViewPositionAttribute
                || attribute instanceof PFrameAttribute;
    }

    private void setupContentViewBuilderAttributes() {
        // If either part is missing, the pending attributes stay queued until the other arrives.
        if (contentViewBuilder == null || contentViewBuilderAttributes == null) {
            return;
        }

        for (final IXMLSceneAttribute attribute : contentViewBuilderAttributes) {
            contentViewBuilder.addAttribute(attribute);
        }

        // Cleared so that a later call does not hand the same attributes over again. The next
        // addAttributes starts a fresh list.
        contentViewBuilderAttributes = null;
    }

    @Override
    public IXMLSceneConcreteViewBuilder<View> addAttributes(Collection<IXMLSceneAttribute> attributesList) {
        if (attributesList == null) {
            return this;
        }

        if (contentViewBuilderAttributes == null) {
            contentViewBuilderAttributes = new ArrayList<>();
        }
        ArrayList<IXMLSceneAttribute> specialAttributesList = new ArrayList<>(attributesList.size());

        for (final IXMLSceneAttribute attribute : attributesList) {
            // For example, [size, font] sends size to the content builder and keeps only font for
            // this widget.
            if (isContentAttribute(attribute)) {
                contentViewBuilderAttributes.add(attribute);
                continue;
            }
            specialAttributesList.add(attribute);
        }

        setupContentViewBuilderAttributes();

        return super.addAttributes(specialAttributesList);
    }

    @Override
    public IXMLSceneConcreteViewBuilder<View> addChildViewBuilders(Collection<XMLSceneViewBuilder> viewBuilders) {
        // Once the content's concrete builder exists, new builders are ignored. Before that, a
        // later call replaces the content: [A, B] and then [C] leaves C as the content.
        if (concreteBuilder != null || viewBuilders.size() <= 0) {
            return this;
        }
        // Only the first builder in the collection is used, and the others are dropped.
        contentViewBuilder = viewBuilders.iterator().next();
        setupContentViewBuilderAttributes();
        return this;
    }

    @Override
    public View.OnClickListener  addOnTapListener(String name, View.OnClickListener listener) {
        return onTapListeners.put(name, listener);
    }

    @Override
    protected void applyAttribute(final IXMLSceneAttribute attribute, final BuildingResult<View> result) {
        if(result == null || result.builder == null) {
            return;
        }
        // The first apply passes a result with a null view, so the attribute can act on the widget
        // builder and its children alone.
        attribute.apply(new BuildingResult(result.builder, null, result.children));
        super.applyAttribute(attribute, result);
    }

    @Override
    protected View createNewView(Context context) {

        // Without content there is no view, and the base build logs this and skips the defaults.
        if (contentViewBuilder == null) {
            return null;
        }
        if (concreteBuilder == null) {
            concreteBuilder = contentViewBuilder.createConcreteViewBuilder(context, this, getParentView());
        }

        // The cached result is reused, so a second build returns the same content view until
        // resetPreviousBuildingResult clears it.
        if (result == null && concreteBuilder != null) {
            result = concreteBuilder.build(context);
        }

        return result != null ? result.view : null;
    }

    public BuildingResult getBuildingResultResult() {
        return  result;
    }

    @Override
    public View.OnClickListener getOnTapListenerByName(String name) {
        return onTapListeners.get(name);
    }

    @Override
    protected List<BuildingResult> insertChildViews(View parentView, Collection<XMLSceneViewBuilder> childbuilders) {
        // The local copy is what the anonymous list's initializer captures. The list holds a null
        // entry when no content was built.
        BuildingResult myResult = result;
        return new ArrayList<BuildingResult>(1) {
            {
                this.add(myResult);
            }
        };
    }

    @Override
    public View.OnClickListener removeOnTapListener(String name) {
        return onTapListeners.remove(name);
    }

    /**
     * Drops the cached building result so that the next build creates it again.
     */
    protected void resetPreviousBuildingResult() {
        result = null;
    }

    @Override
    public void setParentBuilder(IXMLSceneConcreteViewBuilder parentBuilder) {
        super.setParentBuilder(parentBuilder);
        // The widget starts with its parent's width and height until it is given its own.
        if(parentBuilder != null) {
            // set start dimensions
            setWidth(parentBuilder.getWidth());
            setHeight(parentBuilder.getHeight());
        }
    }
}
