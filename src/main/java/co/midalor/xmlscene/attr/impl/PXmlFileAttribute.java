package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.LayoutFactory;
import co.midalor.xmlscene.attr.AttributeComparator;
import co.midalor.xmlscene.attr.AttributePriority;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.IXMLScenePrioritizedAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.Collections;
import java.util.List;

/**
 * "XmlFile" attribute: the element is replaced by the root element of another scene file, read
 * through the element's IAssetsContext. The element takes that root's name, children and those of
 * its attributes whose kind the element does not have itself. It has the highest priority, so it
 * comes first and is applied alone; after the merge it applies the element's other attributes
 * itself, the merged ones included.
 */
public class PXmlFileAttribute implements IXMLScenePrioritizedAttribute {

    private String fileName;
    /**
     * The scene is merged into the element once; later builds of the same element reuse it.
     */
    private boolean merged;

    @Override
    public void setupValue(String value) {
        fileName = value;
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
        // ignore action
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
        if (viewBuilder == null || fileName == null) {
            return;
        }
        if (!merged) {
            merged = true;
            XMLSceneViewBuilder scene = new LayoutFactory().createViewBuilder(context, fileName, viewBuilder.getAssetsContext());
            if (scene != null) {
                merge(scene, viewBuilder);
            }
        }
        List<IXMLSceneAttribute> attributes = viewBuilder.getAttributes();
        Collections.sort(attributes, Collections.reverseOrder(new AttributeComparator()));
        for (IXMLSceneAttribute attribute : attributes) {
            if (attribute != this) {
                attribute.apply(context, viewBuilder);
            }
        }
    }

    private static void merge(XMLSceneViewBuilder scene, XMLSceneViewBuilder viewBuilder) {
        viewBuilder.setViewName(scene.getViewName());
        for (IXMLSceneAttribute sceneAttribute : scene.getAttributes()) {
            boolean present = false;
            for (IXMLSceneAttribute attribute : viewBuilder.getAttributes()) {
                present |= attribute.getClass() == sceneAttribute.getClass();
            }
            if (!present) {
                viewBuilder.addAttribute(sceneAttribute);
            }
        }
        for (XMLSceneViewBuilder child : scene.getChildViewBuilders()) {
            viewBuilder.addChildViewBuilder(child);
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // ignore action
    }

    @Override
    public AttributePriority getPriority() {
        return AttributePriority.Highest;
    }
}
