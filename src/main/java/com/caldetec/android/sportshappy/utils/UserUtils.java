/*
 * Stores and reads the signed-in uid in a private preferences file, and builds the JSON text
 * encoded in the user's QR code.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前登录用户的 uid，保存在本地。
 */
public class UserUtils {

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static String getUid(Context context) {
        // Returns the empty string when no uid has been saved.
        return prefs(context).getString("uid", "");
    }

    public static void setUid(Context context, String uid) {
        // commit() writes synchronously, so the uid is on disk when this method returns.
        prefs(context).edit().putString("uid", uid).commit();
    }

    /**
     * 用户二维码的内容。
     */
    public static String getQrContent(Context context) {
        // The uid is inserted without escaping; uid 42 gives {"uid":"42"}, and an unsaved uid
        // gives {"uid":""}.
        return "{\"uid\":\"" + getUid(context) + "\"}";
    }
}
