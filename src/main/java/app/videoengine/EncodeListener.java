/*
 * EngineHandler calls onPrepared on the main thread through the engine's prepareCallback field.
 */
package app.videoengine;

/** Told when prepareFilter has started the encoding parser. */
public interface EncodeListener {
    void onPrepared();
}
