package co.midalor.xmlscene.constants;

/**
 * Element names that build plain Android views. Each is the simple name of the Android class it
 * builds, so "View" is also the name the parser falls back to when nothing was parsed.
 */
public final class XMLSceneViewNames {

    public static final String ANDROID_VIEW = "View";
    public static final String ANDROID_SCROLL_VIEW = "ScrollView";
    public static final String ANDROID_HORIZONTAL_SCROLL_VIEW = "HorizontalScrollView";
    public static final String ANDROID_FRAME_LAYOUT = "FrameLayout";

    private XMLSceneViewNames() {
    }
}
