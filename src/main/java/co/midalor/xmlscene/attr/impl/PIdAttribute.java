package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 Custom "Id" attribute that define Id for concrete widget. The value is resolved to a resource id of type "id"
 and also stored as a view tag.
 */
public class PIdAttribute implements IXMLSceneAttribute {

	private String value;

	@Override
    public void setupValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
	    // ignore action
    }

	@Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
	    // ignore action
    }
	
	@Override
    public void apply(BuildingResult buildingResult) {
	    if(buildingResult != null && buildingResult.view != null && !TextUtils.isEmpty(value)){
	    	View view = buildingResult.view;
            // getIdentifier returns 0 when no resource of type "id" has this name, so the view id
            // becomes 0.
            view.setId(view.getContext().getResources().getIdentifier(value, "id", view.getContext().getPackageName()));
	    	// The raw name is also kept as a tag, so the view can be found by name even when no
	    	// resource id matched.
	    	view.setTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY, value);
	    }
	}
}
