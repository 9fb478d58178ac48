/*
 * pick() starts a gallery request, and the host activity must forward its onActivityResult to
 * handleResult. That method copies the chosen content into a new timestamped file in the cache
 * directory and hands the file to the listener. Nothing reaches the listener when the user cancels
 * or the copy fails.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;

import storage.StorageUtils;

/** Lets the user pick a photo from the gallery and hands it back as a file. */
public class AvatarPicker {
    /**
     * Other request codes used by the host activity must differ from this one, or their results
     * would be treated as picks.
     */
    private static final int REQUEST_PICK_IMAGE = 0x0A71;

    public interface OnAvatarPickedListener {
        void onAvatarPicked(File file);
    }

    private final Activity activity;
    private final OnAvatarPickedListener listener;

    public AvatarPicker(Activity activity, OnAvatarPickedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /** Call from onActivityResult; other requests are ignored. */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The millisecond timestamp gives each pick its own file, e.g. avatar_1234.jpg; the
        // extension stays .jpg whatever format was picked.
        File file = new File(StorageUtils.getCacheDirectory(activity), "avatar_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            FileUtils.copy(in, file);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from opening the content or from the copy, ends here without calling
            // the listener.
            return;
        }
        listener.onAvatarPicked(file);
    }
}
