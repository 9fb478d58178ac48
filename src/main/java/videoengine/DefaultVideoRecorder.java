package videoengine;

/** The recorder the capture screen uses. */
public class DefaultVideoRecorder extends VideoRecorder {
}
