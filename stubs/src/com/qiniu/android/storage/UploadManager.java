// Stand-in for Qiniu's UploadManager (com.qiniu.android.storage.UploadManager): posts the file's bytes
// to the app server stand-in at <app.server>/upload?key=<key> on a background thread and reports the
// result on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

public class UploadManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * options is ignored, so no progress, cancellation or extra parameters take effect, unlike
     * Qiniu's UploadManager.
     */
    public void put(final String filePath, final String key, final String token,
            final UpCompletionHandler handler, UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(filePath, key, token, handler);
            }
        }, "upload").start();
    }

    private void upload(String filePath, String key, String token, UpCompletionHandler handler) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            // Every local failure reports -1 here, while Qiniu uses separate negative codes for an
            // invalid file, an invalid token and network errors.
            report(handler, key, new ResponseInfo(-1, "file not found: " + filePath), null);
            return;
        }
        if (token == null || token.isEmpty()) {
            report(handler, key, new ResponseInfo(-1, "upload token is empty"), null);
            return;
        }
        HttpURLConnection connection = null;
        try {
            byte[] body = Files.readAllBytes(file.toPath());
            String url = System.getProperty("app.server", "http://127.0.0.1:8090").replaceAll("/+$", "") + "/upload";
            if (key != null) {
                url += "?key=" + URLEncoder.encode(key, "UTF-8");
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Authorization", "UpToken " + token);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                report(handler, key, new ResponseInfo(status, "upload failed, HTTP " + status), null);
                return;
            }
            JSONObject reply = new JSONObject(readAll(connection.getInputStream()));
            report(handler, reply.optString("key", key), new ResponseInfo(status, null), reply);
        } catch (Exception e) {
            report(handler, key, new ResponseInfo(-1, e.toString()), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private void report(final UpCompletionHandler handler, final String key, final ResponseInfo info,
            final JSONObject response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, response);
            }
        });
    }
}
