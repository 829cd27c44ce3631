package co.midalor.xmlscene.view.layout;

/**
 * Layout types the "layout" attribute names, each with the strategy it makes.
 */
public enum LayoutType {
    Linear("linear") {
        @Override
        public IViewLayoutStrategy getLayoutStrategy(String attributes) {
            return new LinearViewLayoutStrategy(attributes);
        }
    };

    /**
     * The name used in the attribute value.
     */
    public final String typeName;

    LayoutType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Makes the strategy for the rest of the attribute value.
     */
    public abstract IViewLayoutStrategy getLayoutStrategy(String attributes);

    /**
     * Returns the type with exactly this name, or null.
     */
    public static LayoutType findTypeByName(String name) {
        for (LayoutType type : values()) {
            if (type.typeName.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
