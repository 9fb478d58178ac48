/*
 * Builds derived media addresses by appending a processing query to a stored object's URL; both
 * methods only concatenate strings, so a null input yields text starting with "null".
 */
package com.caldetec.android.sportshappy.utils;

/**
 * Preview and thumbnail addresses of stored media: the storage serves a scaled image or a video
 * frame for the same key when asked with a query.
 */
public class MediaPathUtils {

    public static String getPreviewUrl(String url) {
        return url + "?imageView2/2/w/480";
    }

    public static String getVideoThumbnailUrl(String videoUrl) {
        return videoUrl + "?vframe/jpg/offset/1";
    }
}
