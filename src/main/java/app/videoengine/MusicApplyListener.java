/*
 * A PreviewListener that checks, on each info event, whether the engine's current music id equals
 * the chosen music's effectId. On the first match it reports the title.
 */
package app.videoengine;

import com.yixia.weibo.sdk.model.VideoMusicModel;

/** Tells the callback once the parser plays with the online music. */
class MusicApplyListener implements PreviewListener {

    private final VideoProcessEngine engine;
    private final MusicAppliedCallback callback;
    private final VideoMusicModel music;
    /**
     * Latches after the first report, so later info events never call the callback again.
     */
    private boolean applied;

    MusicApplyListener(VideoProcessEngine engine, MusicAppliedCallback callback, VideoMusicModel music) {
        this.engine = engine;
        this.callback = callback;
        this.music = music;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onInfo(int value) {
        if (!applied && engine.getCurrentMusicId() == music.effectId) {
            applied = true;
            callback.onMusicApplied(music.musicTitle);
        }
    }
}
