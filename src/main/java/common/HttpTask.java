/*
 * Runs one HTTP request off the main thread with AsyncTask. onPreExecute can show a progress
 * dialog, and doInBackground sends the RequestBuilder map through the static send method.
 * onPostExecute closes the dialog and passes the reply body, or null after an I/O failure, to the
 * callback along with the job tag. send can also be called directly from a worker thread.
 * AsyncTask allows execute only once, so each instance runs a single request.
 */
package common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.caldetec.android.sportshappy.utils.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 发送一个请求（RequestBuilder 生成的 Map），在主线程把返回的文本交给 HttpCallback。
 */
public class HttpTask extends AsyncTask<Map, Void, String> {

    private final Context context;
    private final HttpCallback callback;
    private final boolean post;
    private final boolean showDialog;
    private final String jobTag;
    /**
     * A string resource id for the dialog text; -1 means no message is set.
     */
    private final int dialogMessageId;
    private final boolean cancelable;
    private final boolean cancelOnTouchOutside;
    /**
     * It is set only when showDialog is true and stays null otherwise, which is why onPostExecute
     * checks it.
     */
    private ProgressDialog dialog;

    public HttpTask(Context context, HttpCallback callback, boolean post, boolean showDialog, String jobTag,
                    int dialogMessageId, boolean cancelable, boolean cancelOnTouchOutside) {
        this.context = context;
        this.callback = callback;
        this.post = post;
        this.showDialog = showDialog;
        this.jobTag = jobTag;
        this.dialogMessageId = dialogMessageId;
        this.cancelable = cancelable;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            dialog = new ProgressDialog(context);
            if (dialogMessageId != -1) {
                dialog.setMessage(context.getString(dialogMessageId));
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(Map... requests) {
        try {
            // Only the first map is sent; any further arguments to execute are ignored.
            return send(requests[0], post);
        } catch (IOException e) {
            AppLogger.log("HttpTask", "request failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // The isShowing check covers a dialog that the user has already cancelled.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        callback.onResult(result, jobTag);
    }

    /**
     * 发送一个请求并返回应答文本。设置了系统属性 app.server 时，URL 的协议和主机换成它。
     */
    public static String send(Map request, boolean post) throws IOException {
        // Every entry except the address is URL-encoded as key=value and joined with &, in the
        // map's iteration order. A null value becomes an empty value, so {uid: 7, name: null}
        // gives uid=7&name=.
        StringBuilder form = new StringBuilder();
        String address = null;
        for (Object entry : request.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            if (RequestBuilder.URL_KEY.equals(e.getKey())) {
                address = String.valueOf(e.getValue());
                continue;
            }
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
        }
        // The app.server system property replaces the scheme and host of the address while keeping
        // its path and query. Trailing slashes are removed from the property first, so a value
        // ending in / does not put a double slash before the path.
        String server = System.getProperty("app.server");
        if (server != null && !server.isEmpty()) {
            address = address.replaceFirst("^[a-zA-Z]+://[^/]+", server.replaceAll("/+$", ""));
        }
        // For GET the form goes into the query string, joined with & when the address already has
        // a query and with ? otherwise; for POST it goes into the body.
        if (!post && form.length() > 0) {
            address += (address.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // It allows 15 s to connect and 30 s to read; a timeout is an IOException, so the task
        // reports null.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (post) {
                // setDoOutput must come before getOutputStream, and the body is written before the
                // response code is read, which is what sends the request.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // Any status outside 200-299 is thrown as an IOException: 404 gives 404/100 = 4. The
            // caller sees the same null as for a network failure.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The whole body is read into memory in 4 KB chunks and decoded once as UTF-8, so a
            // multi-byte character split across two chunks stays intact.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // disconnect runs on success and failure alike.
            connection.disconnect();
        }
    }
}
