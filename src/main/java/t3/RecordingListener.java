/*
 * Callbacks for a RecordingController's recording and list events. On a start the controller sends
 * onStartRecording, then onStartRecordingSuccess and onChangedStatus(RECORDING); on a stop it
 * sends onActionStop, onChangedStatus(IDLE) and onRecordingAdded if the file could be read.
 * Failures arrive through onError, and refreshState and resume send onChangedStatus and
 * onResumeRecord.
 */
package t3;

import java.io.File;
import java.util.List;

import e4.Recording;
import o3.AudioClip;
import r3.RecordingState;

/** Hears a RecordingController. */
public interface RecordingListener {
    void onStartRecording();

    void onEncoderError();

    void onUpdatePartial(int[] amplitudes, long startMs, long endMs);

    void onActionPause();

    void onTick(long duration, int amplitude);

    void onClipReady(AudioClip clip, long sourceStartMs);

    void onRecordProgress(long duration, int amplitude);

    void onChangeEnableMaxDuration(boolean isEnable);

    void onRestartRecording();

    void onCompleteRecord();

    void onResetCompleted();

    void onResumeRecord();

    void onStartObserverAmplitude();

    void onStopObserverAmplitude();

    void onSampleRateChanged(int sampleRate);

    void onStartRecordingSuccess(String path);

    void onRecordEncoded(long duration, File file, boolean success);

    void onRecordCompleted();

    void onChangedPath(String recordPath);

    void onActionStop();

    void onChangeEnableSilentSkip(boolean isEnable);

    void onChangedStatus(RecordingState recordingState);

    void onChangedFileName(String fileName);

    void onLimitMaxDuration();

    void onUpdateAmplitude(int amplitude);

    /**
     * Gets only the text of a PlaybackError.
     */
    void onError(String message);

    void onRecordCanceled();

    void onSilenceDataAvailable();

    /**
     * Gets the record read from the finished file, after onChangedStatus(IDLE).
     */
    void onRecordingAdded(Recording record);

    void onChangedAmplitude(int amplitude);

    void onRecordingUpdated(Recording record);

    void onRecordingRenamed(String name);

    void onRecordingRemoved(Recording record);

    void onRecordingsChanged(List<Recording> records);

    void onShowMessage(String message);

    void onAudioDataAvailable();

    void onErrorDetected();

    void onPlaybackStarted();

    void onPlaybackStopped();
}
