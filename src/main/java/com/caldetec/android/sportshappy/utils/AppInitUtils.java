/*
 * Calls StorageUtils.getSaveDirectory once at startup and discards the returned directory.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;

import storage.StorageUtils;

/**
 * 应用启动时的一次性初始化。
 */
public class AppInitUtils {

    public static void init(Context context) {
        // 准备图片保存目录
        StorageUtils.getSaveDirectory(context);
    }
}
