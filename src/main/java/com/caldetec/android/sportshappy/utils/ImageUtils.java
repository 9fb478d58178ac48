/*
 * Produces a thumbnail of a requested size from a local video file.
 */
package com.caldetec.android.sportshappy.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class ImageUtils {

    /** A frame of the video scaled to width x height, or null when none can be read. */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // kind picks the platform's thumbnail size class, which is decoded first and then cropped.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        // extractThumbnail centres and crops the frame to width x height; the recycle option frees
        // the intermediate frame, so only the returned bitmap remains usable.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
