/*
 * Resolves files, fonts, strings and images for scenes by first asking an optional external
 * IAssetsContext and, when that is unset or returns null, falling back to the app's assets or
 * resources. Each public getter follows that pattern, so an external context can override single
 * items and leave the rest to the defaults. Scene XML is the exception: getXmlScene has no
 * fallback and yields null without an external context.
 */
package co.midalor.xmlscene.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import co.midalor.xmlscene.IAssetsContext;

import java.io.IOException;
import java.io.InputStream;

public class DefaultAssetsContext implements IAssetsContext {

	/** Log tag. */
	private static final String TAG = DefaultAssetsContext.class.getSimpleName();

	private IAssetsContext externalAssetsContext;
	
	@Override
	public InputStream getFile(Context context, String path) {
		InputStream inputStream = externalAssetsContext != null ? externalAssetsContext.getFile(context, path) : null;
		return inputStream != null ? inputStream : getDefaultFile(context, path);
	}

	protected static InputStream getDefaultFile(Context context, String path) {
		InputStream inputStream = null;
		try {
			// A missing asset throws IOException, which is swallowed, so callers get null instead
			// of an exception.
			inputStream = context.getAssets().open(path);
		} catch (IOException e) {
			// not found in the assets
		}
		return inputStream;
	}

	@Override
	public Typeface getFont(Context context, String path, int style) {
		Typeface typeface = externalAssetsContext != null ? externalAssetsContext.getFont(context, path, style) : null;
		return typeface != null ? typeface : getDefaultFont(context, path, style);
	}

	private static Typeface getDefaultFont(Context context, String path, int style) {
		Typeface fromFile = null;
		try {
			// createFromAsset throws a RuntimeException for a missing or unreadable font file;
			// catching it lets the code fall back to the default family.
			fromFile = Typeface.createFromAsset(context.getAssets(), path);
		} catch (RuntimeException ignored) { }
		
		if (fromFile == null) {
			// With a null family, Typeface.create returns the system default typeface in the
			// requested style, so a font is always returned.
			return Typeface.create((Typeface)null, style);
		} else {
			return Typeface.create(fromFile, style);
		}
	}

	@Override
	public CharSequence getString(Context context, CharSequence key) {
		CharSequence result = externalAssetsContext != null ? externalAssetsContext.getString(context, key) : null;
		return result != null ? result : getDefaultString(context, key);
	}

	private static CharSequence getDefaultString(Context context, CharSequence key) {
		String result = null;
		Resources resources = context.getResources();
		// The key is taken as a string resource name, not as literal text.
		int resourceIdentifier = getStringResourceIdentifier(key, resources, context);
		if (resourceIdentifier != 0) {
			result = resources.getString(resourceIdentifier);
		}
		return result;
	}

	private static int getStringResourceIdentifier(CharSequence key, Resources resources, Context context) {
		// A zero identifier means no string of that name in the app package, so the Android system
		// package is tried next; zero from both leaves the result null.
		int stringId = resources.getIdentifier(key.toString(), "string", context.getPackageName());
		if (stringId == 0) {
			Resources systemResources = Resources.getSystem();
			if (systemResources != null) {
				stringId = systemResources.getIdentifier(key.toString(), "string", "android");
			}
		}
		return stringId;
	}

	@Override
	public Bitmap getImage(Context context, String path) {
		Bitmap image = externalAssetsContext != null ? externalAssetsContext.getImage(context, path) : null;
		return image != null ? image : getDefaultImage(context, path);
	}

	protected Bitmap getDefaultImage(Context context, String path) {
		// This reads through getFile, so an external context's stream is used too. A null stream
		// yields a null Bitmap. The stream is closed once decoded.
		InputStream inputStream = getFile(context, path);
		try {
			return BitmapFactory.decodeStream(inputStream);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) { }
			}
		}
	}

	/**
	 * Passing null turns off the override, and every getter then uses only the defaults.
	 */
	public void setExternalAssetsContext(IAssetsContext externalAssetsContext) {
		this.externalAssetsContext = externalAssetsContext;
	}

	@Override
	public XMLSceneViewBuilder getXmlScene(Context context, String path) {
		return externalAssetsContext != null ? externalAssetsContext.getXmlScene(context, path) : null;
	}
}
