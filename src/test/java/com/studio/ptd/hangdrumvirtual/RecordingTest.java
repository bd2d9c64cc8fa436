/*
 * Records through MainActivity from fed sample bytes and checks the resulting WAV take byte for
 * byte. It covers recording directly in the activity, recording through RecordingService, the
 * microphone permission request, playback of the last take, listing files at start-up and exiting
 * while recording. The helpers share one flow: grant and feed before start(), tap record, wait in
 * recorded() until the whole take is on disk, tap again to stop, then run assertTake. The record
 * button toggles, so every test that starts a take also stops it.
 */
package com.studio.ptd.hangdrumvirtual;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.ptdlib.audiorecorder.app.RecordingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import data.RecordInfo;
import o3.BaseApplication;
import t3.RecordingController;

public class RecordingTest extends AppTest {
    /**
     * 8820 bytes at 44100 samples per second and two bytes per sample is 0.1 s, the duration of
     * 100 that assertTake expects.
     */
    private final byte[] samples = new byte[8820];

    {
        // Fills a pattern that wraps past 255, so shifted or dropped bytes fail the array
        // comparison; i = 37 gives 259, stored as 3.
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) (i * 7);
    }

    private RecordingController controller() {
        return BaseApplication.getComponent().getRecordingController();
    }

    private List<RecordInfo> records() {
        return BaseApplication.getComponent().getRecordingList().getAllRecords();
    }

    private File take() {
        // Null unless the folder holds exactly one file, so a second file keeps recorded() waiting
        // and makes assertTake fail.
        File[] files = folder.listFiles();
        return files != null && files.length == 1 ? files[0] : null;
    }

    /** Waits until the samples are written to the take. */
    private void recorded() {
        // 44 is the WAV header length; the wait ends only once the header and every sample are
        // written.
        until(() -> take() != null && take().length() >= 44 + samples.length);
    }

    /** The take holds the samples behind a valid header, and the record list has it. */
    private void assertTake() throws Exception {
        byte[] bytes = Files.readAllBytes(take().toPath());
        // WAV fields are little-endian. Offset 4 holds the RIFF size, which leaves out the first 8
        // bytes; offset 24 holds the sample rate and offset 40 the data size; samples start at
        // byte 44.
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4));
        assertEquals(bytes.length - 8, header.getInt(4));
        assertEquals(44100, header.getInt(24));
        assertEquals(samples.length, header.getInt(40));
        assertArrayEquals(samples, Arrays.copyOfRange(bytes, 44, bytes.length));
        assertEquals(1, records().size());
        assertEquals(100, records().get(0).getDuration());
        assertEquals(take().getAbsolutePath(), records().get(0).getPath());
    }

    /**
     * Leaves the recording running; callers stop it with a second tap on the record button.
     */
    private MainActivity recordDirectly() {
        grant();
        feed(samples);
        MainActivity activity = start();
        click(activity.recordButton);
        recorded();
        return activity;
    }

    @Test
    public void recordsDirectly() throws Exception {
        MainActivity activity = recordDirectly();
        nextService(RecordingService.ACTION_START_RECORDING_SERVICE);
        click(activity.recordButton);
        assertTake();
        nextService(RecordingService.ACTION_STOP_RECORDING_SERVICE);
        assertTrue(activity.playButton.isEnabled());
        assertEquals(take().getAbsolutePath(), activity.playbackPath);
    }

    @Test
    public void recordsThroughTheService() throws Exception {
        grant();
        feed(samples);
        // With the service setting on, a tap marks the activity recording, but the controller
        // stays idle until the service runs the start intent, which the test delivers by hand with
        // start id 1.
        BaseApplication.getComponent().getPlaybackPreferences().setRecordingServiceEnabled(true);
        MainActivity activity = start();
        click(activity.recordButton);
        assertTrue(activity.recording);
        assertFalse(controller().isBusy());
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class,
                nextService(RecordingService.ACTION_START_RECORDING_SERVICE)).create().startCommand(0, 1);
        assertTrue(controller().isBusy());
        recorded();

        click(activity.recordButton);
        // The stop intent goes to the same service instance with start id 2; it ends the take, and
        // the service then stops itself.
        service.withIntent(nextService(RecordingService.ACTION_STOP_RECORDING_SERVICE)).startCommand(0, 2);
        assertFalse(controller().isBusy());
        assertTake();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(activity.playButton.isEnabled());
    }

    @Test
    public void aDeniedMicrophoneIsAskedForAndTheGrantStartsRecording() {
        // Only notifications are granted, so RECORD_AUDIO is missing: the tap asks for it with
        // request code 303 and records nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        feed(samples);
        MainActivity activity = start();
        click(activity.recordButton);
        assertEquals(303, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(controller().isBusy());
        assertNull(take());

        grant();
        // Robolectric does not answer permission requests, so the result is delivered by hand,
        // after grant() lets the later permission check pass.
        activity.onRequestPermissionsResult(303, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(controller().isBusy());
        recorded();
        // Stops the take so recording does not outlive the test.
        click(activity.recordButton);
    }

    @Test
    public void playsBackTheLastTake() {
        MainActivity activity = recordDirectly();
        click(activity.recordButton);
        // MediaInfo(500, 0) gives the take a 500 ms length with no preparation delay; idling one
        // second later passes its end, so completion restores the play icon.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.playbackPath),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        click(activity.playButton);
        assertTrue(activity.playing);
        assertFalse(activity.recordButton.isEnabled());
        // While playing, recording is disabled and the button shows the stop drawable.
        assertEquals(R.drawable.stop, shadowOf(activity.playButton.getBackground()).getCreatedFromResId());

        click(activity.playButton);
        assertFalse(activity.playing);
        assertTrue(activity.recordButton.isEnabled());

        click(activity.playButton);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.playing);
        assertTrue(activity.recordButton.isEnabled());
        assertEquals(R.drawable.play, shadowOf(activity.playButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aTakeThatCannotPlayLeavesRecordingOn() {
        MainActivity activity = recordDirectly();
        click(activity.recordButton);
        // Setting the data source for this path throws, so the player is dropped and the screen
        // returns to its idle state.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity.playbackPath), new IOException("unreadable"));
        click(activity.playButton);
        assertNull(activity.mediaPlayer);
        assertTrue(activity.recordButton.isEnabled());
        assertEquals(R.drawable.play, shadowOf(activity.playButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void startUpListsTheFolderRecordings() throws Exception {
        // The second argument is the length in seconds, read back in milliseconds: 2 gives 2000.
        wav("one", 2, 1000);
        wav("two", 3, 2000);
        start();
        assertEquals(2, records().size());
        assertEquals("one", records().get(0).getTitle());
        assertEquals(2000, records().get(0).getDuration());
        assertEquals(3000, records().get(1).getDuration());
    }

    @Test
    public void exitWhileRecordingKeepsTheTake() throws Exception {
        MainActivity activity = recordDirectly();
        // Back while recording asks for confirmation; the positive button stops the take, saves it
        // and finishes the activity.
        activity.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(controller().isBusy());
        assertTake();
        assertTrue(activity.isFinishing());
    }
}
