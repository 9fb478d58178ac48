/*
 * Packs the media lists and a start position into an intent for the zone media viewer and starts
 * it for a result, with either the fragment or the activity as receiver.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldetec.android.sportshappy.ZoneMediaShowAcltivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the zone media viewer for result (from the fragment when one is given, so the result
 * reaches it), with the extras the viewer reads.
 */
public class MediaPreviewLauncher {

    public static void launch(Fragment page, Activity activity, int requestCode, List<String> images,
                              List<String> videos, List<String> descriptions, int position, List<String> ids,
                              boolean editable) {
        Intent intent = new Intent(activity, ZoneMediaShowAcltivity.class);
        // The lists are copied into ArrayLists, which are Serializable and so can go into the
        // intent; null image or video lists become empty lists.
        intent.putExtra("img", images == null ? new ArrayList<String>() : new ArrayList<String>(images));
        intent.putExtra("video", videos == null ? new ArrayList<String>() : new ArrayList<String>(videos));
        // descriptions and ids get no null check, so both must be non-null or the copy throws
        // NullPointerException.
        intent.putExtra("desc", new ArrayList<String>(descriptions));
        intent.putExtra("id", new ArrayList<String>(ids));
        intent.putExtra("page", position);
        intent.putExtra("editable", editable);
        if (page != null) {
            page.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
