/*
 * A Runnable that DownloadTask posts to the main looper after a file download succeeds. Running it
 * hands the model and its state listener to VideoProcessEngine.onEffectDownloaded.
 */
package app.videoengine;

import com.yixia.weibo.sdk.model.VideoEffectModel;

/** Hands a finished download to the engine, which unpacks and registers it. */
class DownloadCompleteCallback implements Runnable {

    private final VideoProcessEngine engine;
    private final VideoEffectModel model;
    private final DownloadStateListener stateListener;

    DownloadCompleteCallback(VideoProcessEngine engine, String url, AssetDownloadListener callback,
                             VideoEffectModel model, DownloadStateListener stateListener) {
        this.engine = engine;
        this.model = model;
        this.stateListener = stateListener;
    }

    @Override
    public void run() {
        // This runs on the main thread, because DownloadTask delivers it through a main-looper
        // Handler.
        engine.onEffectDownloaded(model, stateListener);
    }
}
