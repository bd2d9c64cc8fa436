/*
 * Shows one switch bound to the PlaybackPreferences flag for recording through the service. The
 * switch starts from the stored value and writes back on every change, so there is no save step.
 * The listener is set after setChecked, so loading the value does not write it again.
 */
package com.ptdlib.audiorecorder.app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.studio.ptd.hangdrumvirtual.R;

import o3.BaseApplication;
import storage.PlaybackPreferences;

/** The recording settings: whether recording goes through the recording service. */
public class SettingsActivity extends Activity {
    public static Intent getStartIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        PlaybackPreferences preferences = BaseApplication.getComponent().getPlaybackPreferences();
        CompoundButton service = findViewById(R.id.recordingService);
        service.setChecked(preferences.isRecordingServiceEnabled());
        service.setOnCheckedChangeListener((button, on) -> preferences.setRecordingServiceEnabled(on));
    }
}
