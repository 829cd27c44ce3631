/*
 * Chooses how a table view element takes its content by matching the attribute value against Type,
 * then hands the result to PTableViewBuilder before the view is built.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PTableViewBuilder;

public class PListViewContentType implements IXMLSceneAttribute {

	public enum Type {
		Dynamic, Static, DynamicGroup
	}

	private Type type = Type.Static;

	@Override
	public void setupValue(String value) {
		// Matching ignores case, so "dynamicgroup" selects DynamicGroup. An unmatched or null
		// value leaves the previous type in place, which is Static by default.
		for (Type valueType : Type.values()) {
			if (valueType.name().equalsIgnoreCase(value)) {
				type = valueType;
				break;
			}
		}
	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
		// Has an effect only on a table view element; any other element ignores it.
		if (viewBuilder instanceof PTableViewBuilder) {
			((PTableViewBuilder) viewBuilder).setContentType(type);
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

}
