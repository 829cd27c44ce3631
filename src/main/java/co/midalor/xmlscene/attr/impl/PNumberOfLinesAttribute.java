/*
 * Parses a line count and applies it to a built TextView. Values above one set a maximum and
 * enable multi-line text input, zero removes the limit, and one makes the view single-line.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 Custom "NumberOfLines" attribute that defines maximum number of lines for concrete text widget.
 */
public class PNumberOfLinesAttribute implements IXMLSceneAttribute {
	public static final String DEFAULT = "1";
	private Integer lines;

	@Override
    public void setupValue(String value) {
		try{
			// A negative or non-numeric value, including null, becomes null, and apply then leaves
			// the view's own line settings untouched.
			lines = Integer.parseInt(value);
			if(lines < 0){
				lines = null;
			}
		}
		catch(NumberFormatException ex){
			lines = null;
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
		if(lines == null){
			return;
		}
		if(buildingResult != null && buildingResult.view instanceof TextView){
			TextView textView = (TextView) buildingResult.view;
			if(lines > 1){
				textView.setMaxLines(lines);
				// The multi-line flags are OR-ed into the current input type so its other flags
				// stay set; for example, "3" gives up to three lines.
				textView.setInputType(textView.getInputType() | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}else if(lines == 0){
				// 0 means unlimited lines
				textView.setMaxLines(Integer.MAX_VALUE);
				textView.setInputType(textView.getInputType() | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}else if(lines == 1){
				textView.setSingleLine();
			}
		}
	}
}
