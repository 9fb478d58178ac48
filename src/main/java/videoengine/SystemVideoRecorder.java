package videoengine;

/** The recorder kind the capture screen checks for (instanceof); it records like the default one. */
public class SystemVideoRecorder extends VideoRecorder {
}
