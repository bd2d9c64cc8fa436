/*
 * Reads and writes three values in the private "PlaybackPreferences" file, each setter saving with
 * apply.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one settings store: playback order, saved record id, and whether recording goes
 * through the recording service (off until the settings screen turns it on).
 */
public class PlaybackPreferences {
    private final SharedPreferences prefs;

    public PlaybackPreferences(Context context) {
        prefs = context.getSharedPreferences("PlaybackPreferences", Context.MODE_PRIVATE);
    }

    public int getPlaybackOrder() {
        // 0 is the order returned until one is saved.
        return prefs.getInt("playback_order", 0);
    }

    public void setPlaybackOrder(int order) {
        prefs.edit().putInt("playback_order", order).apply();
    }

    public long getSavedRecordId() {
        // -1 means no record id has been saved yet.
        return prefs.getLong("saved_record_id", -1L);
    }

    public void setSavedRecordId(long id) {
        prefs.edit().putLong("saved_record_id", id).apply();
    }

    public boolean isRecordingServiceEnabled() {
        return prefs.getBoolean("recording_service", false);
    }

    public void setRecordingServiceEnabled(boolean enabled) {
        prefs.edit().putBoolean("recording_service", enabled).apply();
    }
}
