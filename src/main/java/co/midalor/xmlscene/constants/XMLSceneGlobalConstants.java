package co.midalor.xmlscene.constants;

import co.midalor.sdk.R;

/**
 * Keys of the view tags the engine sets. They are resource ids, as {@link android.view.View#setTag(int, Object)} requires.
 */
public final class XMLSceneGlobalConstants {

    /**
     * Tag holding the XML id of a built view.
     */
    public static final int XML_SCENE_VIEW_ID_TAG_KEY = R.id.xml_scene_view_id_tag_key;

    /**
     * Tag holding the view holder of a list row.
     */
    public static final int LIST_ITEM_VIEW_HOLDER_TAG_KEY = R.id.list_item_view_holder_tag_key;

    private XMLSceneGlobalConstants() {
    }
}
