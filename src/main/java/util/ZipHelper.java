package util;

import com.caldetec.android.sportshappy.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipHelper {

    /** Unpacks the archive into the folder; entries leading outside it are refused. */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir).getCanonicalFile();
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName()).getCanonicalFile();
                if (!file.getPath().startsWith(dest.getPath() + File.separator)) {
                    throw new IOException("zip entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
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
