/*
 * Single-method listener that receives the recorded duration as an int.
 */
package videoengine;

/** Recorded duration updates. */
public interface ProgressCallback {
    void onProgressChanged(int duration);
}
