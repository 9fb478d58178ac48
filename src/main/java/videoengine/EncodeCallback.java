/*
 * Callbacks from startEncoding: showLoading first, then one of the other two on the main thread.
 */
package videoengine;

/** Encoding events: started, finished, failed. */
public interface EncodeCallback {
    void showLoading();

    void onRecordComplete();

    void onTranscodeFailed();
}
