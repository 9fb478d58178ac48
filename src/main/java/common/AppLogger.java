/*
 * Thin wrappers over Android's Log: info lines under the caller's tag, plus verbose traces and
 * errors with stack traces under one fixed tag.
 */
package common;

import android.util.Log;

/**
 * 日志输出。
 */
public class AppLogger {
    private static final String TAG = "AppLogger";

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void trace(String message) {
        Log.v(TAG, message);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }
}
