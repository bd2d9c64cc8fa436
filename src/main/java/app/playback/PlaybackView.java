/*
 * Lists what the presenter may change on the recordings screen: player controls and progress, the
 * rows and their highlight, empty and loading states, dialogs and messages. RecordsActivity
 * implements it.
 */
package app.playback;

import java.util.List;
import java.util.Map;

import data.RecordInfo;
import messages.PlaybackMessage;

/** The recordings screen as its presenter drives it. Rows come from core.RecordListMapper. */
public interface PlaybackView {
    void startProgressUpdates();

    void showPauseButton();

    void showPlayButton();

    /**
     * Position is in the same units as the duration given to showProgress; RecordsActivity ignores
     * percent.
     */
    void updateProgress(long position, int percent);

    void showFinishedState();

    /**
     * State is one of the ViewStates constants, an index into the view_states array.
     */
    void setViewState(int state);

    void setListState(int state);

    void resetProgressBar();

    /**
     * Order is one of the RecordRepository ORDER constants.
     */
    void setOrder(int order);

    void highlightRecord(long id);

    void showLoading();

    void hideLoading();

    void clearRecords();

    void clearDialog();

    void setTitle(String title);

    void showPlaying(long id, boolean current);

    void showStopped(long id, boolean current);

    void showRecordPage(List<Map<String, Object>> rows, int order);

    void appendRecordPage(List<Map<String, Object>> rows, int order);

    void showProgress(String name, long duration, long position);

    void setDurationText(String text);

    void showPauseIcon();

    void showPlayIcon();

    void markPlaying(long id);

    void showEmptyPlaylist();

    void showEmptyRecordList();

    void setRecords(List<RecordInfo> records);

    void enableControls();

    void disableControls();

    void removeRecordItem(long id);

    void clearCurrentRecord();

    void hideDeleteProgress();

    void openDetails(RecordInfo record);

    void showMessage(PlaybackMessage message);
}
