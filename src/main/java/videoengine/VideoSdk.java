/*
 * Static recording settings: a cache folder path that is normalised to end with a separator, and a
 * debug flag. initialize creates the folder.
 */
package videoengine;

import android.content.Context;

import java.io.File;

/**
 * Settings of the video recording SDK: where recordings are kept.
 */
public class VideoSdk {

    private static String cachePath;
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** The path gets a trailing separator, as recordings are named by appending to it. */
    public static void setCachePath(String path) {
        // For example "/a/b" becomes "/a/b/", while "/a/b/" is kept as it is.
        cachePath = path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static String getCachePath() {
        return cachePath;
    }

    public static void initialize(Context context) {
        // setCachePath must run first, because a null path makes this File constructor throw.
        new File(cachePath).mkdirs();
    }
}
