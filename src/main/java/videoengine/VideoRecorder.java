/*
 * Extends CameraRecorder so that recording reports to app callbacks. createMediaObject sets the
 * inherited mediaObject and has to come before recording. startRecord reports a null part through
 * RecorderCallback. startEncoding runs the inherited encode on a new thread and delivers its
 * result on the main thread through EncodeCallback.
 */
package videoengine;

import android.os.Handler;
import android.os.Looper;

import com.yixia.camera.CameraRecorder;
import com.yixia.weibo.sdk.model.MediaObject;

/**
 * The camera recorder with the app's callbacks: records parts into a MediaObject and encodes them on
 * a background thread.
 */
public class VideoRecorder extends CameraRecorder {

    /**
     * Bound to the main looper, so encode results reach the callback on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EncodeCallback encodeCallback;
    private RecorderCallback recorderCallback;

    public void setEncodeCallback(EncodeCallback callback) {
        encodeCallback = callback;
    }

    public void setRecorderCallback(RecorderCallback callback) {
        recorderCallback = callback;
    }

    public MediaObject createMediaObject(String key, String outputDirectory) {
        mediaObject = new MediaObject(key, outputDirectory);
        return mediaObject;
    }

    @Override
    public MediaObject.MediaPart startRecord() {
        MediaObject.MediaPart part = super.startRecord();
        // Only a null part is reported; without a RecorderCallback the null return is the only
        // sign of failure.
        if (part == null && recorderCallback != null) {
            recorderCallback.onFailure(-1, "camera not prepared");
        }
        return part;
    }

    public void startEncoding() {
        // setEncodeCallback must be called first, because the callback is used here and on the
        // main thread without a null check.
        encodeCallback.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // encode blocks this background thread, and its boolean picks which callback runs.
                final boolean encoded = encode();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (encoded) {
                            encodeCallback.onRecordComplete();
                        } else {
                            encodeCallback.onTranscodeFailed();
                        }
                    }
                });
            }
        }, "encode").start();
    }
}
