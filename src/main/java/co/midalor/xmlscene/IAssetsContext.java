package co.midalor.xmlscene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.InputStream;

/**
 * Source of the files, fonts, images, strings and parsed scenes a scene refers to by name. Every
 * lookup returns null when the name is unknown to this context.
 */
public interface IAssetsContext {

    /**
     * Opens the file at the given path. The caller closes the stream.
     */
    InputStream getFile(Context context, String path);

    /**
     * Loads the font at the given path in the given {@link Typeface} style.
     */
    Typeface getFont(Context context, String path, int style);

    /**
     * Looks up the string stored under the given key.
     */
    CharSequence getString(Context context, CharSequence key);

    /**
     * Loads the image at the given path.
     */
    Bitmap getImage(Context context, String path);

    /**
     * Gives the parsed scene stored at the given path.
     */
    XMLSceneViewBuilder getXmlScene(Context context, String path);
}
