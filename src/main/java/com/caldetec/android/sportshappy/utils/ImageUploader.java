/*
 * Uploads image files to cloud storage in two stages. First it requests an upload token over HTTP,
 * sending the user's uid; then it puts the files one after another with that token. A loading
 * dialog stays up for the whole run and is dismissed before either callback. Keys come back in
 * file order because each upload starts only when the previous one completes.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.app.Dialog;

import com.caldetec.android.sportshappy.BaseActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import common.HttpCallback;
import common.HttpTask;
import common.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传图片到云存储：先向服务器取上传凭证（requestToken.php），再逐张上传，返回 bucket 和各图片的 key。
 */
public class ImageUploader {
    private static final String TAG = "ImageUploader";

    /**
     * One of the two methods is called per run: onFailure when the token request or any single
     * file fails, onSuccess once every file is stored.
     */
    public interface UploadCallback {
        /** loadingDialog 已关闭 */
        void onSuccess(String bucket, List<String> imageKeys, Dialog loadingDialog);

        void onFailure();
    }

    public static void upload(final Activity activity, final File[] files, final UploadCallback callback) {
        // activity must be a BaseActivity, or this cast throws ClassCastException.
        final Dialog dialog = ((BaseActivity) activity).showLoadingDialog(TAG, false, false);
        new HttpTask(activity, new HttpCallback() {
            @Override
            public void onResult(String result, String jobTag) {
                // A null result means the request itself failed; a reply whose msg.code is not 1
                // is also treated as failure.
                if (result == null || !JsonUtils.isOK(result)) {
                    dialog.dismiss();
                    callback.onFailure();
                } else {
                    // The token is the reply's data field, trimmed of surrounding whitespace.
                    uploadFiles(JsonUtils.getString(JsonUtils.parse(result), "data").trim(), files, dialog, callback);
                }
            }
        }, true, false, null, -1, false, false).execute(RequestBuilder.build(activity,
                "https://www.app.example/clientapi/requestToken.php", new String[]{"uid"}, new String[]{UserUtils.getUid(activity)}));
    }

    /**
     * files must hold at least one file, because the first one is sent unconditionally.
     */
    private static void uploadFiles(final String token, final File[] files, final Dialog dialog, final UploadCallback callback) {
        final UploadManager uploadManager = new UploadManager();
        // Collects the returned keys; its size also serves as the index of the next file to send.
        final List<String> keys = new ArrayList<String>();
        uploadManager.put(files[0].getAbsolutePath(), null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Any error text ends the run at once, and the keys gathered so far are dropped.
                if (!StringUtils.isEmpty(info.error)) {
                    dialog.dismiss();
                    callback.onFailure();
                    return;
                }
                keys.add(JsonUtils.getString(response, "key"));
                // With three files: after the first completes, keys has size 1, so files[1] is
                // sent with this same handler; after the third, the size equals 3 and the run
                // ends.
                if (keys.size() < files.length) {
                    uploadManager.put(files[keys.size()].getAbsolutePath(), null, token, this, null);
                } else {
                    dialog.dismiss();
                    // The bucket is read from the final upload's response only.
                    callback.onSuccess(JsonUtils.getString(response, "bucket"), keys, dialog);
                }
            }
        }, null);
    }
}
