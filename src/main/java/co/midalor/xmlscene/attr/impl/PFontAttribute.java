package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.ITextViewContainer;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 Custom "Font" attribute that defines font for concrete widget. Non-system fonts are loaded through the
 IAssetsContext of the XMLSceneViewBuilder; if no font can be loaded, the default system typeface is used.
 Font attribute value is simple string that contain name of the font and size, separated by " ".
 If Font attribute has "system" name it will be mapped to default system font.
 System font is also default font, the following font declaration will be parsed to default system font:
 <pre><code>
    <Label Font="" .../>
 </code></pre>
 */
public class PFontAttribute implements IXMLSceneAttribute {
	/**
	 * Log tag for this attribute; nothing in this class logs with it yet.
	 */
	private static final String TAG = PFontAttribute.class.getSimpleName();
	
	public static final String FONT_SIZE_SEPARATOR = " ";
	public static final String FONT_TYPE_SEPARATOR = "-";
	public static final String SYSTEM_IOS_FONT_NAME = "system";
	/**
	 * Same value as the field defaults below: the system font at size 14.
	 */
	public static final String DEFAULT_FONT = SYSTEM_IOS_FONT_NAME + FONT_SIZE_SEPARATOR + "14.0";
	
	private String fontName = SYSTEM_IOS_FONT_NAME;
	private FontType fontType = FontType.normal;
	private Float fontSize = 14f;
	
	private Typeface typeface;

	/**
	 * Only the font name is taken from the first token, so fontType keeps whatever setupValue
	 * reset it to.
	 */
	private void parseFontParameters(String fontParams) {
		fontName = fontParams;
	}
	
	/**
	 * A null view is ignored, so callers can pass the result of getTextView() without checking it.
	 */
	private void setupValues(final TextView view){
		if(view == null){
			return;
		}
		
		view.setTypeface(typeface);
		
		// Size is scaled by the shorter screen side, so portrait and landscape give the same size.
		// If that side is twice fixedScaleHeight, 14 becomes 28 before textScaleHeight is applied.
		final DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		float size;
		if (metrics.heightPixels > metrics.widthPixels) {
			size = fontSize * ((float) metrics.widthPixels / XMLSceneUtils.fixedScaleHeight);
		}
		else {
			size = fontSize * ((float) metrics.heightPixels / XMLSceneUtils.fixedScaleHeight);
		}
		// Units are raw pixels because the scaling above has already adapted the size to the
		// screen.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * XMLSceneUtils.textScaleHeight);
	}

	@Override
    public void setupValue(String value) {
		// reset attribute state to default.
		fontName = SYSTEM_IOS_FONT_NAME;
		fontType = FontType.normal;
		fontSize = 14f;
		
		if(TextUtils.isEmpty(value)){
			return;
		}

		// "Arial 18.5" gives name Arial and size 18.5, and "Arial" keeps size 14. A double space
		// leaves an empty second token, which fails to parse and falls back to 14.
		String[] attrParts = value.split(FONT_SIZE_SEPARATOR);
		if(attrParts.length > 0){
			parseFontParameters(attrParts[0]);
		}
		
		if (attrParts.length > 1) {
			try {
				fontSize = Float.parseFloat(attrParts[1]);
			}
			catch (NumberFormatException e) {
				fontSize = Float.valueOf(14f);
			}
		}
	}

	@Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentBuilder, IXMLSceneConcreteViewBuilder viewBuilder) {
	    // ignore action
    }

	@Override
    public void apply(Context context, XMLSceneViewBuilder viewBuilder) {
		if(SYSTEM_IOS_FONT_NAME.equals(fontName)){
			typeface = Typeface.create(Typeface.DEFAULT, fontType.getType());
			return;
		}
		
		final IAssetsContext assetsContext = viewBuilder.getAssetsContext();
		if(assetsContext != null){
			typeface = assetsContext.getFont(context, fontName, fontType.getType());
		}
		
		// Covers both a missing assets context and a font the assets context could not load.
		if(typeface == null){
			typeface = Typeface.create(Typeface.DEFAULT, fontType.getType());
		}
	}

	@Override
    public void apply(BuildingResult buildingResult) {
		if(buildingResult != null){
			if(buildingResult.view instanceof TextView){
				setupValues((TextView)buildingResult.view);
			}
			else if(buildingResult.view instanceof ITextViewContainer){
				setupValues(((ITextViewContainer)buildingResult.view).getTextView());
			}
		}
	}
	
	public static enum FontType {
		bold {
			@Override
            protected int getType() {
				return Typeface.BOLD;
			}
		},
		italic {
			@Override
            protected int getType() {
				return Typeface.ITALIC;
			}
		},
		normal {
			@Override
            protected int getType() {
				return Typeface.NORMAL;
			}
		},
		bold_italic{
			@Override
			protected int getType() {
				return Typeface.BOLD_ITALIC;
			}
			
		};
		
		protected abstract int getType();
	}
}
