package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.XMLSceneLog;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.IXMLSceneWidgetBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 Custom "OnTap" attribute that defines onTap action name and provides binding of this name to the listener. Binding will be done in apply() method.
 In case of none builder succeeded to provide listener for action name, then listener will be set to the null.
 onTap action listener lookup order:
 <ol>
 <li>get IXMLSceneWidgetBuilder builder from parent hierarchy</li>
 <li>get onTapListener by action name</li>
 <li>get XMLSceneViewBuilder onTapListenerProvider</li>
 <li>get onTapListener by action name</li>
 </ol>
 */
public class POnTapAttribute implements IXMLSceneAttribute {
	
	private static String TAG = POnTapAttribute.class.getSimpleName();
	
	private String actionName;
	
	/**
	 * Walks up from the given builder itself, so a widget builder finds its own listeners before
	 * any ancestor's.
	 */
	private IXMLSceneWidgetBuilder findWidgetParent(IXMLSceneConcreteViewBuilder builder){
		if(builder instanceof IXMLSceneWidgetBuilder){
			return (IXMLSceneWidgetBuilder) builder;
		}
		else if(builder == null){
			return null;
		}
			
		return findWidgetParent(builder.getParentBuilder());
	}

	@Override
    public void setupValue(String value) {
		this.actionName = value;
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
		if(buildingResult != null && buildingResult.view != null && buildingResult.builder != null){
			View.OnClickListener onTapListener = null;
			IXMLSceneWidgetBuilder widgetBuilder = findWidgetParent(buildingResult.builder);
			if (widgetBuilder != null) {
				onTapListener = widgetBuilder.getOnTapListenerByName(actionName);
			}
			if (onTapListener == null) {
				IOnTapListenerProvider onTapListenerProvider = buildingResult.builder.getOnTapListenerProvider();
				if (onTapListenerProvider != null) {
					onTapListener = onTapListenerProvider.getListenerByName(actionName);
				}
			}
			
			if (onTapListener == null) {
				XMLSceneLog.w(TAG, "Tap listener for [" + actionName + "] is null");
			}
			
			// A null listener is still set, which removes any click listener the view already had.
			buildingResult.view.setOnClickListener(onTapListener);
		}
	}
}
