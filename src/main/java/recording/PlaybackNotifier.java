/*
 * Implemented by RecordingController, where isBusy is true while a recording runs.
 */
package recording;

/** The recorder as the recordings screen sees it: busy while recording. */
public interface PlaybackNotifier {
    void addListener(RecordListener listener);

    void removeListener(RecordListener listener);

    boolean isBusy();
}
