package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.xmlscene.attr.AttributePriority;
import co.midalor.xmlscene.attr.IXMLScenePrioritizedAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IStrategizedLayout;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.layout.LayoutType;

/**
 Custom layout attribute that defines component layout constrains. Value contain layout type name, defined by LayoutType class,
 followed by the layout attributes.
 */
public class PLayoutAttribute implements IXMLScenePrioritizedAttribute {
	private LayoutType layoutType;
	private String attributes = null;

	@Override
	public void setupValue(String value) {
		// Only the first space-separated token is matched against the layout type names.
		String layoutAttr = value.trim();
		if (TextUtils.isEmpty(layoutAttr)) {
			return;
		}

		String[] layoutAttrParams = layoutAttr.split(" ");
		if (layoutAttrParams.length > 0) {
			layoutType = LayoutType.findTypeByName(layoutAttrParams[0]);
			// For an unknown type name, layoutType becomes null and attributes keep their previous value.
			if (layoutType != null) {
				// The type name is removed from the value and the remainder becomes the strategy's
				// attributes: "T a b" gives "a b".
				attributes = layoutAttr.substring(layoutAttrParams[0].length()).trim();
			}
		}
	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
		if (layoutType == null) {
			return;
		}

		// The strategy is set on the element's own builder, so this attribute controls how the
		// element lays out its children.
		if (viewBuilder instanceof IStrategizedLayout) {
			((IStrategizedLayout) viewBuilder).setLayoutStrategy(layoutType.getLayoutStrategy(attributes));
		}
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
		// ignore action
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		// ignore action
	}

	@Override
	public AttributePriority getPriority() {
		return AttributePriority.High;
	}
}
