/*
 * Reuses the store load but drops themes for which VideoProcessEngine.isEffectDownloaded is true;
 * the cache still receives every theme.
 */
package app.videoengine;

import com.yixia.weibo.sdk.model.VideoEffectModel;

/** The theme store without the themes already downloaded. */
class StoreMvUndownloadedLoadTask extends StoreMvLoadTask {

    StoreMvUndownloadedLoadTask(VideoProcessEngine engine) {
        super(engine);
    }

    @Override
    boolean accept(VideoEffectModel model) {
        return !VideoProcessEngine.isEffectDownloaded(model);
    }
}
