package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads images through Universal Image Loader, kept in its memory and disk caches (the media
 * viewers save images from those caches).
 */
public class ImageLoader2 {

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static void loadImage(Activity activity, ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
    }

    public static boolean isValidPath(String url) {
        return url != null && url.startsWith("http");
    }
}
