package co.midalor.xmlscene.util;

import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.util.Collection;

/**
 * Util class
 */
public final class XMLSceneUtils {

	/**
	 * In FIXED scale mode, the number of scene units (and font points) that span the shorter side
	 * of the screen. It is public and static, so a value set here applies to every scene.
	 */
	public static int fixedScaleHeight = 320;
	public static float textScaleHeight = 0.64f;
	public static ScaleMode scaleMode = ScaleMode.FIXED;
	public static TextViewMode textViewMode = TextViewMode.DEFAULT;
	
	public static enum ScaleMode{
		DIPS,
		FIXED
	}
	
	public static enum TextViewMode{
		/**
		 * Normal mode - default
		 */
		DEFAULT,
		NOPADDING
		
	}
	
	/**
	 * Recursively searches for a nested child {@link View} from a root view and
	 * returns it if found
	 * 
	 * @param root
	 *            The root view to search in
	 * @param id
	 *            The ID to search for
	 * @return The {@link View} if found, null otherwise.
	 */
	public static View findXMLViewById(View root, Object id) {
		if (root == null || id == null) {
			return null;
		}

		// The root is checked before its children. Any object type works as an id because tags are
		// compared with equals().
		Object tag = root.getTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY);
		if (tag != null) {
			if (tag.equals(id)) {
				return root;
			}
		}
		if (root instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) root;
			// The search is depth-first in child order and returns the first hit. If two views
			// share an id, the earlier one in that order wins.
			for (int i = 0; i < parent.getChildCount(); ++i) {
				View view = parent.getChildAt(i);
				View child = findXMLViewById(view, id);
				if (child != null) {
					return child;
				}
			}
		}

		return null;
	}

	/**
	 * 
	 * Gets the string view id, set by legacy for each view in XML-Scene
	 * 
	 * @param view
	 *            - the view object
	 * @return - the ID or null if not set
	 */
	public static String getId(View view) {
		if (view == null) {
			return null;
		}
		Object tag = view.getTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY);
		// Only String tags count here. A non-String id set via setIdToView reads back as null,
		// though findXMLViewById still finds it.
		if (tag instanceof String) {
			return (String) tag;
		} else {
			return null;
		}
	}

	/**
	 * 
	 * Gets the string id from the builder's id attribute
	 * 
	 * @param builder
	 *            - the builder object
	 * @return - the ID or null if not set
	 */
	public static String getId(IXMLSceneConcreteViewBuilder builder) {
		// builder must be non-null. The value of the first PIdAttribute in iteration order is
		// returned.
		Collection<IXMLSceneAttribute> attributes = (Collection<IXMLSceneAttribute>) builder.getAttributes();
		for (IXMLSceneAttribute attribute : attributes) {
			if (attribute instanceof PIdAttribute) {
				return ((PIdAttribute) attribute).getValue();
			}
		}
		return null;
	}

	/**
	 * 
	 * Sets the view id used by XML-Scene on the given view
	 * 
	 * @param view
	 *            - the view object
	 * @param id
	 *            - the ID to set
	 */
	public static void setIdToView(View view, Object id) {
		if (view == null) {
			return;
		}
		// A null id clears any id tag already on the view.
		view.setTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY, id);
	}

}
