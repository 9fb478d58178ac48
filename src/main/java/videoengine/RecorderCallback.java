/*
 * Recorder event listener; VideoRecorder calls onFailure with code -1 when a part cannot start.
 */
package videoengine;

/** Recording events. */
public interface RecorderCallback {
    void onStatusChanged(int position, int result);

    void onFailure(int statusCode, String errorInfo);

    void onCancel();
}
