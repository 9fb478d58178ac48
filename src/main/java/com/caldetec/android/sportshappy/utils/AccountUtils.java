/*
 * Reads and writes two booleans in the preferences from UserUtils.prefs. Push defaults to on and
 * exam to off when never set.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;

/**
 * 本地保存的账号设置：推送开关、考级入口开关。
 */
public class AccountUtils {

    public static boolean isPushEnabled(Context context) {
        return UserUtils.prefs(context).getBoolean("push", true);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        // commit() writes to disk before returning, which blocks the calling thread.
        UserUtils.prefs(context).edit().putBoolean("push", enabled).commit();
    }

    public static boolean isExamShown(Context context) {
        return UserUtils.prefs(context).getBoolean("exam", false);
    }

    public static void setExamShown(Context context, boolean shown) {
        UserUtils.prefs(context).edit().putBoolean("exam", shown).commit();
    }
}
