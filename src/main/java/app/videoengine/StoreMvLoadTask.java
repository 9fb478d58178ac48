/*
 * Fetches themes from ThemeApi on a background thread, caches the full list through DataCache and
 * keeps those that pass accept. On the main thread it stores the filtered list in
 * engine.storeEffects and wraps it in StoreMvData for storeListener. Subclasses change the filter
 * by overriding accept.
 */
package app.videoengine;

import android.os.AsyncTask;

import cache.DataCache;

import com.yixia.weibo.sdk.api.ThemeApi;
import com.yixia.weibo.sdk.model.POThemeSingle;
import com.yixia.weibo.sdk.model.StoreMvData;
import com.yixia.weibo.sdk.model.VideoEffectModel;

import java.util.ArrayList;
import java.util.List;

/** Loads the theme store from the theme service, caches it and delivers it to the store listener. */
class StoreMvLoadTask extends AsyncTask<Void, Void, List<VideoEffectModel>> {

    private final VideoProcessEngine engine;

    StoreMvLoadTask(VideoProcessEngine engine) {
        this.engine = engine;
    }

    /** Which store themes are delivered. */
    boolean accept(VideoEffectModel model) {
        return true;
    }

    @Override
    protected List<VideoEffectModel> doInBackground(Void... params) {
        List<VideoEffectModel> all = new ArrayList<VideoEffectModel>();
        for (Object po : ThemeApi.getThemes(1)) {
            all.add(new VideoEffectModel((POThemeSingle) po));
        }
        // The whole fetched list is cached before filtering, so the cache never depends on accept.
        DataCache.saveStoreMv(engine.context, all);
        List<VideoEffectModel> effects = new ArrayList<VideoEffectModel>();
        for (VideoEffectModel model : all) {
            if (accept(model)) {
                effects.add(model);
            }
        }
        return effects;
    }

    @Override
    protected void onPostExecute(List<VideoEffectModel> effects) {
        // Set before the listener runs, so the listener already sees the updated storeEffects.
        engine.storeEffects = effects;
        StoreMvData data = new StoreMvData();
        data.setEffects(effects);
        engine.storeListener.onStoreMvLoaded(data);
    }
}
