/*
 * Parses a comma-separated list of paddings in dip and sets them on the built view in pixels. Only
 * setupValue and apply(BuildingResult) do any work; the other phases are no-ops.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 Custom "Padding" attribute that defines padding for concrete widget. Padding value is a comma separated list, optionally
 in braces, of the top, left, bottom and right offsets in dip. Missing or invalid values are treated as 0.
 */
public class PPaddingAttribute implements IXMLSceneAttribute {
	private static final String PADDING_VALUE_SEPARATOR = ",";
	
	protected float paddingLeft, paddingTop, paddingRight, paddingBottom;
	
	/**
	 * Float.valueOf trims surrounding whitespace, so " 8" parses as 8. A non-numeric part becomes
	 * 0 instead of failing the whole value.
	 */
	protected float getValue(String value){
		float fValue = 0f;
		try{
			fValue = Float.valueOf(value);
		}
		catch(NumberFormatException ex){
			// ignore action
		}
		return fValue;
	}

	@Override
    public void setupValue(String value) {
		// All four fields are reset first, so any part missing from the new value becomes 0
		// instead of keeping an earlier value.
		paddingLeft = paddingRight = paddingTop = paddingBottom = 0f;
		
		if(TextUtils.isEmpty(value)){
			return;
		}
		
		value = AttrUtil.removeBraces(value);
		String[] values = value.split(PADDING_VALUE_SEPARATOR);
		
		// The order is top, left, bottom, right. If removeBraces strips the braces, "{4,8}" gives
		// top 4, left 8, and zero for bottom and right.
		if(values.length > 0){
			paddingTop = getValue(values[0]);
		}
		
		if(values.length > 1){
			paddingLeft = getValue(values[1]);
		}
		
		if(values.length > 2){
			paddingBottom = getValue(values[2]);
		}
		
		if(values.length > 3){
			paddingRight = getValue(values[3]);
		}
		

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
		if(buildingResult != null && buildingResult.view != null){
			View view = buildingResult.view;
			Context context = view.getContext();
			view.setPadding(getDipPadding(context, paddingLeft), getDipPadding(context, paddingTop), getDipPadding(context, paddingRight),
					getDipPadding(context, paddingBottom));
		}
	}
	
	private int getDipPadding(Context context, float dips){
		// applyDimension scales by the display density and the cast truncates; for example, 3 dip
		// at density 1.5 gives 4.5 and then 4 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
	}
}
