/*
 * Builds a TextView label that is preloaded with default font, text color, alignment and
 * line-count attributes, so a label node still has these when it does not set them. The defaults
 * come from three protected getters that the constructor calls, which lets subclasses supply other
 * defaults by overriding them.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PFontAttribute;
import co.midalor.xmlscene.attr.impl.PNumberOfLinesAttribute;
import co.midalor.xmlscene.attr.impl.PTextAligmentAttribute;
import co.midalor.xmlscene.attr.impl.PTextColorAttribute;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.util.ArrayList;
import java.util.Collection;

public class PLabelViewBuilder extends AbsPConcreteViewBuilder<TextView>{

    public PLabelViewBuilder() {

        Collection<IXMLSceneAttribute> attributes = new ArrayList<IXMLSceneAttribute>(3);
        attributes.add(createFontAttribute());
        attributes.add(createTextColorAttribute());
        attributes.add(createTextAlignmentAttribute());
        attributes.add(createNumberOfLinesAttribute());
        // Defaults go into the attribute set first, but the base class's comparator decides the
        // order in which they are applied.
        this.addAttributes(attributes);
    }

    private IXMLSceneAttribute createFontAttribute() {
        IXMLSceneAttribute fontAttribute = new PFontAttribute();
        fontAttribute.setupValue(PFontAttribute.DEFAULT_FONT);

        return fontAttribute;
    }

    private IXMLSceneAttribute createNumberOfLinesAttribute() {
        IXMLSceneAttribute numberOfLinesAttribute = new PNumberOfLinesAttribute();
        numberOfLinesAttribute.setupValue(getDefaultNumberOfLinesValue());

        return numberOfLinesAttribute;
    }

    private IXMLSceneAttribute createTextAlignmentAttribute() {
        IXMLSceneAttribute alignmentAttribute = new PTextAligmentAttribute();
        alignmentAttribute.setupValue(getDefaultAlignmentStrName());

        return alignmentAttribute;
    }

    private IXMLSceneAttribute createTextColorAttribute() {
        IXMLSceneAttribute textColorAttribute = new PTextColorAttribute();
        textColorAttribute.setupValue(getDefaultTextColor());

        return textColorAttribute;
    }

    @Override
    protected TextView createNewView(Context context) {
        TextView resultTextView = new TextView(context);
        // ViewCompat applies the elevation only on platform versions that support it.
        ViewCompat.setElevation(resultTextView, 7);
        // A process-wide mode setting decides whether the font's extra top and bottom padding is
        // removed.
        if (XMLSceneUtils.textViewMode == XMLSceneUtils.TextViewMode.NOPADDING) {
            resultTextView.setIncludeFontPadding(false);
        }
        return resultTextView;
    }

    protected String getDefaultAlignmentStrName() {
        return PTextAligmentAttribute.Alignment.Left.alignmentStrName;
    }

    protected String getDefaultNumberOfLinesValue() {
        return PNumberOfLinesAttribute.DEFAULT;
    }

    protected String getDefaultTextColor() {
        // Passed as a color name string that PTextColorAttribute's setupValue parses.
        return "white";
    }
}
