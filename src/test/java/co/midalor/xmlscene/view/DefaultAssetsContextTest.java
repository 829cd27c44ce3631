/*
 * Checks that DefaultAssetsContext serves files, images, fonts and strings from the external
 * assets context set on it, and falls back to the application's and platform's resources when that
 * context lacks them. The first test fills a MemoryAssets with each kind of asset and reads them
 * back; the second gives an empty one and expects app strings, system strings, nulls for absent
 * files and scenes, and a fallback font.
 */
package co.midalor.xmlscene.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import co.midalor.xmlscene.MemoryAssets;

import java.io.FilterInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Files, fonts, images and strings come from the external context first, then from the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultAssetsContextTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void resolvesThroughExternalContextThenApp() throws Exception {
        // A one-element array lets the anonymous stream subclass record the close while the local
        // stays effectively final.
        boolean[] closed = {false};
        MemoryAssets external = new MemoryAssets() {
            @Override
            public InputStream getFile(Context context, String path) {
                return new FilterInputStream(super.getFile(context, path)) {
                    @Override
                    public void close() {
                        closed[0] = true;
                    }
                };
            }
        }.file("a.txt", "x").png("img/p.png", 3, 2);
        external.strings.put("greeting", "Hello");
        external.strings.put("app_name", "Overridden");
        external.fonts.put("mono", Typeface.MONOSPACE);
        DefaultAssetsContext assets = new DefaultAssetsContext();
        assets.setExternalAssetsContext(external);

        assertEquals('x', assets.getFile(ctx, "a.txt").read());
        Bitmap image = assets.getImage(ctx, "img/p.png");
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        // getImage has to close the stream it decodes from, and the wrapper's close sets this
        // flag.
        assertTrue("the image's stream is closed", closed[0]);
        assertSame(Typeface.MONOSPACE, assets.getFont(ctx, "mono", Typeface.NORMAL));
        assertEquals("Hello", assets.getString(ctx, "greeting"));
        // The external "app_name" wins over the app's own resource of the same name.
        assertEquals("Overridden", assets.getString(ctx, "app_name"));
    }

    @Test
    public void fallsBackToAppAndSystemResources() {
        DefaultAssetsContext assets = new DefaultAssetsContext();
        assets.setExternalAssetsContext(new MemoryAssets());

        // With nothing external, this key resolves to the application's string resource, and "ok"
        // below resolves to the platform's.
        assertEquals("MidaLor", assets.getString(ctx, "app_name"));
        assertEquals("OK", assets.getString(ctx, "ok"));
        assertNull(assets.getString(ctx, "no such key"));
        assertNull(assets.getFile(ctx, "missing.txt"));
        assertNull(assets.getXmlScene(ctx, "scene.xml"));
        // An unknown font still yields a Typeface, and it carries the requested style.
        Typeface font = assets.getFont(ctx, "missing.ttf", Typeface.BOLD);
        assertEquals(Typeface.BOLD, font.getStyle());
    }
}
