package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldetec.android.sportshappy.ZoneMediaShowAcltivity;

import java.io.Serializable;
import java.util.List;

/**
 * 打开班级空间的图片或视频预览，等待其结果（被删除的 "id"）；有 Fragment 时由它接收结果。
 */
public class MediaPreviewLauncher {

    public static void launch(Fragment page, Activity activity, int requestCode, List<String> imgs, List<String> videos,
            List<String> messages, int position, List<String> ids, boolean editable) {
        Intent intent = new Intent(activity, ZoneMediaShowAcltivity.class);
        intent.putExtra("img", (Serializable) imgs);
        intent.putExtra("video", (Serializable) videos);
        intent.putExtra("desc", (Serializable) messages);
        intent.putExtra("id", (Serializable) ids);
        intent.putExtra("page", position);
        intent.putExtra("editable", editable);
        if (page != null) {
            page.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
