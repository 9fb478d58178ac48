/*
 * Sends a title plus a link as plain text through the system chooser; anchor is not used.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Shares a titled link through the system's share chooser.
 */
public class ShareUtils {

    public static void share(Activity activity, String title, String url, View anchor) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Receivers that ignore the subject still get the title, because it also prefixes the
        // text, separated from the link by a space.
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
