/*
 * Builds the record list, recording controller, playback preferences and audio player once in
 * onCreate, and hands them out through the static getComponent.
 */
package o3;

import android.app.Application;

import data.RecordRepository;
import player.AudioPlayer;
import storage.PlaybackPreferences;
import t3.RecordingController;

/** Holds the app's single instances, made once; getComponent() hands them out. */
public class BaseApplication extends Application {
    private static BaseApplication component;

    private RecordRepository recordingList;
    private RecordingController recordingController;
    private PlaybackPreferences playbackPreferences;
    private AudioPlayer audioPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        recordingList = new RecordRepository();
        // The list is built first because the controller is given it.
        recordingController = new RecordingController(this, recordingList);
        playbackPreferences = new PlaybackPreferences(this);
        audioPlayer = new AudioPlayer();
        // Assigned last, so getComponent returns null until onCreate has built every field.
        component = this;
    }

    public static BaseApplication getComponent() {
        return component;
    }

    public RecordingController getRecordingController() {
        return recordingController;
    }

    public RecordRepository getRecordingList() {
        return recordingList;
    }

    public PlaybackPreferences getPlaybackPreferences() {
        return playbackPreferences;
    }

    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }
}
