/*
 * Tests the recordings screen against three WAV files, a, b and c, of 1, 3 and 2 seconds, opened
 * through the main screen's button. Results reach the list and the status text later, so most
 * checks poll with until(). Rows are maps keyed by name. Playing a row selects it, and the menu
 * items then act on that selected record. The last tests call RecordRepository, PlaybackPresenter,
 * ErrorMapper and TimeFormatter directly.
 */
package com.studio.ptd.hangdrumvirtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ptdlib.audiorecorder.app.records.RecordsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.playback.PlaybackPresenter;
import core.ViewStates;
import core.WorkQueue;
import data.RecordRepository;
import errors.ErrorMapper;
import errors.PlaybackError;
import o3.BaseApplication;
import player.AudioPlayer;
import storage.FileRenamer;
import util.TimeFormatter;

public class RecordsScreenTest extends AppTest {
    private RecordsActivity screen;

    /** a: 1 s, oldest; b: 3 s; c: 2 s, newest. */
    @Before
    public void openScreen() throws Exception {
        // Each file gets a 5000 ms length in the media player, so a played row stays playing while
        // the test inspects it.
        for (File file : Arrays.asList(wav("a", 1, 1000), wav("b", 3, 2000), wav("c", 2, 3000))) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        // The button only starts an intent, which Robolectric does not launch, so the screen is
        // built from the captured intent.
        click(start().findViewById(R.id.btnMyRecord));
        screen = Robolectric.buildActivity(RecordsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The list fills later, so setup waits for all three rows.
        until(() -> names().size() == 3);
    }

    private ListView list() {
        return screen.findViewById(R.id.list);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            names.add((String) ((Map<?, ?>) list().getItemAtPosition(i)).get("name"));
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void menu(int item) {
        assertTrue(shadowOf(screen).clickMenuItem(item));
    }

    private void playRow(int position) {
        // Clicking with a null view plays that row; the wait lets later steps see a playing,
        // selected record.
        list().performItemClick(null, position, 0);
        until(() -> player().isPlaying());
    }

    private AudioPlayer player() {
        return BaseApplication.getComponent().getAudioPlayer();
    }

    private void rename(String name) {
        menu(R.id.itemRename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void theListFollowsTheChosenOrder() {
        // The default order is newest first. The first order change gives oldest first; the second
        // gives longest first: b (3 s), c (2 s), a (1 s).
        assertEquals(Arrays.asList("c", "b", "a"), names());
        menu(R.id.itemOrder);
        until(() -> names().equals(Arrays.asList("a", "b", "c")));
        menu(R.id.itemOrder);
        until(() -> names().equals(Arrays.asList("b", "c", "a")));
        assertEquals("Longest first", text(R.id.order));
    }

    @Test
    public void playPauseAndResume() {
        playRow(1);
        assertEquals("b", text(R.id.title));
        // b is 3 s long, shown as 0:03.
        assertEquals("0:03", text(R.id.duration));
        assertEquals("Pause", text(R.id.play));
        click(screen.findViewById(R.id.play));
        assertTrue(player().isPaused());
        assertEquals("Play", text(R.id.play));
        click(screen.findViewById(R.id.play));
        assertTrue(player().isPlaying());
        assertEquals("Pause", text(R.id.play));
    }

    @Test
    public void renameRenamesFileAndRowAndRefusesEmptyOrTakenNames() {
        // Row 0 is c, the newest, so the rename turns c.wav into new.wav.
        playRow(0);
        rename("new");
        until(() -> names().contains("new"));
        assertTrue(new File(folder, "new.wav").exists());
        assertFalse(new File(folder, "c.wav").exists());

        // An empty name gives the generic error and a taken name its own message; neither touches
        // new.wav.
        rename("");
        until(() -> text(R.id.status).equals("Something went wrong"));
        rename("b");
        until(() -> text(R.id.status).equals("A file with this name already exists"));
        assertTrue(new File(folder, "new.wav").exists());
    }

    @Test
    public void deleteRemovesFileAndRow() {
        // Deleting the playing row also stops the player.
        playRow(0);
        menu(R.id.itemDelete);
        until(() -> text(R.id.status).equals("Record removed"));
        assertEquals(Arrays.asList("b", "a"), names());
        assertFalse(new File(folder, "c.wav").exists());
        assertFalse(player().isPlaying());
    }

    @Test
    public void deleteByIndexRemovesFileAndRecord() {
        BaseApplication app = BaseApplication.getComponent();
        // A presenter built apart from the screen, with its own work queues, still removes through
        // the shared repository. Index 0 there is a, the first record loaded, not the screen's
        // first row c.
        new PlaybackPresenter(app.getRecordingList(), new FileRenamer(), new WorkQueue(), new WorkQueue(),
                app.getAudioPlayer(), app.getRecordingController(), app.getPlaybackPreferences()).deleteRecordAt(0);
        until(() -> names().equals(Arrays.asList("c", "b")));
        assertFalse(new File(folder, "a.wav").exists());
    }

    @Test
    public void deleteAllEmptiesTheList() {
        menu(R.id.itemDeleteAll);
        until(() -> text(R.id.status).equals("All records deleted"));
        assertTrue(names().isEmpty());
        assertEquals(0, folder.listFiles().length);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void detailsShowTheRecord() {
        playRow(1);
        menu(R.id.itemDetails);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // 48044 bytes is a 44-byte header plus 48000 bytes for b's 3 seconds.
        for (String field : new String[]{"Name: b", "Duration: 0:03", "Size: 48044 bytes", "Format: wav",
                new File(folder, "b.wav").getAbsolutePath()}) {
            assertTrue(details, details.contains(field));
        }
    }

    @Test
    public void repeatSwitchesBetweenPlaylistAndFullList() {
        // Repeat mode lists the playlist oldest first; turning it off returns to newest first.
        menu(R.id.itemRepeat);
        until(() -> names().equals(Arrays.asList("a", "b", "c")));
        menu(R.id.itemRepeat);
        until(() -> names().equals(Arrays.asList("c", "b", "a")));
    }

    @Test
    public void aFileThatCannotPlayShowsTheError() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(folder, "a.wav").getAbsolutePath()),
                new java.io.IOException("unreadable"));
        // Row 2 is a in the default order, the file set to fail.
        list().performItemClick(null, 2, 0);
        until(() -> text(R.id.status).equals("Something went wrong"));
        assertFalse(player().isPlaying());
    }

    @Test
    public void idsStayIndexesAfterARemoval() {
        RecordRepository records = BaseApplication.getComponent().getRecordingList();
        // Ids are a = 0, b = 1 and c = 2. Removing b leaves a gap instead of shifting c down, so
        // an update for id 1 fails, and the next id stays 3 rather than being reused.
        records.remove(1);
        assertNull(records.getRecordAt(1));
        assertEquals("c", records.getRecordAt(2).getTitle());
        assertEquals(2, records.getRecordCount());
        assertFalse(records.update(new e4.Recording(1, new File(folder, "a.wav"), 0, 1, 8000, 0)));
        assertEquals(3, records.nextId());
    }

    @Test
    public void errorsMapToTheStateThatTellsThem() {
        assertEquals(ViewStates.FILE_EXISTS, ErrorMapper.map(new PlaybackError(PlaybackError.Kind.FILE_EXISTS, "", null)));
        assertEquals(ViewStates.ERROR, ErrorMapper.map(new PlaybackError(PlaybackError.Kind.PLAYBACK, "", null)));
    }

    @Test
    public void timesShowMinutesAndHours() {
        // 3725 s is 1 h 2 min 5 s; minutes get two digits only once hours are shown.
        assertEquals("1:05", TimeFormatter.format(65));
        assertEquals("1:02:05", TimeFormatter.format(3725));
    }
}
