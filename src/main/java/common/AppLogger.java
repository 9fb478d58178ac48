package common;

import android.util.Log;

public class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
