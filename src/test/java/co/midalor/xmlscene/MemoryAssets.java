/*
 * Serves test files, strings and fonts from in-memory maps through IAssetsContext, so scene tests
 * can put a scene or image under a path and have the engine read it back. The file and png
 * builders return this, so calls chain. Images and parsed scenes are never served from here.
 */
package co.midalor.xmlscene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Test assets: files, strings and fonts kept in maps, for use as the external context of a
 * DefaultAssetsContext. It has no parsed scenes and no images of its own.
 */
public class MemoryAssets implements IAssetsContext {
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> strings = new HashMap<>();
    public final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * Stores the text as UTF-8 bytes; a second call with the same path replaces the earlier
     * content.
     */
    public MemoryAssets file(String path, String text) {
        files.put(path, text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Adds a w x h PNG image. */
    public MemoryAssets png(String path, int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes a blank ARGB image of the given size, so only its dimensions matter to callers.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
        files.put(path, out.toByteArray());
        return this;
    }

    @Override
    public InputStream getFile(Context context, String path) {
        byte[] bytes = files.get(path);
        // An unknown path gives null rather than an empty stream.
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    @Override
    public Typeface getFont(Context context, String path, int style) {
        return fonts.get(path);
    }

    @Override
    public CharSequence getString(Context context, CharSequence key) {
        // Keys are looked up by their string form, so any CharSequence with the same characters
        // finds the entry.
        return strings.get(key.toString());
    }

    @Override
    public Bitmap getImage(Context context, String path) {
        return null;
    }

    @Override
    public XMLSceneViewBuilder getXmlScene(Context context, String path) {
        return null;
    }
}
