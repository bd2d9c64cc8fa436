/*
 * Shows the recordings list and a small player, and implements PlaybackView for a
 * PlaybackPresenter built in onCreate from objects the application component provides. Taps, menu
 * items, scrolling and seek-bar drags go to the presenter, which calls back through the view
 * methods to fill rows, move the highlight and update the controls. The view is attached in
 * onStart, where the list is reloaded and the play state refreshed, and it is detached in onStop.
 * rows backs the adapter, so every change to it is followed by notifyDataSetChanged.
 */
package com.ptdlib.audiorecorder.app.records;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.studio.ptd.hangdrumvirtual.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.playback.PlaybackPresenter;
import app.playback.PlaybackView;
import app.playback.RecordCallback;
import core.RecordListMapper;
import core.WorkQueue;
import data.RecordInfo;
import data.RecordRepository;
import messages.PlaybackMessage;
import o3.BaseApplication;
import storage.FileRenamer;
import util.TimeFormatter;

/** The recordings screen: the list of recordings and a player for the current one. */
public class RecordsActivity extends Activity implements PlaybackView {
    /**
     * Backing list of the adapter. Each row holds id (a Long), name and info as RecordListMapper
     * builds them, in the order the pages arrived.
     */
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private PlaybackPresenter presenter;
    private SimpleAdapter adapter;
    private ListView list;
    private TextView title, duration, icon, order, status, empty;
    private View loading;
    private SeekBar seek;
    private Button play, stop;
    /**
     * The last rename or details dialog, kept so clearDialog can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * The order the presenter last set; the order menu item steps on from it.
     */
    private int currentOrder;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, RecordsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);
        BaseApplication app = BaseApplication.getComponent();
        // Each WorkQueue has its own single background thread, so the two queues never wait on
        // each other.
        presenter = new PlaybackPresenter(app.getRecordingList(), new FileRenamer(), new WorkQueue(),
                new WorkQueue(), app.getAudioPlayer(), app.getRecordingController(),
                app.getPlaybackPreferences());
        title = findViewById(R.id.title);
        duration = findViewById(R.id.duration);
        icon = findViewById(R.id.icon);
        order = findViewById(R.id.order);
        status = findViewById(R.id.status);
        empty = findViewById(R.id.empty);
        loading = findViewById(R.id.loading);
        seek = findViewById(R.id.seek);
        play = findViewById(R.id.play);
        stop = findViewById(R.id.stop);
        list = findViewById(R.id.list);
        // The row keys name and info fill the two text lines; the activated layout shows the
        // single checked row as the highlight.
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_activated_2,
                new String[]{"name", "info"}, new int[]{android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A tap loads the record by the id stored in the row, not by its list position.
        list.setOnItemClickListener((parent, view, position, id) ->
                playRecord((Long) rows.get(position).get("id")));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Asks for the next page only when scrolling stops with the last loaded row in
                // view. For example, with 20 rows and position 19 visible, the presenter loads
                // from offset 20.
                if (state == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == rows.size() - 1) {
                    presenter.loadPageAt(rows.size());
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        play.setOnClickListener(v -> presenter.togglePlayback());
        stop.setOnClickListener(v -> presenter.stopPlayback());
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Progress updates stay off for the whole drag and come back on just after seekTo.
                // seekTo gets the raw bar progress, in the units of the duration that showProgress
                // set as max.
                presenter.disableProgressUpdates();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.seekTo(seekBar.getProgress());
                presenter.enableProgressUpdates();
            }
        });
    }

    private void playRecord(long id) {
        // The presenter runs this callback once the record has loaded or has failed.
        presenter.playRecord(id, new RecordCallback() {
            @Override
            public void onReady() {
                // Stops any current playback first, so the toggle that follows starts from a
                // stopped state.
                presenter.stopPlayback();
                presenter.togglePlayback();
            }

            @Override
            public void onError(Exception e) {
                // A load error goes back to the presenter as a message holding the exception's
                // text.
                presenter.notifyEvent(new PlaybackMessage(e.getMessage()));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attach comes first, so the reload and the refresh that follow can call back into this
        // view.
        presenter.attachView(this);
        presenter.reloadRecords();
        presenter.onPlayStateChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.detachView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter only when the activity is finished; onStop only detaches the
        // view.
        presenter.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.records_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.itemOrder) {
            // Cycles through the orders: with ORDER_COUNT 3, order 2 wraps back to 0.
            presenter.setPlaybackOrder((currentOrder + 1) % RecordRepository.ORDER_COUNT);
        } else if (id == R.id.itemRepeat) {
            presenter.toggleRepeat();
        } else if (id == R.id.itemRename) {
            showRenameDialog();
        } else if (id == R.id.itemDelete) {
            presenter.deleteCurrent();
        } else if (id == R.id.itemDeleteAll) {
            // Delete all covers only the rows loaded so far, not records on pages not yet fetched.
            List<Long> ids = new ArrayList<>();
            for (Map<String, Object> row : rows) ids.add((Long) row.get("id"));
            presenter.deleteRecords(ids);
        } else if (id == R.id.itemDetails) {
            presenter.openRecordDetails();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Renames the current record, keeping its extension; the saved position is its id. */
    private void showRenameDialog() {
        // With no current path the dialog does not open.
        String path = presenter.getCurrentPath();
        if (path == null) return;
        EditText input = new EditText(this);
        input.setText(presenter.getCurrentTitle());
        // The extension is the text after the last dot of the current path (for example
        // /x/take.wav gives wav). It is passed apart from the new name that is typed in.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> presenter.renameRecord(
                        presenter.getSavedPosition(), input.getText().toString(),
                        path.substring(path.lastIndexOf('.') + 1)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Linear search of the loaded rows. It returns -1 when the id is not among them, and callers
     * then leave the list alone.
     */
    private int positionOf(long id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).get("id").equals(id)) return i;
        }
        return -1;
    }

    /**
     * Takes a string resource id; the label stays visible until showRecordPage hides it.
     */
    private void showEmpty(int text) {
        empty.setText(text);
        empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void startProgressUpdates() {
        seek.setEnabled(true);
    }

    @Override
    public void showPauseButton() {
        play.setText(R.string.pause);
    }

    @Override
    public void showPlayButton() {
        play.setText(R.string.play);
    }

    @Override
    public void updateProgress(long position, int percent) {
        // The bar's max is the duration from showProgress, so position is set as it is; percent is
        // not used.
        seek.setProgress((int) position);
    }

    @Override
    public void showFinishedState() {
        showPlayButton();
        resetProgressBar();
    }

    @Override
    public void setViewState(int state) {
        // State indexes the view_states array, so it must be within that array's bounds, as the
        // ViewStates values are.
        status.setText(getResources().getStringArray(R.array.view_states)[state]);
    }

    @Override
    public void setListState(int state) {
        setViewState(state);
    }

    @Override
    public void resetProgressBar() {
        seek.setProgress(0);
    }

    @Override
    public void setOrder(int order) {
        currentOrder = order;
        this.order.setText(getResources().getStringArray(R.array.orders)[order]);
    }

    @Override
    public void highlightRecord(long id) {
        markPlaying(id);
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /** Clears the highlighted row. */
    @Override
    public void clearRecords() {
        list.clearChoices();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearDialog() {
        // Only the last dialog is tracked; an earlier one stays open.
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public void showPlaying(long id, boolean current) {
        // Only the current record moves the highlight and changes the icon; calls for other ids
        // are ignored.
        if (current) {
            markPlaying(id);
            showPauseIcon();
        }
    }

    @Override
    public void showStopped(long id, boolean current) {
        if (current) {
            markPlaying(id);
            showPlayIcon();
        }
    }

    @Override
    public void showRecordPage(List<Map<String, Object>> page, int order) {
        // Replaces all rows with this page, while appendRecordPage adds to the end.
        rows.clear();
        appendRecordPage(page, order);
        empty.setVisibility(View.GONE);
    }

    @Override
    public void appendRecordPage(List<Map<String, Object>> page, int order) {
        // The order argument is not used; rows keep the order the presenter sent them in.
        rows.addAll(page);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showProgress(String name, long duration, long position) {
        title.setText(name);
        // Max is set before progress so that the position is not clamped to an older, smaller max.
        seek.setMax((int) duration);
        seek.setProgress((int) position);
    }

    @Override
    public void setDurationText(String text) {
        duration.setText(text);
    }

    @Override
    public void showPauseIcon() {
        icon.setText("\u23F8");
    }

    @Override
    public void showPlayIcon() {
        icon.setText("\u25B6");
    }

    @Override
    public void markPlaying(long id) {
        // Checking a row in single-choice mode unchecks the row checked before it.
        int position = positionOf(id);
        if (position >= 0) list.setItemChecked(position, true);
    }

    @Override
    public void showEmptyPlaylist() {
        showEmpty(R.string.empty_playlist);
    }

    @Override
    public void showEmptyRecordList() {
        showEmpty(R.string.empty_list);
    }

    /** Told of each change of the record list, from any thread: updates the rows shown. */
    @Override
    public void setRecords(List<RecordInfo> records) {
        runOnUiThread(() -> {
            // Fresh rows are keyed by id, so each shown row finds its new version in one lookup.
            Map<Object, Map<String, Object>> fresh = new HashMap<>();
            for (Map<String, Object> row : RecordListMapper.map(records)) fresh.put(row.get("id"), row);
            // Walks backward so that removing row i does not shift the rows still to be visited.
            // Rows whose record is gone are dropped and the rest are replaced in place. New
            // records are not added here; they arrive only through pages.
            for (int i = rows.size() - 1; i >= 0; i--) {
                Map<String, Object> row = fresh.get(rows.get(i).get("id"));
                if (row == null) rows.remove(i); else rows.set(i, row);
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void enableControls() {
        play.setEnabled(true);
        stop.setEnabled(true);
        seek.setEnabled(true);
    }

    @Override
    public void disableControls() {
        play.setEnabled(false);
        stop.setEnabled(false);
        seek.setEnabled(false);
    }

    @Override
    public void removeRecordItem(long id) {
        int position = positionOf(id);
        if (position >= 0) rows.remove(position);
        adapter.notifyDataSetChanged();
        // This also runs when the id was not found, so the empty text shows whenever no rows are
        // loaded.
        if (rows.isEmpty()) showEmptyPlaylist();
    }

    @Override
    public void clearCurrentRecord() {
        title.setText("");
        duration.setText("");
        resetProgressBar();
    }

    @Override
    public void hideDeleteProgress() {
        hideLoading();
    }

    @Override
    public void openDetails(RecordInfo record) {
        if (record == null) return;
        // Duration goes from milliseconds to seconds for TimeFormatter, and the date is shown as
        // Date's default text.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.details)
                .setMessage(getString(R.string.details_text, record.getTitle(),
                        TimeFormatter.format(record.getDuration() / 1000L), record.getSize(),
                        new Date(record.getDate()).toString(), record.getFormat(), record.getPath()))
                .show();
    }

    @Override
    public void showMessage(PlaybackMessage message) {
        Toast.makeText(this, message.getText(), Toast.LENGTH_SHORT).show();
    }
}
