package co.midalor.xmlscene.attr;

/**
 * Attribute priorities, lowest first. Attributes are applied from the highest down.
 */
public enum AttributePriority {
    /**
     * The priority of attributes that state none.
     */
    Medium,
    High,
    /**
     * Only for the "xmlFile" attribute, which must come before all others.
     */
    Highest
}
