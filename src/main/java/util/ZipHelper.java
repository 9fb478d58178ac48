/*
 * Extracts every entry of a zip archive under a destination folder, making folders as entries need
 * them and copying each file's bytes with FileUtils.copy.
 */
package util;

import com.caldetec.android.sportshappy.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipHelper {

    /** Unpacks the archive into the folder. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        // The finally block closes the archive even if an entry fails, and try-with-resources
        // closes each entry's stream.
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made here because a file entry may come before its folder's
                // entry, or without one.
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    FileUtils.copy(in, file);
                }
            }
        } finally {
            zip.close();
        }
    }
}
