// Stand-in for thirdparty.SdkActivator, an SDK switch the app turns on at start: it only keeps
// whether it was started and enabled, and logs the changes.
package thirdparty;

import android.util.Log;

public class SdkActivator {

    private static final String TAG = "SdkActivator";

    private static boolean started;
    private static boolean enabled;

    public static synchronized void start() {
        if (!started) {
            started = true;
            Log.d(TAG, "started");
        }
    }

    public static synchronized void setEnabled(boolean enable) {
        enabled = enable;
        Log.d(TAG, "enabled: " + enabled);
    }
}
