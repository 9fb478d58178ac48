package common;

import android.util.Log;

/**
 * 日志输出。
 */
public class AppLogger {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
