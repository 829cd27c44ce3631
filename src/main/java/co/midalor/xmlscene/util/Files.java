package co.midalor.xmlscene.util;

import java.io.File;

/**
 * File name helpers.
 */
public final class Files {

    private Files() {
    }

    /**
     * The file name without its directories and without the part from its last dot on:
     * "anim/spinner.9.png" gives "spinner.9".
     */
    public static String getNameWithoutExtension(String file) {
        String fileName = new File(file).getName();
        int dotIndex = fileName.lastIndexOf('.');
        return dotIndex == -1 ? fileName : fileName.substring(0, dotIndex);
    }

    /**
     * The part of the file name after its last dot, without the dot, or "" if there is none.
     */
    public static String getFileExtension(String file) {
        String fileName = new File(file).getName();
        int dotIndex = fileName.lastIndexOf('.');
        return dotIndex == -1 ? "" : fileName.substring(dotIndex + 1);
    }
}
