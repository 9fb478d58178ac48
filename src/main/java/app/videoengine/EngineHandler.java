/*
 * Bound to the main looper whatever thread creates it, so the encode listener always runs on the
 * UI thread. Other message codes, and message 100 while prepareCallback is null, are ignored.
 */
package app.videoengine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The engine's main-thread messages: 100 (sent by prepareFilter) tells the encode listener. */
class EngineHandler extends Handler {

    private static final int MSG_DOWNLOAD_DONE = 100;
    private final VideoProcessEngine engine;

    EngineHandler(VideoProcessEngine engine) {
        super(Looper.getMainLooper());
        this.engine = engine;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DOWNLOAD_DONE && engine.prepareCallback != null) {
            engine.prepareCallback.onPrepared();
        }
    }
}
