package co.midalor.sdk.internal;

import android.content.Context;

import java.io.File;

/**
 * Fixed names and paths shared across the SDK.
 */
public class Constants {

    /** The directory, under the app's files directory, that holds the unpacked skin. */
    private static final String SKIN_DIRECTORY_NAME = "skin";

    private Constants() {}

    /**
     * Returns the directory the downloaded skin is unpacked into, or null without a context.
     */
    public static String getSkinDefaultDirectoryPath(Context context) {
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), SKIN_DIRECTORY_NAME).getAbsolutePath();
    }
}
