/*
 * The fetch happens on whatever thread runs the task, and the outcome is always reported through
 * the main looper. Success posts the DownloadCompleteCallback; an IOException posts ERROR_DOWNLOAD
 * to the DownloadStateListener. The static download method is also called directly by
 * ThemeDownloadTask, which does its own reporting.
 */
package app.videoengine;

import android.os.Handler;
import android.os.Looper;

import com.caldetec.android.sportshappy.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads one url to a file; on the main thread runs the completion, or reports -201 on failure. */
class DownloadTask implements Runnable {

    static final int ERROR_DOWNLOAD = -201;

    /**
     * A main-looper handler shared by all tasks, so completion and failure reach listeners on the
     * UI thread whichever executor thread did the work.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;
    private final String path;
    private final DownloadCompleteCallback completion;
    private final DownloadStateListener stateListener;

    DownloadTask(String url, String path, DownloadCompleteCallback completion, DownloadStateListener stateListener) {
        this.url = url;
        this.path = path;
        this.completion = completion;
        this.stateListener = stateListener;
    }

    @Override
    public void run() {
        try {
            download(url, new File(path));
            MAIN.post(completion);
        } catch (IOException e) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    stateListener.onInfo(ERROR_DOWNLOAD, 0);
                }
            });
        }
    }

    static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException before the body is read, so run
            // reports ERROR_DOWNLOAD.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            // The target's folders are created first, which requires the file to have a parent
            // path.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream()) {
                FileUtils.copy(in, file);
            }
        } finally {
            // Disconnects in every case, including when the status check throws.
            connection.disconnect();
        }
    }
}
