/*
 * Connects a playback view, an audio player, a playback notifier and a record repository. Public
 * methods either act on the player directly or queue work on one of two WorkQueues, loadExecutor
 * for loading lists and single records and actionExecutor for renames, deletes and toggles. Each
 * queued method reads or writes the repository and then posts a UI step through MainThreadRunner,
 * and most of those steps re-check that a view is still attached. attachView has to run first: it
 * stores the view, registers listeners on the notifier and the player, syncs the buttons with the
 * player state and subscribes to repository list changes. detachView undoes those registrations,
 * and currentRecord and the two flags are plain fields written by both queued work and posted
 * callbacks.
 */
package app.playback;

import core.RecordListMapper;
import core.ViewStates;
import core.WorkQueue;

import data.RecordInfo;
import data.RecordRepository;

import errors.ErrorMapper;
import errors.PlaybackError;

import java.io.File;
import java.util.List;

import logging.ErrorLogger;

import messages.PlaybackMessage;

import player.AudioPlayer;
import player.PlaybackEventListener;

import recording.PlaybackNotifier;
import recording.RecordListener;

import storage.FileRenamer;
import storage.PlaybackPreferences;

import util.MainThreadRunner;
import util.NameUtils;
import util.TimeFormatter;

public class PlaybackPresenter implements PlaybackContract {

    /* Resources */
    private final RecordRepository recordStore;
    private final FileRenamer fileRenamer;
    /**
     * Runs the reads: the ordered and paged list loads, the full list load, single-record fetches
     * and the record count used for the controls.
     */
    private final WorkQueue loadExecutor;
    /**
     * Runs the changes: renames, single and batch deletes, selection refresh and the play-flag
     * toggle on the current record.
     */
    private final WorkQueue actionExecutor;
    private final AudioPlayer player;
    private final PlaybackNotifier notifier;
    private final PlaybackPreferences preferences;

    /**
     * Null until attachView and again after detachView, so listener handlers and posted UI steps
     * read it at the moment they run.
     */
    private PlaybackView view;
    /**
     * Set by fetchRecord and loadPlaybackList on the loader queue, swapped during a rename and
     * cleared by onRecordRemoved. It is read by togglePlayback, the progress handler,
     * highlightCurrent and the delete methods.
     */
    private RecordInfo currentRecord;
    /**
     * Flipped only by toggleRepeat. While true, loadPageAt does nothing and refresh loads the
     * whole list through loadRecordList instead of the ordered first page.
     */
    private boolean paused = false;
    /**
     * Gates only the forwarding of player progress events to the view.
     */
    private boolean progressEnabled = true;

    /**
     * Both listeners are created lazily on the first attach and kept afterwards, so detachView can
     * remove the same instances that were added.
     */
    private RecordListener recordListener;
    private PlaybackEventListener eventListener;

    public PlaybackPresenter(RecordRepository recordStore,
                             FileRenamer fileRenamer,
                             WorkQueue loadExecutor,
                             WorkQueue actionExecutor,
                             AudioPlayer player,
                             PlaybackNotifier notifier,
                             PlaybackPreferences preferences) {
        this.recordStore = recordStore;
        this.fileRenamer = fileRenamer;
        this.loadExecutor = loadExecutor;
        this.actionExecutor = actionExecutor;
        this.player = player;
        this.notifier = notifier;
        this.eventListener = null;
        this.preferences = preferences;
    }

    @Override
    public void attachView(PlaybackView view) {
        this.view = view;

        /* notifier events */
        if (recordListener == null) {
            // Of the notifier events, only a finished playback and an error cause any work; the
            // other callbacks are left empty.
            recordListener = new RecordListener() {

                @Override
                public void onStarted() {
                }

                @Override
                public void onStopped() {
                }

                @Override
                public void onPlaybackFinished(File file, RecordInfo record) {
                    /* reload the record list */
                    reloadRecords();
                }

                @Override
                public void onFileRemoved(File file) {
                }

                @Override
                public void onProgress(long current, int percent) {
                }

                @Override
                public void onError(PlaybackError error) {
                    // The notifier error is turned into a view state through ErrorMapper, the same
                    // mapping the player error handler uses.
                    PlaybackPresenter.this.view.setViewState(
                            ErrorMapper.map(error)
                    );
                }
            };
        }
        // The listener is added on every attach, and detachView removes it again.
        notifier.addListener(recordListener);

        /* playback events: playing, paused, progress, finished, error */
        if (eventListener == null) {
            eventListener = new PlaybackEventListener() {

                @Override
                public void onPlaying() {
                    // Player events can arrive while no view is attached, so each handler drops
                    // the event in that case instead of updating the view.
                    if (PlaybackPresenter.this.view == null) return;
                    PlaybackPresenter.this.view.startProgressUpdates();
                    PlaybackPresenter.this.view.showPauseButton();
                }

                @Override
                public void onPaused() {
                    if (PlaybackPresenter.this.view == null) return;
                    PlaybackPresenter.this.view.showPlayButton();
                }

                @Override
                public void onProgress(long position) {
                    if (PlaybackPresenter.this.view != null && progressEnabled) {
                        RecordInfo record = currentRecord;
                        if (record != null) {
                            // The duration is divided by 1000 before the ratio. For example, 60000
                            // becomes 60, and a position of 30 gives 30*1000/60 = 500. A duration
                            // below 1000 becomes 0 and the update is skipped, which avoids
                            // dividing by zero.
                            long duration = record.getDuration() / 1000L;
                            if (duration > 0) {
                                int percent = (int)(position * 1000L / duration);
                                PlaybackPresenter.this.view.updateProgress(position, percent);
                            }
                        }
                    }
                }

                @Override
                public void onFinished() {
                    if (PlaybackPresenter.this.view == null) return;
                    PlaybackPresenter.this.view.showFinishedState();
                }

                @Override
                public void onError(PlaybackError error) {
                    // The error is logged whether or not a view is attached; only the view state
                    // update depends on one.
                    ErrorLogger.log(error);
                    if (PlaybackPresenter.this.view != null) {
                        PlaybackPresenter.this.view.setViewState(
                                ErrorMapper.map(error)
                        );
                    }
                }

                @Override
                public void onSeek(long position) {
                }
            };
        }
        player.addListener(eventListener);

        /* update playback view state (stopped/playing/paused ...) */
        if (player.isPlaying()) {
            if (this.view != null) {
                this.view.resetProgressBar();
                view.showPauseButton();
            }
        } else if (player.isPaused()) {
            if (this.view != null) {
                this.view.resetProgressBar();
                view.showPlayButton();
            }
        }

        /* update playback view order */
        if (this.view != null) {
            // The saved playback order is shown on each attach, so the view matches the
            // preferences even if the order changed while detached.
            this.view.setOrder(preferences.getPlaybackOrder());
        }

        // While attached, the repository pushes changed lists to showRecords. detachView passes
        // null to end that subscription.
        recordStore.setOnListChanged(this::showRecords); // method ref to private showRecords
    }

    @Override
    public void detachView() {
        // Only runs when a view is attached, so a second detach, or clear after detach, does
        // nothing.
        if (this.view != null) {
            player.removeListener(eventListener);
            notifier.removeListener(recordListener);
            recordStore.setOnListChanged(null);
            this.view = null;
        }
    }

    @Override
    public void clear() {
        if (this.view != null) {
            detachView();
        }
    }

    /* highlights the current record in the list */
    @Override
    public void highlightCurrent() {
        // The view is read once into a local, so the null check and the call use the same
        // reference.
        PlaybackView view = this.view;
        if (view != null) {
            RecordInfo record = currentRecord;
            if (record != null) {
                view.highlightRecord(record.getId());
            }
        }
    }

    @Override
    public void reloadRecords() {
        // Without a view nothing is loaded. Otherwise the list is emptied at once and
        // loadPlaybackList fetches the first page off the caller thread, ending in
        // showPlaybackList.
        if (view != null) {
            view.showLoading();
            view.clearRecords();
            loadExecutor.execute(this::loadPlaybackList); // done in Executor
        }
    }

    @Override
    public void loadPageAt(int offset) {
        PlaybackView localView = this.view;
        // Ignored when no view is attached or the paused flag is set. Otherwise fetchPage loads
        // the page at offset in the saved order, and appendRecords adds it to the view.
        if (localView == null || paused) return;

        localView.showLoading();
        localView.clearRecords();
        loadExecutor.execute(() -> fetchPage(offset));
    }

    @Override
    public void playRecord(long id, RecordCallback callback) {
        // Negative ids and a busy notifier end the call here without invoking the callback. The id
        // is saved before loading so that loadPlaybackList can later read it back as the active
        // record. fetchRecord casts it to an int and uses it with getRecordAt.
        if (id < 0 || notifier.isBusy()) return;

        /* remember the selected record */
        preferences.setSavedRecordId(id);

        if (view != null) {
            view.clearRecords();
        }

        /* load the selected record */
        loadExecutor.execute(() -> fetchRecord(id, callback));
    }

    @Override
    public void pausePlayback() {
        player.pause();
    }

    @Override
    public void stopPlayback() {
        // stop is only issued when the player has a session, either playing or paused.
        if (player.isPlaying() || player.isPaused()) {
            player.stop();
        }
    }

    @Override
    public void togglePlayback() {
        // Does nothing while the notifier is busy or before any record has been loaded. Otherwise
        // a playing player pauses, a paused one resumes, and a stopped one starts the current
        // record's path.
        if (notifier.isBusy()) return;
        RecordInfo record = currentRecord;
        if (record == null) return;

        if (player.isPlaying()) {
            player.pause();
        } else if (player.isPaused()) {
            player.resume();
        } else {
            player.play(record.getPath());
        }
    }

    @Override
    public void seekTo(long millis) {
        player.seekTo(millis);
    }

    @Override
    public void renameRecord(long id, String newFileName, String extension) {

        /* validate record */
        if (id < 0 || newFileName == null || newFileName.isEmpty()) {
            // An invalid request only reports the error state on the main thread; no loading
            // indicator is shown and nothing is queued.
            MainThreadRunner.post(this::showUnknownError);
            return;
        }

        /* show loading progress */
        view.showLoading();

        /* rename record */
        String sanitized = NameUtils.sanitize(newFileName);
        // The name is sanitized here, before queuing, so renameRecordFile and the later title
        // update both receive the sanitized form.
        actionExecutor.execute(() -> renameRecordFile(id, sanitized, extension));
    }

    @Override
    public void deleteCurrent() {
        if (currentRecord != null) {
            // Delegates with the current record's id and path.
            deleteRecord(currentRecord.getId(), currentRecord.getPath());
        }
    }

    @Override
    public void deleteRecord(long id, String fileName) {
        // currentRecord is captured before stopping. If the target is the current record, the
        // player stops right away on the calling thread, before the queued removal runs. The same
        // snapshot goes to removeRecord and onRecordRemoved, so both compare against the record
        // that was current when the request was made.
        RecordInfo record = currentRecord;
        if (record != null && record.getId() == id) {
            player.stop();
        }

        actionExecutor.execute(() -> removeRecord(id, record)); // done in executor
    }

    @Override
    public void deleteRecordAt(int index) {
        // The index is passed to the repository as is; removeRecordAt checks that a record exists
        // there before removing it.
        actionExecutor.execute(() -> removeRecordAt(index)); // done in executor
    }

    @Override
    public void deleteRecords(List<Long> recordIds) {
        // All ids are removed in one queued task, and the view receives one removal per id
        // followed by a finishing step.
        actionExecutor.execute(() -> removeRecords(recordIds)); // done in executor
    }

    @Override
    public void selectRecord(int index) {
        // The record at index is only redrawn if it exists and the repository allows it to be
        // played.
        actionExecutor.execute(() -> refreshRecordAt(index)); // done in executor
    }

    @Override
    public void toggleCurrentRecord() {
        // Flips the current record's play flag on the action queue if the repository allows that
        // change.
        actionExecutor.execute(this::toggleRecordPlayback); // done in executor
    }

    @Override
    public void openRecordDetails() {
        view.openDetails(currentRecord);
    }

    @Override
    public String getCurrentTitle() {
        if (currentRecord != null) {
            return currentRecord.getTitle();
        }
        // When nothing is loaded, the title falls back to the text "Record", while getCurrentPath
        // returns null.
        return "Record";
    }

    @Override
    public String getCurrentPath() {
        if (currentRecord != null) {
            return currentRecord.getPath();
        }
        return null;
    }

    @Override
    public void setPlaybackOrder(int order) {
        /* save order to pref */
        preferences.setPlaybackOrder(order);

        /* show active order */
        if (view != null) {
            // The view is updated before the reload, so the order control changes before the new
            // list arrives.
            view.setOrder(order);
        }
        reloadRecords();
    }

    @Override
    public void onPlayStateChanged() {
        // The record count is read on the loader queue; the controls are then enabled or disabled
        // on the main thread.
        loadExecutor.execute(this::refreshPlayState);
    }

    @Override
    public void toggleRepeat() {
        // Toggles between the ordered, paged list and the full list, then reloads at once through
        // refresh.
        paused = !paused;
        refresh();
    }

    @Override
    public void enableProgressUpdates() {
        progressEnabled = true;
    }

    @Override
    public void disableProgressUpdates() {
        progressEnabled = false;
    }

    @Override
    public long getSavedPosition() {
        // Returns the record id that playRecord saved, not a playback position.
        return preferences.getSavedRecordId();
    }

    @Override
    public void notifyEvent(PlaybackMessage message) {
        if (view != null) {
            view.showMessage(message);
        }
    }

    public void refresh() {
        // When the flag is clear, this is the same as reloadRecords. When it is set, the full list
        // is loaded and shown with a fixed order value of 1.
        if (!paused) {
            reloadRecords();
        } else {
            if (view != null) {
                view.showLoading();
                view.clearRecords();
                loadExecutor.execute(this::loadRecordList);
            }
        }
    }

    /******************* Callbacks (called after async operation) ******************/

    private void reportMissingRecord(RecordCallback callback) {
        // The callback receives the exception even when no view is attached; only hiding the
        // loading indicator needs one.
        callback.onError(new Exception("Record is NULL!"));
        if (view != null) {
            view.hideLoading();
        }
    }

    private void showRecordTitle(String fileName) {
        PlaybackView localView = this.view;
        if (localView == null) return;

        localView.clearDialog();
        localView.setTitle(fileName);
    }

    private void showFileExists() {
        if (view != null) {
            view.setViewState(ViewStates.FILE_EXISTS);
        }
    }

    private void showRenameConflict() {
        if (view != null) {
            view.setViewState(ViewStates.ERROR);
        }
    }

    private void showFileMissing() {
        if (view != null) {
            view.setViewState(ViewStates.ERROR);
        }
    }

    private void showInvalidRecord() {
        if (view != null) {
            view.setViewState(ViewStates.ERROR);
        }
    }

    private void showUnknownError() {
        if (view != null) {
            view.setViewState(ViewStates.ERROR);
        }
    }

    private void hideRenameDialog() {
        if (view != null) {
            view.clearDialog();
        }
    }

    private void showRecordRemoved(RecordInfo record) {
        if (view != null) {
            // The second argument is true only when the removed record has the same id as
            // currentRecord at the time this runs on the main thread.
            view.showStopped(record.getId(),
                    currentRecord != null &&
                            record.getId() == currentRecord.getId()
            );
        }
    }

    /**
     * Replaces the list and resets the icon to play. When the player holds a session and an active
     * record exists, progress, duration, title, icon and the playing mark are filled in. An empty
     * page shows the empty playlist state after loading is hidden.
     */
    private void showPlaybackList(List<RecordInfo> page, int order, RecordInfo active) {
        PlaybackView localView = this.view;
        if (localView == null) return;

        localView.showRecordPage(RecordListMapper.map(page), order);
        localView.showPlayIcon();

        /* show current record (if playing or paused) */
        if ((player.isPaused() || player.isPlaying()) && active != null) {
            if (player.isPaused()) {
                // Same ratio as the progress listener: a duration of 90000 becomes 90, and a
                // position of 45 gives 45*1000/90 = 500. A duration under 1000 skips both the
                // progress bar update and showProgress.
                long duration = active.getDuration() / 1000L;
                if (duration > 0) {
                    long position = player.getPosition();
                    localView.updateProgress(position, (int) ((position * 1000L) / duration));
                    localView.showProgress(active.getFileName(), active.getDuration(), position);
                }
            } else {
                // While playing, progress is shown from 0 here; the listener's onProgress events
                // then advance it.
                localView.showProgress(
                        active.getFileName(),
                        active.getDuration(),
                        0
                );
            }

            localView.setDurationText(TimeFormatter.format(active.getDuration() / 1000L));
            localView.setTitle(active.getTitle());

            // The icon follows the record's own playing flag, not the player state that was
            // checked above.
            if (active.isPlaying()) {
                localView.showPauseIcon();
            } else {
                localView.showPlayIcon();
            }

            if (player.isPlaying() || player.isPaused()) {
                localView.markPlaying(active.getId());
            }
        }

        localView.clearDialog();
        localView.hideLoading();

        if (page.size() == 0) {
            localView.showEmptyPlaylist();
        }
    }

    private void showRecords(List<RecordInfo> page) {
        // Receives the repository's list unchanged, without passing it through RecordListMapper as
        // the page loaders do.
        view.setRecords(page);
    }

    private void showRecordList(List<RecordInfo> page) {
        PlaybackView localView = this.view;
        if (localView == null) return;

        // The full list is always shown with order value 1 and the pause icon, whatever order is
        // saved.
        localView.showRecordPage(RecordListMapper.map(page), 1);
        localView.clearDialog();
        localView.hideLoading();
        localView.showPauseIcon();

        if (page.size() == 0) {
            localView.showEmptyRecordList();
        }
    }

    private void onRecordRemoved(long id, RecordInfo record) {
        PlaybackView localView = this.view;
        if (localView == null) return;
        localView.enableControls();
        localView.removeRecordItem(id);
        localView.setListState(ViewStates.RECORD_REMOVED);

        // record is the snapshot taken in deleteRecord. When it matches the removed id, both the
        // view's current record and currentRecord are cleared.
        if (record != null && record.getId() == id) {
            localView.clearCurrentRecord();
            currentRecord = null;
        }
    }

    /**
     * Removes only the list item. The list state for the batch is set once, later, by
     * onDeleteFinished.
     */
    private void onRecordDeleted(Long id) {
        PlaybackView localView = this.view;
        if (localView == null) return;
        localView.enableControls();
        localView.removeRecordItem(id);
    }

    private void onDeleteFinished() {
        PlaybackView localView = this.view;
        if (localView == null) return;
        localView.hideDeleteProgress();
        localView.setListState(ViewStates.DELETE_FINISHED);
    }

    private void updatePlayButtonState(int records) {
        PlaybackView localView = this.view;
        if (localView == null) return;
        // Controls are enabled when at least one record exists; a count of zero or less disables
        // them.
        if (records > 0) {
            localView.enableControls();
        } else {
            localView.disableControls();
        }
    }

    private void updateRecordIcon(RecordInfo record) {
        if (view != null) {
            // The icon follows the record's playing flag, which toggleRecordPlayback has just
            // flipped.
            if (record.isPlaying()) {
                view.showPlaying(record.getId(), true);
            } else {
                view.showStopped(record.getId(), true);
            }
        }
    }

    private void refreshRecordStatus(RecordInfo record) {
        if (view != null) {
            // A record counts as current only when currentRecord is set and its id matches.
            boolean current = currentRecord != null
                    && record.getId() == currentRecord.getId();
            view.showPlaying(record.getId(), current);
        }
    }

    /******************* Actions/reactions to callbacks (executed in thread pool) ******************/

    private void refreshPlayState() {
        int count = recordStore.getRecordCount();
        MainThreadRunner.post(() -> updatePlayButtonState(count));
    }

    private void removeRecordAt(int index) {
        RecordInfo record = recordStore.getRecordAt(index);
        // An index with no record leaves the repository untouched and posts nothing.
        if (record != null) {
            recordStore.remove(index);
            MainThreadRunner.post(() -> showRecordRemoved(record));
        }
    }

    private void loadPlaybackList() {
        // The order is read once and passed to both the query and the view, so the page and the
        // order control agree. currentRecord is set here, on the loader queue, from the saved id
        // cast to an int.
        int order = preferences.getPlaybackOrder();
        List<RecordInfo> page = recordStore.getRecords(0, order);
        RecordInfo active = currentRecord = recordStore.getRecordAt(
                (int) preferences.getSavedRecordId()
        );
        MainThreadRunner.post(() -> showPlaybackList(
                page,
                order,
                active
        ));
    }

    private void loadRecordList() {
        List<RecordInfo> page = recordStore.getAllRecords();
        MainThreadRunner.post(() -> showRecordList(page));
    }

    // id = record id
    private void removeRecord(long id, RecordInfo record) {
        // The id is cast to an int and passed to remove. When the snapshot is the removed record,
        // the saved id becomes -1, a value that playRecord rejects.
        recordStore.remove((int) id);
        if (record != null && record.getId() == id) {
            preferences.setSavedRecordId(-1L);
        }
        MainThreadRunner.post(() -> onRecordRemoved(id, record));
    } // done in executor

    private void removeRecords(List<Long> ids) {
        // Each id is removed and its list item update posted in turn; the finishing step is posted
        // after the loop.
        for (Long id : ids) {
            recordStore.remove(id.intValue());
            MainThreadRunner.post(() -> onRecordDeleted(id));
        }
        MainThreadRunner.post(this::onDeleteFinished);
    }

    /* play + highlight redraw selected state */
    private void refreshRecordAt(int index) {
        // Nothing is posted when the index has no record or the repository refuses to play it.
        RecordInfo record = recordStore.getRecordAt(index);
        if (record == null) return;
        if (!recordStore.canPlay(record.getId())) return;

        MainThreadRunner.post(() -> refreshRecordStatus(record));
    }

    private void fetchPage(int offset) {
        int order = preferences.getPlaybackOrder();
        List<RecordInfo> page = recordStore.getRecords(offset, order);
        // The same order value used for the query is passed on to appendRecords.
        MainThreadRunner.post(() -> appendRecords(page, order));
    }

    private void appendRecords(List<RecordInfo> page, int order) {
        PlaybackView localView = this.view;
        if (localView == null) return;

        localView.appendRecordPage(RecordListMapper.map(page), order);
        localView.clearDialog();
        localView.hideLoading();
        localView.showPlayIcon();
    }

    private void toggleRecordPlayback() {
        RecordInfo record = currentRecord;
        if (record == null) return;

        // The repository is asked to allow the transition: canStop when the record is flagged
        // playing, canPlay otherwise. A refusal leaves the flag unchanged.
        boolean canAccess = record.isPlaying()
                ? recordStore.canStop(record.getId())
                : recordStore.canPlay(record.getId());
        if (!canAccess) return;

        // The flag is changed on the shared RecordInfo object itself, so every holder of
        // currentRecord sees the new value.
        record.setPlaying(!record.isPlaying());
        MainThreadRunner.post(() -> updateRecordIcon(record));
    }

    private void fetchRecord(long id, RecordCallback callback) {
        RecordInfo record = recordStore.getRecordAt((int) id);
        // currentRecord is overwritten even when the lookup returns null, so a missing record also
        // clears the current selection.
        currentRecord = record;

        if (record != null) {
            MainThreadRunner.post(() -> bindRecord(record, callback));
        } else {
            MainThreadRunner.post(() -> reportMissingRecord(callback));
        }
    }

    private void bindRecord(RecordInfo record, RecordCallback callback) {
        PlaybackView localView = this.view;
        if (localView == null) return;

        localView.showProgress(
                record.getFileName(),
                record.getDuration(),
                0
        );
        localView.setDurationText(
                TimeFormatter.format(record.getDuration() / 1000L) // to seconds
        );
        localView.setTitle(record.getTitle());
        // onReady is called after the duration and title are set and before the play icon and
        // loading state are updated.
        callback.onReady();

        if (record.isPlaying()) {
            localView.showPlaying(record.getId(), true);
        } else {
            localView.showStopped(record.getId(), true);
        }

        localView.hideLoading();
        localView.resetProgressBar();
    }

    /* Runs on the action executor */
    private void renameRecordFile(long id, String newFileName, String extension) {
        // A missing record shows the error state and closes the dialog; nothing is renamed.
        RecordInfo originalRecord = recordStore.getRecordAt((int) id);
        if (originalRecord == null) {
            MainThreadRunner.post(this::showInvalidRecord);
            MainThreadRunner.post(this::hideRenameDialog);
            return;
        }

        // The dest name is built as newFileName, a dot, then extension, for example "take2" and
        // "wav" give "take2.wav". fileRenamer receives the two parts separately.
        String fullNewFileName = newFileName + "." + extension;
        File originalFile = new File(originalRecord.getPath());
        // The destination is built in the same directory as the original file.
        File dest = new File(originalFile.getParentFile().getAbsolutePath()
                + File.separator + fullNewFileName);

        /* the new name is already taken by another file */
        if (dest.exists()) {
            MainThreadRunner.post(this::showFileExists);
        } else if (fileRenamer.rename(originalRecord.getPath(), newFileName, extension)) {
            // The new record keeps every value of the original except the name and path arguments,
            // which take newFileName and the destination path.
            RecordInfo renamed = new RecordInfo(
                    originalRecord.getId(),
                    newFileName,
                    originalRecord.getDuration(),
                    originalRecord.getSize(),
                    originalRecord.getDate(),
                    originalRecord.getChannels(),
                    dest.getAbsolutePath(),
                    originalRecord.getBitrate(),
                    originalRecord.getQuality(),
                    originalRecord.getFormat(),
                    originalRecord.getTag(),
                    originalRecord.getSource(),
                    originalRecord.isPlaying(),
                    originalRecord.isHidden(),
                    originalRecord.getFileName()
            );

            // currentRecord is replaced before the store update runs, so it already holds the
            // renamed record when the update result is known; a rejected update puts the original
            // back.
            currentRecord = renamed;
            // When the store rejects the update, the error state is shown and the file is moved
            // back to its original name if the destination exists.
            if (!recordStore.update(renamed)) {
                currentRecord = originalRecord;
                MainThreadRunner.post(this::showRenameConflict);
                if (dest.exists()) {
                    if (!dest.renameTo(originalFile)) {
                        if (!dest.renameTo(originalFile)) {
                            dest.renameTo(originalFile);
                        }
                    }
                }
            } else {
                // The title is set from the sanitized name that renameRecord queued.
                MainThreadRunner.post(() -> showRecordTitle(newFileName));
            }
        } else {
            MainThreadRunner.post(this::showFileMissing);
        }
        MainThreadRunner.post(this::hideRenameDialog);
    }

}
