// Stand-in for the Bugly crash-report client (com.tencent.bugly.crashreport.CrashReport): nothing is
// sent anywhere; an uncaught exception is written to the local log, then passed on to the handler
// that was installed before.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    private static boolean installed;

    public static synchronized void initCrashReport(Context context, final String appId, boolean debug) {
        if (debug) {
            Log.d(TAG, "init, app id " + appId);
        }
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e(TAG, "crash in thread " + thread.getName() + " (app id " + appId + ")", error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
