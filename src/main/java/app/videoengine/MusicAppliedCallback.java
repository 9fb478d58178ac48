/*
 * MusicApplyListener calls this once, with the title, when the engine's current music matches.
 */
package app.videoengine;

public interface MusicAppliedCallback {
    void onMusicApplied(String musicTitle);
}
