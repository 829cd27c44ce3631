package co.midalor.xmlscene.attr;

import android.content.Context;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * One XML attribute of a scene element. It is created with a no-argument constructor, gets its
 * string value once, and then takes part in each build of the element in three phases.
 */
public interface IXMLSceneAttribute {

    /**
     * Parses the attribute's string value.
     */
    void setupValue(String value);

    /**
     * Called when the element's concrete builder starts a build, before its view is created.
     *
     * @param context     the context views are built with
     * @param parentBuilder the builder of the enclosing element, or null for the root
     * @param viewBuilder the concrete builder of the element that carries this attribute
     */
    void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder);

    /**
     * Applies the attribute to the parsed element before its concrete builder is made.
     */
    void apply(Context context, XMLSceneViewBuilder viewBuilder);

    /**
     * Applies the attribute to the built view. The view may be null.
     */
    void apply(BuildingResult buildingResult);
}
