/*
 * Fetches music through engine.getMusicList off the main thread, then merges new entries into
 * engine.musicList and notifies onlineListener.
 */
package app.videoengine;

import android.os.AsyncTask;

import com.yixia.weibo.sdk.model.VideoMusicModel;

import java.util.ArrayList;
import java.util.List;

/** Loads the online music, adds what is new to the engine's music and delivers the list. */
class OnlineMusicLoadTask extends AsyncTask<Void, Void, List> {

    private final VideoProcessEngine engine;

    OnlineMusicLoadTask(VideoProcessEngine engine) {
        this.engine = engine;
    }

    @Override
    protected List doInBackground(Void... params) {
        return engine.getMusicList();
    }

    @Override
    protected void onPostExecute(List list) {
        if (engine.musicList == null) {
            engine.musicList = new ArrayList();
        }
        for (Object item : list) {
            VideoMusicModel music = (VideoMusicModel) item;
            // An item is added only when the model findMusicById returns has a different effectId,
            // so ids it already resolves are skipped.
            if (engine.findMusicById(music.effectId).effectId != music.effectId) {
                engine.musicList.add(music);
            }
        }
        // Passes a fresh copy, so the listener can change it without touching the task's list.
        engine.onlineListener.onMusicLoaded(new ArrayList(list));
    }
}
