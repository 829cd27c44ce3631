package co.midalor.xmlscene.attr;

/**
 * An attribute that is applied before or after the others according to its priority.
 */
public interface IXMLScenePrioritizedAttribute extends IXMLSceneAttribute {

    /**
     * Attributes of higher priority are applied first. Other attributes count as Medium.
     */
    AttributePriority getPriority();
}
