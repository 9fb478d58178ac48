/*
 * Picks the app's directories for cached working files, saved pictures and recorded videos. It
 * prefers external storage and falls back to internal storage where the platform reports external
 * storage unavailable.
 */
package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /** Where the app keeps working copies of files (external cache, else internal cache). */
    public static File getCacheDirectory(Context context) {
        // getExternalCacheDir returns null when external storage is not available; the internal
        // cache directory serves instead.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The result of mkdirs is ignored; it also returns false for a directory that already
        // exists.
        dir.mkdirs();
        return dir;
    }

    /** The public pictures folder, where saved images go. */
    public static File getSaveDirectory(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }

    /** Folder for recorded videos, ending with a separator. */
    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // This internal fallback is not created here, so callers must create it before writing
        // into it.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        // The trailing separator lets callers append a file name directly, as in the returned path
        // plus "clip.mp4".
        return dir.getPath() + File.separator;
    }
}
