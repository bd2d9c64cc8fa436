/*
 * RecordingController calls onStarted, onStopped, onError, and onPlaybackFinished with the file
 * and its record, which may be null.
 */
package recording;

import java.io.File;

import data.RecordInfo;
import errors.PlaybackError;

/** Hears the recorder: started, stopped, and each finished recording. */
public interface RecordListener {
    void onStarted();

    void onStopped();

    void onPlaybackFinished(File file, RecordInfo record);

    void onFileRemoved(File file);

    void onProgress(long current, int percent);

    void onError(PlaybackError error);
}
