/*
 * Saves what a view currently shows to a file through FileUtils.
 */
package com.caldetec.android.sportshappy.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;

public class ScreenshotUtils {

    /**
     * 把 view 的画面存为 JPEG 文件。
     */
    public static void save(View view, String path) {
        // The drawing cache is used when the view has one; otherwise the view draws itself into a
        // fresh bitmap.
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            // Both sizes are clamped to at least 1, because createBitmap rejects a zero size,
            // which an unmeasured view reports.
            bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        }
        FileUtils.saveBitmap(new File(path), bitmap);
    }
}
