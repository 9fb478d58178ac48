/*
 * MusicApplyListener implements this and acts only on onInfo.
 */
package app.videoengine;

/** Preview events from the filter parser. */
public interface PreviewListener {
    void onStop();

    void onComplete();

    void onInfo(int value);
}
