package co.midalor.xmlscene.view;

import co.midalor.xmlscene.XMLSceneLog;
import co.midalor.xmlscene.constants.XMLSceneViewNames;
import co.midalor.xmlscene.view.impl.AFrameLayoutBuilder;
import co.midalor.xmlscene.view.impl.AHorizontalViewBuilder;
import co.midalor.xmlscene.view.impl.AScrollViewBuilder;
import co.midalor.xmlscene.view.impl.AViewBuilder;
import co.midalor.xmlscene.view.impl.PBarButtonItemBuilder;
import co.midalor.xmlscene.view.impl.PBorderViewBuilder;
import co.midalor.xmlscene.view.impl.PButtonBuilder;
import co.midalor.xmlscene.view.impl.PGridViewBuilder;
import co.midalor.xmlscene.view.impl.PHtmlLabelBuilder;
import co.midalor.xmlscene.view.impl.PImageViewBuilder;
import co.midalor.xmlscene.view.impl.PLabelViewBuilder;
import co.midalor.xmlscene.view.impl.PLinearLayoutBuilder;
import co.midalor.xmlscene.view.impl.PNavigationItemTitle;
import co.midalor.xmlscene.view.impl.PNavigationItemViewBuilder;
import co.midalor.xmlscene.view.impl.PRelativeLayoutBuilder;
import co.midalor.xmlscene.view.impl.PSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PScrollViewBuilder;
import co.midalor.xmlscene.view.impl.PSpinnerViewBuilder;
import co.midalor.xmlscene.view.impl.PTableViewBuilder;
import co.midalor.xmlscene.view.impl.PTableViewCellBuilder;
import co.midalor.xmlscene.view.impl.PTableViewHeaderBuilder;
import co.midalor.xmlscene.view.impl.PTextFieldBuilder;

import java.util.HashMap;

/**
 * Factory for {@link IXMLSceneConcreteViewBuilder} objects
 */
public class XMLSceneViewFactory {
	private static final String TAG = XMLSceneViewFactory.class.getSimpleName();
	/**
	 * Singleton instance
	 */
	private static XMLSceneViewFactory instance;
	
	private static final Object syncObject = new Object();

	/**
	 * A map of all supported tag names, each one is mapped to a builder class
	 */
	private final HashMap<String, Class<? extends IXMLSceneConcreteViewBuilder>> buildersMap;

	/**
	 * Keys are case-sensitive HashMap lookups, so "linearLayout" and "RelativeLayout" must match
	 * that exact casing. "view" and "RelativeLayout" both map to PRelativeLayoutBuilder.
	 */
	private XMLSceneViewFactory() {
		buildersMap = new HashMap<String, Class<? extends IXMLSceneConcreteViewBuilder>>();
		
		buildersMap.put(XMLSceneViewNames.ANDROID_VIEW, AViewBuilder.class);
		buildersMap.put(XMLSceneViewNames.ANDROID_SCROLL_VIEW, AScrollViewBuilder.class);
		buildersMap.put(XMLSceneViewNames.ANDROID_HORIZONTAL_SCROLL_VIEW, AHorizontalViewBuilder.class);
		buildersMap.put(XMLSceneViewNames.ANDROID_FRAME_LAYOUT, AFrameLayoutBuilder.class);
        buildersMap.put("scene", PSceneViewBuilder.class);
        buildersMap.put("navigationitem", PNavigationItemViewBuilder.class);
        buildersMap.put("navigationitemtitle", PNavigationItemTitle.class);
        buildersMap.put("barbuttonitem", PBarButtonItemBuilder.class);
		buildersMap.put("view", PRelativeLayoutBuilder.class);
		buildersMap.put("scrollview", PScrollViewBuilder.class );
		buildersMap.put("linearLayout", PLinearLayoutBuilder.class );
		buildersMap.put("grid", PGridViewBuilder.class );
		buildersMap.put("label", PLabelViewBuilder.class );
		buildersMap.put("imageview", PImageViewBuilder.class );
		buildersMap.put("RelativeLayout", PRelativeLayoutBuilder.class);
		buildersMap.put("textfield", PTextFieldBuilder.class);
		buildersMap.put("button", PButtonBuilder.class);
		buildersMap.put("tableview", PTableViewBuilder.class);
		buildersMap.put("tableviewcell", PTableViewCellBuilder.class);
		buildersMap.put("spinner-view", PSpinnerViewBuilder.class);
		buildersMap.put("border-view", PBorderViewBuilder.class);
		buildersMap.put("htmllabel", PHtmlLabelBuilder.class);
		buildersMap.put("tableviewheader", PTableViewHeaderBuilder.class);
	}

	/**
	 * Gets singleton instance
	 * 
	 * @return the factory instance
	 */
	public static XMLSceneViewFactory getInstance() {
		// The instance is created once under syncObject. Calls after that return it without taking
		// the lock.
		if (instance == null) {
			synchronized (syncObject) {
				if (instance == null) {
					instance = new XMLSceneViewFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * Adds new view builder to the factory. Note: if there is already a builder
	 * for the same name, the old one will be replaced
	 * 
	 * @param viewName
	 *            The name of the view to create
	 * @param builderClass
	 *            The class of the builder
	 */
	public void addBuilder(String viewName, Class<? extends IXMLSceneConcreteViewBuilder> builderClass) {
		// Replaces any earlier mapping for the name, including the defaults registered in the
		// constructor. A null class makes getBuilder return null for that name.
		synchronized (buildersMap) {
			buildersMap.put(viewName, builderClass);
		}
	}

	/**
	 * Get a new instance of Builder for the given name, or null if a builder
	 * for that name does not exist in the factory
	 * 
	 * @param viewName
	 *            The name of the view
	 * @return The builder instance if found, null otherwise
	 */
	public IXMLSceneConcreteViewBuilder getBuilder(String viewName) {
		// An unknown name and a failed instantiation both return null, so callers cannot tell them
		// apart.
		Class<? extends IXMLSceneConcreteViewBuilder> builderClass = buildersMap.get(viewName);
		if (builderClass == null) {
			return null;
		}
		try {
			// A fresh builder is created on every call, so builders are never shared between
			// views. The class needs an accessible no-argument constructor.
			return builderClass.newInstance();
		} catch (InstantiationException e) {
			XMLSceneLog.e(TAG, e.getMessage(), e);
		} catch (IllegalAccessException e) {
			XMLSceneLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}
	
	public boolean hasBuilderForViewName(String viewName) {
		// This is true for a name mapped to a null class, even though getBuilder returns null for
		// it.
		return buildersMap.containsKey(viewName);
	}


}
