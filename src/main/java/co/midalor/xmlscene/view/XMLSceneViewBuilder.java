/*
 * Holds one scene node as a view name, attributes and child builders, and turns it into a concrete
 * builder. createConcreteViewBuilder first lets the attributes apply themselves to this object in
 * sorted order, then gets a fresh builder for the view name from XMLSceneViewFactory. It wires in
 * the parent builder, parent view and the parent's tap listener provider, and finally hands over
 * children and attributes. Attributes sit in an insertion-ordered set, so equal ones are kept
 * once.
 */
package co.midalor.xmlscene.view;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.AttributeComparator;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PXmlFileAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class XMLSceneViewBuilder {

	private final DefaultAssetsContext assetsContext = new DefaultAssetsContext();
	/**
	 * Reversed, so the attribute that AttributeComparator ranks highest comes first.
	 */
	private Comparator<IXMLSceneAttribute> attributeComparator = Collections.reverseOrder(new AttributeComparator());
	private Collection<IXMLSceneAttribute> attributes = Collections.synchronizedSet(new LinkedHashSet<IXMLSceneAttribute>());
	private Collection<XMLSceneViewBuilder> childViewBuilders = Collections.synchronizedList(new ArrayList<XMLSceneViewBuilder>());
	private String viewName;

	private ArrayList<IXMLSceneAttribute> getSortedAttributes() {
		// Sorting a copy keeps the stored order and lets attributes call addAttribute during apply
		// without disturbing the loop.
		ArrayList<IXMLSceneAttribute> sortedAttributes = new ArrayList<IXMLSceneAttribute>(attributes);
		Collections.sort(sortedAttributes, attributeComparator);
		return sortedAttributes;
	}

	public XMLSceneViewBuilder addAttribute(IXMLSceneAttribute xmlAttribute) {
		if (xmlAttribute != null) {
			attributes.add(xmlAttribute);
		}
		return this;
	}

	public XMLSceneViewBuilder addChildViewBuilder(XMLSceneViewBuilder viewBuilder) {
		if (viewBuilder != null) {
			// Membership uses equals, so a builder equal to one already added is ignored.
			if (!childViewBuilders.contains(viewBuilder)) {
				childViewBuilders.add(viewBuilder);
			}
		}
		return this;
	}
	
	public BuildingResult build(Context context, IXMLSceneConcreteViewBuilder parentBuilder, View parentView) {
		IXMLSceneConcreteViewBuilder concreteBuilder = createConcreteViewBuilder(context, parentBuilder, parentView);
		// Null when there is no view name or the factory has no builder for it.
		return concreteBuilder != null ? concreteBuilder.build(context) : null;
	}
	
	public IXMLSceneConcreteViewBuilder createConcreteViewBuilder(Context context, IXMLSceneConcreteViewBuilder parentBuilder, View parentView) {
		if (viewName == null) {
			return null;
		}
		ArrayList<IXMLSceneAttribute> sortedAttributes = getSortedAttributes();
		// an xml-file attribute on top is applied alone
		if (sortedAttributes.size() > 0 && sortedAttributes.get(0) instanceof PXmlFileAttribute) {
			// Only the top attribute runs here; the others are skipped in this step but are still
			// handed to the concrete builder below.
			sortedAttributes.get(0).apply(context, this);
		} else {
			for (IXMLSceneAttribute attribute : sortedAttributes) {
				attribute.apply(context, this);
			}
		}
		IXMLSceneConcreteViewBuilder concreteBuilder = XMLSceneViewFactory.getInstance().getBuilder(viewName);
		
		if (concreteBuilder != null) {
			concreteBuilder.setParentBuilder(parentBuilder);
			concreteBuilder.setParentView(parentView);
			
			if (parentBuilder != null) {
				// Without a parent builder, no tap listener provider is set here.
				concreteBuilder.setOnTapListenerProvider(parentBuilder.getOnTapListenerProvider());
			}
			
			concreteBuilder.addChildViewBuilders(childViewBuilders);
			// Passes the live attribute set, including any that attributes added while applying.
			concreteBuilder.addAttributes(attributes);
		}
		
		return concreteBuilder;
	}
	
	public IAssetsContext getAssetsContext() {
		return assetsContext;
	}

	public List<IXMLSceneAttribute> getAttributes() {
		return new ArrayList<IXMLSceneAttribute>(attributes);
	}

	public List<XMLSceneViewBuilder> getChildViewBuilders() {
		return new ArrayList<XMLSceneViewBuilder>(childViewBuilders);
	}

	public int getChildViewBuildersCount() {
		return childViewBuilders.size();
	}
	
	public String getViewName() {
		return viewName;
	}

	public void setAssetsContext(IAssetsContext assetsContext) {
		// Keeps the internal wrapper and only sets its external source, so defaults still cover
		// what the given context returns as null.
		this.assetsContext.setExternalAssetsContext(assetsContext);
	}

	public XMLSceneViewBuilder setViewName(String viewName) {
		this.viewName = viewName;
		return this;
	}

}
