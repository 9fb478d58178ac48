/*
 * Receives an asset download's result through three callbacks, one of which carries the downloaded
 * effect model.
 */
package app.videoengine;

import com.yixia.weibo.sdk.model.VideoEffectModel;

/** The outcome of a theme or music download (failure codes: 0 no url, 2 bad path, negative: download errors). */
public interface AssetDownloadListener {
    void onFailed(int code);

    void onSuccess();

    void onDownloaded(VideoEffectModel model);
}
