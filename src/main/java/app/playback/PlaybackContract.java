/*
 * Declares the calls the recordings screen makes on its presenter: attaching and detaching the
 * view, paging the list, playback control, rename and delete, and the order and repeat settings.
 * RecordsActivity attaches in onStart, detaches in onStop and calls clear in onDestroy.
 */
package app.playback;

import java.util.List;

import messages.PlaybackMessage;

/** What the recordings screen asks of its presenter. */
public interface PlaybackContract {
    void attachView(PlaybackView view);

    void detachView();

    void clear();

    void highlightCurrent();

    void reloadRecords();

    /**
     * Offset is the number of rows already shown, so the next page carries on after them.
     */
    void loadPageAt(int offset);

    /**
     * RecordsActivity starts playback from the callback once the record is ready.
     */
    void playRecord(long id, RecordCallback callback);

    void pausePlayback();

    void stopPlayback();

    void togglePlayback();

    void seekTo(long millis);

    void renameRecord(long id, String newFileName, String extension);

    void deleteCurrent();

    void deleteRecord(long id, String fileName);

    void deleteRecordAt(int index);

    void deleteRecords(List<Long> recordIds);

    void selectRecord(int index);

    void toggleCurrentRecord();

    void openRecordDetails();

    String getCurrentTitle();

    String getCurrentPath();

    void setPlaybackOrder(int order);

    void onPlayStateChanged();

    void toggleRepeat();

    void enableProgressUpdates();

    void disableProgressUpdates();

    long getSavedPosition();

    void notifyEvent(PlaybackMessage message);
}
