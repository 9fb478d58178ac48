/*
 * Reads the versionCode of an installed package by name; 0 means the package is not installed, so
 * a real code of 0 looks the same.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装应用的版本号。
 */
public class PackageVersionUtils {

    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
