package co.midalor.xmlscene.view.impl;

/**
 * The root element of a scene ("scene"): a container like "view".
 */
public class PSceneViewBuilder extends PRelativeLayoutBuilder {
}
