/*
 * Sends RecordingService its start and stop actions through intents built on the application
 * context, and keeps in startedRecording whether the foreground start went through; subclasses
 * supply resetRecordingUi.
 */
package h4;

import android.app.Activity;
import android.content.Intent;

import com.ptdlib.audiorecorder.app.RecordingService;

/** Records through RecordingService: START to begin, STOP to end. */
public abstract class BaseActivity extends Activity {
    /** Turns false when the service could not be started. */
    protected boolean startedRecording;

    protected void beginRecording() {
        Intent intent = new Intent(getApplicationContext(), RecordingService.class)
                .setAction(RecordingService.ACTION_START_RECORDING_SERVICE);
        // A RuntimeException thrown by the start is caught here and leaves the flag false.
        try {
            // startForegroundService returns null when no matching service is found, so the flag
            // becomes true only when the system accepted the start.
            startedRecording = startForegroundService(intent) != null;
        } catch (RuntimeException e) {
            startedRecording = false;
        }
    }

    protected void endRecording() {
        // Stopping goes through startService with the stop action, so the service gets it as one
        // more command.
        startService(new Intent(getApplicationContext(), RecordingService.class)
                .setAction(RecordingService.ACTION_STOP_RECORDING_SERVICE));
    }

    public abstract void resetRecordingUi();
}
