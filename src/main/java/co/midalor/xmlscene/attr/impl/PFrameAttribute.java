/*
 * Splits a frame value into a size attribute and a position attribute, then forwards each build
 * phase to both, size first. A value that AttrUtil reports as full screen creates only the size.
 * Otherwise the value is read as a pair in braces: its first part configures the position and its
 * second part the size.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.Pair;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * GUI element attribute for frame
 */
public class PFrameAttribute implements IXMLSceneAttribute {

	private PSizeAttribute size;
	private PViewPositionAttribute point;

	@Override
	public void setupValue(String value) {
		if (AttrUtil.isFullScreenValue(value)) {
			size = new PSizeAttribute();
			size.setupValue(value);
		} else {
			// When no pair can be parsed, neither child is created here, and every later phase
			// skips a field that is still null.
			Pair<String, String> pair = AttrUtil.parseStringPairInBraces(value);
			if (pair != null) {
				size = new PSizeAttribute();
				size.setupValue(pair.second);
				point = new PViewPositionAttribute();
				point.setupValue(pair.first);
			}
		}
	}

	@Override
	public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
		if (size != null) {
			size.onPreBuildView(context, parentBuilder, viewBuilder);
		}
		if (point != null) {
			point.onPreBuildView(context, parentBuilder, viewBuilder);
		}
	}

	@Override
	public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
		if (size != null) {
			size.apply(context, viewBuilder);
		}
		if (point != null) {
			point.apply(context, viewBuilder);
		}
	}

	@Override
	public void apply(BuildingResult buildingResult) {
		if (size != null) {
			size.apply(buildingResult);
		}
		if (point != null) {
			point.apply(buildingResult);
		}
	}
}
