package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载（Universal Image Loader，已在 XApplication 中初始化）。
 * Images are kept in its memory and disk caches, from which the media viewers save them.
 */
public class ImageLoader2 {

    private static final DisplayImageOptions CACHED = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static void loadImage(Context context, ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, CACHED);
    }

    public static boolean isValidPath(String url) {
        return url != null && url.startsWith("http");
    }
}
