/*
 * Builds a theme model from a zip url and downloads the archive on a background thread. On the
 * main thread it then either reports ERROR_DOWNLOAD to engine.downloadListener, or attaches that
 * listener to the model and passes the model to onEffectDownloaded.
 */
package app.videoengine;

import android.os.AsyncTask;

import com.yixia.weibo.sdk.model.VideoEffectModel;

import java.io.File;
import java.io.IOException;

/** Downloads a theme archive into the downloaded themes and hands it to the engine to unpack. */
class ThemeDownloadTask extends AsyncTask<String, Void, VideoEffectModel> {

    private final VideoProcessEngine engine;

    ThemeDownloadTask(VideoProcessEngine engine) {
        this.engine = engine;
    }

    @Override
    protected VideoEffectModel doInBackground(String... urls) {
        // The name is the last path segment without a trailing .zip; for example,
        // .../themes/sunset.zip gives sunset, which names both the folder and the archive.
        String name = urls[0].substring(urls[0].lastIndexOf('/') + 1).replaceAll("\\.zip$", "");
        // The archive and its unpack folder both live under Downloads/MusicVideoDownloads in the
        // engine's theme directory.
        File dir = new File(new File(engine.getThemeDir(), "Downloads"), "MusicVideoDownloads");
        VideoEffectModel model = new VideoEffectModel();
        model.type = 5;
        model.themeName = name;
        model.downloadUrl = urls[0];
        model.themeFolder = new File(dir, name).getPath();
        model.downloadPath = new File(dir, name + ".zip").getPath();
        try {
            DownloadTask.download(urls[0], new File(model.downloadPath));
            return model;
        } catch (IOException e) {
            // A null result tells onPostExecute that the download failed.
            return null;
        }
    }

    @Override
    protected void onPostExecute(VideoEffectModel model) {
        if (model == null) {
            engine.downloadListener.onFailed(DownloadTask.ERROR_DOWNLOAD);
            return;
        }
        model.setDownloadListener(engine.downloadListener);
        engine.onEffectDownloaded(model, null);
    }
}
