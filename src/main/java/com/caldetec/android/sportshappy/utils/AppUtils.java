/*
 * Static lookups for app-wide values: a string array resource and the build's application ID.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;

import com.caldetec.android.sportshappy.AppBuildConfig;
import com.caldetec.android.sportshappy.R;

public class AppUtils {

    /**
     * 首页头部背景图的 drawable 名称。
     */
    public static String[] loadTabHeadImgs(Context context) {
        return context.getResources().getStringArray(R.array.tab_head_imgs);
    }

    /**
     * 请求班级列表时报给服务器的应用标识。
     */
    public static String getProject(Context context) {
        // The context is ignored; the value is the AppBuildConfig.APPLICATION_ID constant.
        return AppBuildConfig.APPLICATION_ID;
    }
}
