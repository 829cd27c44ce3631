package co.midalor.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.util.StreamUtils;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.LayoutFactory;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import com.valrabex.cssengine.CSSAssetsContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's scene resources: scene XML, CSS, images, fonts and strings, looked up by path first in
 * the downloaded skin ({@link Constants#getSkinDefaultDirectoryPath}) and then in the app's assets.
 * <p>
 * Strings come from the JSON objects (key to text) in "strings.json" and, for the device language,
 * "strings_&lt;language&gt;.json" (e.g. "strings_de.json"); the skin's entries win over the assets',
 * the language's over the plain file's. A key found in none of them is looked up as an app string
 * resource name, and is otherwise returned as it is.
 * <p>
 * Images, fonts and strings are cached until {@link #resetCachedResources()}; scenes are parsed
 * anew on every request, since building a scene may change its parsed tree.
 */
public class RaveAssetsContext implements IAssetsContext, CSSAssetsContext {

    private static final String TAG = "RaveAssetsContext";

    private static final String STRINGS_FILE = "strings";
    private static final String STRINGS_EXTENSION = ".json";
    private static final String[] FONT_EXTENSIONS = { "", ".ttf", ".otf" };

    private static final RaveAssetsContext instance = new RaveAssetsContext();

    private Context appContext;
    private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
    private final Map<String, Typeface> fonts = new HashMap<String, Typeface>();
    private Map<String, String> strings;

    private RaveAssetsContext() {
    }

    /**
     * Returns the single instance.
     */
    public static RaveAssetsContext getInstance() {
        return instance;
    }

    /**
     * Drops the cached images, fonts and strings, so that later lookups read the files again (e.g.
     * after a new skin was unpacked).
     */
    public synchronized void resetCachedResources() {
        images.clear();
        fonts.clear();
        strings = null;
    }

    /**
     * The given context, or the last one seen when it is null. The application context is kept,
     * so that lookups without a context (no current activity) still work.
     */
    private synchronized Context context(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
            return context;
        }
        return appContext;
    }

    private static File skinFile(Context context, String path) {
        String skinDir = Constants.getSkinDefaultDirectoryPath(context);
        if (skinDir == null) {
            return null;
        }
        File file = new File(skinDir, path);
        return file.isFile() ? file : null;
    }

    private static InputStream openAsset(Context context, String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    private static InputStream openSkinFile(Context context, String path) {
        File file = skinFile(context, path);
        if (file == null) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public InputStream getFile(Context context, String path) {
        Context c = context(context);
        if (c == null || path == null) {
            return null;
        }
        InputStream in = openSkinFile(c, path);
        return in != null ? in : openAsset(c, path);
    }

    @Override
    public Typeface getFont(Context context, String path, int style) {
        Context c = context(context);
        if (c == null || path == null) {
            return null;
        }
        Typeface base;
        synchronized (this) {
            base = fonts.get(path);
            if (base == null) {
                base = loadFont(c, path);
                if (base != null) {
                    fonts.put(path, base);
                }
            }
        }
        return base != null ? Typeface.create(base, style) : null;
    }

    private static Typeface loadFont(Context context, String name) {
        for (String extension : FONT_EXTENSIONS) {
            String path = name + extension;
            File file = skinFile(context, path);
            if (file != null) {
                return Typeface.createFromFile(file);
            }
            InputStream in = openAsset(context, path);
            if (in != null) {
                close(in);
                return Typeface.createFromAsset(context.getAssets(), path);
            }
        }
        return null;
    }

    /**
     * Returns the string stored under the key, or the key itself when none is; null only for a
     * null key.
     */
    @Override
    public String getString(Context context, CharSequence key) {
        if (key == null) {
            return null;
        }
        String name = key.toString();
        Context c = context(context);
        if (c == null) {
            return name;
        }
        String value = strings(c).get(name);
        if (value != null) {
            return value;
        }
        int resourceId = name.isEmpty() ? 0 : c.getResources().getIdentifier(name, "string", c.getPackageName());
        return resourceId != 0 ? c.getString(resourceId) : name;
    }

    private synchronized Map<String, String> strings(Context context) {
        if (strings == null) {
            String localized = STRINGS_FILE + "_" + context.getResources().getConfiguration().locale.getLanguage()
                    + STRINGS_EXTENSION;
            String plain = STRINGS_FILE + STRINGS_EXTENSION;
            strings = new HashMap<String, String>();
            readStrings(openAsset(context, plain), plain);
            readStrings(openAsset(context, localized), localized);
            readStrings(openSkinFile(context, plain), plain);
            readStrings(openSkinFile(context, localized), localized);
        }
        return strings;
    }

    private void readStrings(InputStream in, String name) {
        if (in == null) {
            return;
        }
        try {
            JSONObject table = new JSONObject(new String(StreamUtils.readAll(in), StandardCharsets.UTF_8));
            Iterator<String> keys = table.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                strings.put(key, table.getString(key));
            }
        } catch (IOException | JSONException e) {
            RaveLog.e(TAG, "Cannot read strings from " + name, e);
        }
    }

    @Override
    public Bitmap getImage(Context context, String path) {
        Context c = context(context);
        if (c == null || path == null) {
            return null;
        }
        synchronized (this) {
            if (images.containsKey(path)) {
                return images.get(path);
            }
        }
        InputStream in = getFile(c, path);
        if (in == null) {
            return null;
        }
        Bitmap image;
        try {
            image = BitmapFactory.decodeStream(in);
        } finally {
            close(in);
        }
        if (image != null) {
            synchronized (this) {
                images.put(path, image);
            }
        }
        return image;
    }

    /**
     * Parses the scene file at the path.
     *
     * @return the scene's root element, or null when there is no such file
     */
    @Override
    public XMLSceneViewBuilder getXmlScene(Context context, String path) {
        InputStream in = getFile(context, path);
        if (in == null) {
            return null;
        }
        try {
            return new LayoutFactory().createViewBuilder(in, this);
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
