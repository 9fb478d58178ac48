/*
 * Copies bytes with one private loop that streams 8 KB at a time. copyFile and copy open the
 * streams they need and close them when done, toBase64 copies into memory before encoding, and
 * saveBitmap writes a JPEG at quality 90. Only copyFile and copy pass I/O errors to the caller;
 * the other two swallow them.
 */
package com.caldetec.android.sportshappy.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            copy(in, dst);
        }
    }

    public static void copy(InputStream in, File dst) throws IOException {
        // Creates or truncates dst; the input stream stays open for the caller to close.
        try (OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    /** The file's bytes as Base64 (no line breaks), "" when it cannot be read. */
    public static String toBase64(File file) {
        // Holds the whole file in memory, and the Base64 text is about 4/3 of its size, e.g. 3 MB
        // gives 4 MB.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        } catch (IOException e) {
            return "";
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Writes the bitmap as JPEG; a null bitmap writes nothing. */
    public static void saveBitmap(File file, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Stops at -1, the end of stream; InputStream.read returns 0 only for a zero-length
        // buffer, so this ends only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
