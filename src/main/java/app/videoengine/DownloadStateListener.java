/*
 * Bridges DownloadInfoListener events to an AssetDownloadListener; DownloadTask calls onInfo on
 * the main thread with ERROR_DOWNLOAD when a file download fails.
 */
package app.videoengine;

import com.yixia.weibo.sdk.download.DownloadInfoListener;

/** Passes a download's failures (negative events) to its asset callback. */
class DownloadStateListener implements DownloadInfoListener {

    private final AssetDownloadListener callback;

    DownloadStateListener(VideoProcessEngine engine, AssetDownloadListener callback, String url) {
        this.callback = callback;
    }

    @Override
    public void onInfo(int what, int value) {
        // Non-negative events are dropped, as is every event when the callback is null; value is
        // ignored.
        if (what < 0 && callback != null) {
            callback.onFailed(what);
        }
    }
}
