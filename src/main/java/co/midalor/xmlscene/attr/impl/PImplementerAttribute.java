package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;

/**
 Custom "Implementer" attribute that replaces the view name used to build the concrete widget, if a builder is registered for that name.
 For example, <Button Implementer="widget">...</Button> will route view rendering through the widget builder instead of the button builder.
 */
public class PImplementerAttribute implements IXMLSceneAttribute {

	private String implementerName;

	@Override
    public void setupValue(String value) {
		this.implementerName = value;
	}

	@Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
	    // ignore action
    }

	@Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
		if(viewBuilder == null){
			return;
		}
		
		// An empty name or an unregistered one leaves the original view name in place.
		if(!TextUtils.isEmpty(implementerName) && XMLSceneViewFactory.getInstance().hasBuilderForViewName(implementerName)){
			viewBuilder.setViewName(implementerName);
		}
	}
	
	@Override
    public void apply(BuildingResult buildingResult) {
	    // ignore action
	}
}
