/*
 * Shows remote images in ImageViews through the shared Universal Image Loader instance, with both
 * caches on. It also offers two standalone helpers: a check that a path is a web address, and a
 * crop of a bitmap to a circle.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载（Universal Image Loader，已在 XApplication 中初始化）。
 * Images are kept in its memory and disk caches, from which the media viewers save them.
 */
public class ImageLoader2 {

    /**
     * One options object is shared by every call; with memory and disk caching on, a repeated URL
     * is served without downloading it again.
     */
    private static final DisplayImageOptions CACHED = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * context is not used. The load runs asynchronously, and the view is filled when the image
     * arrives.
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, CACHED);
    }

    public static boolean isValidPath(String url) {
        // Any string starting with "http" passes, so both http and https addresses count; null and
        // local file paths do not.
        return url != null && url.startsWith("http");
    }

    /** The bitmap cut to a circle (its centred square). */
    public static Bitmap toRounded(Bitmap source) {
        // The circle is drawn first as a mask, and SRC_IN then keeps only the source pixels that
        // fall inside it; a 200x300 source gives size 200.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap rounded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets centre the source on the square: for 200x300 they are 0 and -50, so 50 rows
        // are cut from the top and 50 from the bottom.
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return rounded;
    }
}
