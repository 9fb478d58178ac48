/*
 * Static file helpers that join path parts, check whether a path exists, and delete one file or a
 * whole folder tree.
 */
package util;

import java.io.File;

public class FileHelper {

    /** The parts joined with the path separator. */
    public static String buildFilePath(String... parts) {
        // At least one part is needed, because parts[0] is read unconditionally; for example ("a",
        // "b", "c") nests to a/b/c.
        File file = new File(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            file = new File(file, parts[i]);
        }
        return file.getPath();
    }

    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** Deletes the folder and everything in it. */
    public static void deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        // Children are deleted first because delete only removes an empty folder; a plain file has
        // a null listing and is deleted directly.
        dir.delete();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
