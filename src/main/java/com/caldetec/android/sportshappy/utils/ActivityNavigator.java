/*
 * Thin wrappers over Activity.startActivity and startActivityForResult; the result arrives in that
 * activity's onActivityResult with the given requestCode.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityNavigator {
    public static void navigate(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }


    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
