/*
 * StoreMvLoadTask and OnlineMusicLoadTask call these from onPostExecute, so both run on the main
 * thread.
 */
package app.videoengine;

import com.yixia.weibo.sdk.model.StoreMvData;

import java.util.ArrayList;

/** Delivers the theme store and the online music lists. */
public interface DataLoadListener {
    void onStoreMvLoaded(StoreMvData data);

    void onMusicLoaded(ArrayList list);
}
