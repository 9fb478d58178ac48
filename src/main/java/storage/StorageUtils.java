package storage;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /** Where the app keeps working copies of files (external cache, else internal cache). */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }
}
