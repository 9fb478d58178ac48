package logging;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void trace(String message) {
        Log.v(TAG, message);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }
}
