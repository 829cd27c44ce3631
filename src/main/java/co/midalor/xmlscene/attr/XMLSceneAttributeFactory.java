/*
 * Maps attribute names from scene XML to attribute classes and creates a configured instance for
 * each name and value pair; the parse handler calls create for every attribute of each element. A
 * single shared factory is created lazily and pre-filled with the built-in names, and callers can
 * register more names or replace existing ones. create logs and returns null for unknown names and
 * for classes that cannot be instantiated, and the parse handler passes that result to the builder
 * unchanged.
 */
package co.midalor.xmlscene.attr;

import android.util.Pair;

import co.midalor.xmlscene.XMLSceneLog;
import co.midalor.xmlscene.attr.impl.PAnimationDurationAttribute;
import co.midalor.xmlscene.attr.impl.PAutocapitalizationTypeAttribute;
import co.midalor.xmlscene.attr.impl.PAutoresizingMaskAttribute;
import co.midalor.xmlscene.attr.impl.PBackgroundColorAttribute;
import co.midalor.xmlscene.attr.impl.PBackgroundImageAttribute;
import co.midalor.xmlscene.attr.impl.PBorderImageAttribute;
import co.midalor.xmlscene.attr.impl.PBorderStyleAttribute;
import co.midalor.xmlscene.attr.impl.PEdgeInsetsAttribute;
import co.midalor.xmlscene.attr.impl.PFontAttribute;
import co.midalor.xmlscene.attr.impl.PFrameAttribute;
import co.midalor.xmlscene.attr.impl.PHiddenAttribute;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.attr.impl.PImageAttribute;
import co.midalor.xmlscene.attr.impl.PImageSelectedAttribute;
import co.midalor.xmlscene.attr.impl.PImplementerAttribute;
import co.midalor.xmlscene.attr.impl.PKeyboardTypeAttribute;
import co.midalor.xmlscene.attr.impl.PLayoutAttribute;
import co.midalor.xmlscene.attr.impl.PLineBreakModeAttribute;
import co.midalor.xmlscene.attr.impl.PListViewContentType;
import co.midalor.xmlscene.attr.impl.PNumberOfLinesAttribute;
import co.midalor.xmlscene.attr.impl.POnTapAttribute;
import co.midalor.xmlscene.attr.impl.PPaddingAttribute;
import co.midalor.xmlscene.attr.impl.PPagingEnabledAttribute;
import co.midalor.xmlscene.attr.impl.PPlaceholderAttribute;
import co.midalor.xmlscene.attr.impl.PPositionAttribute;
import co.midalor.xmlscene.attr.impl.PSecureTextEntryAttribute;
import co.midalor.xmlscene.attr.impl.PSeparatorStyleAttribute;
import co.midalor.xmlscene.attr.impl.PShowsHorizontalScrollIndicatorAttribute;
import co.midalor.xmlscene.attr.impl.PShowsVerticalScrollIndicatorAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.attr.impl.PTextAligmentAttribute;
import co.midalor.xmlscene.attr.impl.PTextAttribute;
import co.midalor.xmlscene.attr.impl.PTextColorAttribute;
import co.midalor.xmlscene.attr.impl.PTextDecorationAttribute;
import co.midalor.xmlscene.attr.impl.PTextShadowColorAttribute;
import co.midalor.xmlscene.attr.impl.PTextShadowOffsetAttribute;
import co.midalor.xmlscene.attr.impl.PTitleEdgeInsetsAttribute;
import co.midalor.xmlscene.attr.impl.PViewControllerInsetsAttribute;
import co.midalor.xmlscene.attr.impl.PViewPositionAttribute;
import co.midalor.xmlscene.attr.impl.PXmlFileAttribute;

import java.util.Collection;
import java.util.HashMap;

public class XMLSceneAttributeFactory {
    private static final String TAG = "XMLSceneAttributeFactory";

    private static XMLSceneAttributeFactory instance = null;
    private static final Object syncObject = new Object();

    /**
     * Keys are attribute names exactly as written in the XML and are compared case-sensitively, so
     * "Frame" would not match "frame".
     */
    private final HashMap<String, Class<? extends IXMLSceneAttribute>> attrsHashMap = new HashMap<String, Class<? extends IXMLSceneAttribute>>();

    /**
     * The check outside the lock skips locking once the instance exists; the second check inside
     * it stops two threads that both saw null from each creating a factory.
     */
    public static XMLSceneAttributeFactory getInstance() {
        if (instance == null) {
            synchronized (syncObject) {
                if (instance == null) {
                    instance = new XMLSceneAttributeFactory();
                }
            }
        }
        return instance;
    }

    private XMLSceneAttributeFactory() {
        attrsHashMap.put("frame", PFrameAttribute.class);
        attrsHashMap.put("size", PSizeAttribute.class);
        attrsHashMap.put("layout", PLayoutAttribute.class);
        attrsHashMap.put("text", PTextAttribute.class);
        attrsHashMap.put("id", PIdAttribute.class);
        attrsHashMap.put("image", PImageAttribute.class);
        attrsHashMap.put("textAlignment", PTextAligmentAttribute.class);
        attrsHashMap.put("textDecoration", PTextDecorationAttribute.class);
        attrsHashMap.put("placeholder", PPlaceholderAttribute.class);
        attrsHashMap.put("borderStyle", PBorderStyleAttribute.class);
        attrsHashMap.put("secureTextEntry", PSecureTextEntryAttribute.class);
        // "title" is an alias that maps to the same class as "text", so both are read through
        // PTextAttribute.
        attrsHashMap.put("title", PTextAttribute.class);
        attrsHashMap.put("onTap", POnTapAttribute.class);
        attrsHashMap.put("position", PPositionAttribute.class);
        attrsHashMap.put("backgroundImage", PBackgroundImageAttribute.class);
        attrsHashMap.put("separatorStyle", PSeparatorStyleAttribute.class);
        attrsHashMap.put("cells", PListViewContentType.class);
        attrsHashMap.put("numberOfLines", PNumberOfLinesAttribute.class);
        attrsHashMap.put("showsHorizontalScrollIndicator", PShowsHorizontalScrollIndicatorAttribute.class);
        attrsHashMap.put("showsVerticalScrollIndicator", PShowsVerticalScrollIndicatorAttribute.class);
        attrsHashMap.put("pagingEnabled", PPagingEnabledAttribute.class);
        attrsHashMap.put("xmlFile", PXmlFileAttribute.class);
        attrsHashMap.put("image_selected", PImageSelectedAttribute.class);
        attrsHashMap.put("font", PFontAttribute.class);
        attrsHashMap.put("textColor", PTextColorAttribute.class);
        attrsHashMap.put("shadowColor", PTextShadowColorAttribute.class);
        attrsHashMap.put("shadowOffset", PTextShadowOffsetAttribute.class);
        attrsHashMap.put("autoresizingMask", PAutoresizingMaskAttribute.class);
        attrsHashMap.put("keyboardType", PKeyboardTypeAttribute.class);
        attrsHashMap.put("autocapitalizationType", PAutocapitalizationTypeAttribute.class);
        attrsHashMap.put("titleEdgeInsets", PTitleEdgeInsetsAttribute.class);
        attrsHashMap.put("viewControllerInsets", PViewControllerInsetsAttribute.class);
        attrsHashMap.put("backgroundColor", PBackgroundColorAttribute.class);
        attrsHashMap.put("padding", PPaddingAttribute.class);
        attrsHashMap.put("origin", PViewPositionAttribute.class);
        attrsHashMap.put("animationDuration", PAnimationDurationAttribute.class);
        attrsHashMap.put("borderImage", PBorderImageAttribute.class);
        attrsHashMap.put("edgeInsets", PEdgeInsetsAttribute.class);
        attrsHashMap.put("lineBreakMode", PLineBreakModeAttribute.class);
        attrsHashMap.put("implementer", PImplementerAttribute.class);
        attrsHashMap.put("hidden", PHiddenAttribute.class);
    }

    /**
     * A name that already exists has its class replaced, which lets callers override a built-in
     * mapping.
     */
    public void addAttribute(String name, Class<? extends IXMLSceneAttribute> attrClass) {
        synchronized (attrsHashMap) {
            attrsHashMap.put(name, attrClass);
        }
    }

    /**
     * Null or empty collections are ignored; pairs are applied in iteration order, so the last
     * pair wins for a duplicate name.
     */
    public void addAttributes(
            Collection<Pair<String, Class<? extends IXMLSceneAttribute>>> attrs) {
        if (attrs != null && attrs.size() != 0) {
            synchronized (attrsHashMap) {
                for (Pair<String, Class<? extends IXMLSceneAttribute>> attr : attrs) {
                    attrsHashMap.put(attr.first, attr.second);
                }
            }
        }
    }

    /**
     * Looks up the class for attrName, builds it through its no-argument constructor and hands
     * attrValue to setupValue; ("size", "-1,-1") yields a PSizeAttribute set up with that text.
     */
    public IXMLSceneAttribute create(String attrName, String attrValue) {

        IXMLSceneAttribute result = null;

        Class<? extends IXMLSceneAttribute> attrClass = attrsHashMap.get(attrName);
        if (attrClass != null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; without one it
                // throws InstantiationException or IllegalAccessException, both of which are
                // logged, and null is returned.
                result = attrClass.newInstance();
                result.setupValue(attrValue);
            } catch (InstantiationException e) {
                XMLSceneLog.e(TAG, e.getMessage(), e);
            } catch (IllegalAccessException e) {
                XMLSceneLog.e(TAG, e.getMessage(), e);
            }
        } else {
            // Unknown attributes are only logged, not treated as errors.
            XMLSceneLog.w(getClass().getSimpleName(), "Unknown attribute: " + attrName);
        }

        return result;
    }

    /**
     * Checks registration only; nothing is instantiated and no value is validated.
     */
    public boolean hasAttributeImplementationForName(String name) {
        return attrsHashMap.containsKey(name);
    }
}
