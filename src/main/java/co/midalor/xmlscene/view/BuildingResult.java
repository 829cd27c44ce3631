package co.midalor.xmlscene.view;

import android.view.View;

import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Used to hold result of layout building, contains all views of layout created
 * during build
 */
public class BuildingResult<V extends View> {

	/**
	 * Builder used to build current view.
	 */
	public final IXMLSceneConcreteViewBuilder builder;

	/**
	 * Main view, created during layout building.
	 */
	public final V view;
	
	/**
	 * Created sub-objects during current view build.
	 */
	public final List<BuildingResult> children;

	/**
	 * Properties defined for current view.
	 */
	public final Map<String, Object> properties;

	/**
	 * children is stored as given and must be non-null, because findResultsById iterates it
	 * without a check. properties always starts empty.
	 */
	public BuildingResult(IXMLSceneConcreteViewBuilder builder, V view, List<BuildingResult> children) {
		this.builder = builder;
		this.view = view;
		this.children = children;
		this.properties = new HashMap<String, Object>();
	}

	/**
	 * This relies on the public overload to reject a null id. Null children are skipped, so gaps
	 * in the list are allowed.
	 */
	private Collection<BuildingResult> findResultsById(BuildingResult<V> parent, String id) {
		Collection<BuildingResult> result = new LinkedList<BuildingResult>();
		if (id.equals(getId(parent.view))) {
			result.add(parent);
		}
		for (BuildingResult child : parent.children) {
			if (child != null) {
				// This goes through the public overload, so each subtree is de-duplicated before
				// being merged here.
				result.addAll(child.findResultsById(id));
			}
		}
		return result;
	}

	private static String getId(View view) {
		if (view == null) {
			return null;
		}
		Object tag = view.getTag(XMLSceneGlobalConstants.XML_SCENE_VIEW_ID_TAG_KEY);
		if (tag instanceof String) {
			return (String) tag;
		} else {
			return null;
		}
	}
	
	/**
	 * Traverse the build result tree and get all builders with ID
	 * matching the sought one.
	 * 
	 * @param id the module id to search for.
	 * @return the builders of the matching nodes
	 */
	public Collection<IXMLSceneConcreteViewBuilder> findBuildersById(String id) {
		Collection<BuildingResult> matches = findResultsById(id);
		Collection<IXMLSceneConcreteViewBuilder> result = new ArrayList<IXMLSceneConcreteViewBuilder>(matches.size());
		for (BuildingResult match : matches) {
			result.add(match.builder);
		}
		return result;
	}

	/**
	 * Traverse the build result tree and get all nodes containing a
	 * view with id matching the sought one.
	 * 
	 * @param id the view id to search for.
	 * @return the matching nodes, empty if id is null
	 */
	public Collection<BuildingResult> findResultsById(String id) {
		if (id == null) {
			return Collections.emptyList();
		}
		// The LinkedHashSet keeps pre-order, parent-before-child order and drops a node reached
		// more than once.
		Collection<BuildingResult> result = new LinkedHashSet<BuildingResult>();
		result.addAll(findResultsById(this, id));
		return result;
	}

	
}
