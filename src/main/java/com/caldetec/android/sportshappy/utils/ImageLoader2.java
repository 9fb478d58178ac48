package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载（Universal Image Loader，已在 XApplication 中初始化）。
 */
public class ImageLoader2 {

    public static void loadImage(Context context, ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
