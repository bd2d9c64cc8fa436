/*
 * Opens SettingsActivity from the main screen's record-settings button, turns on the
 * recording-service switch and checks the stored preference. A fresh MainActivity then answers a
 * record tap by sending RecordingService a start intent instead of recording itself, so the
 * controller stays idle, since that service is never run here.
 */
package com.studio.ptd.hangdrumvirtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ptdlib.audiorecorder.app.RecordingService;
import com.ptdlib.audiorecorder.app.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import o3.BaseApplication;

public class SettingsTest extends AppTest {
    @Test
    public void theServiceSettingIsStoredAndUsedForRecording() {
        click(start().recordSettingButton);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        click(settings.findViewById(R.id.recordingService));
        assertTrue(BaseApplication.getComponent().getPlaybackPreferences().isRecordingServiceEnabled());

        grant();
        MainActivity activity = start();
        click(activity.recordButton);
        nextService(RecordingService.ACTION_START_RECORDING_SERVICE);
        assertFalse(BaseApplication.getComponent().getRecordingController().isBusy());
    }
}
