/*
 * Base for Robolectric tests that launch MainActivity and stand in for the device: it grants
 * permissions, feeds the shadow microphone, writes WAV files, reads started services, sends
 * touches and clicks, and polls the main looper while background threads run. After each test the
 * microphone source is cleared and the pro product is marked not owned, so no test inherits
 * another's state.
 */
package com.studio.ptd.hangdrumvirtual;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import billing.BillingClient;

/** Starts the app as Robolectric does, and the host's parts the tests play: mic, files, waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder RecordingController uses on API 29 and up, where it builds on
     * getExternalFilesDir(null).
     */
    protected final File folder = new File(app.getExternalFilesDir(null), MainActivity.folderName);

    @After
    public void resetHost() {
        ShadowAudioRecord.clearSource();
        BillingClient.setOwnedForTest("hang_drum_virtual_pro", false);
    }

    protected MainActivity start() {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The next service started with this action. */
    protected Intent nextService(String action) {
        Intent intent;
        // Skips services started with other actions; if none matches, the queue runs out and
        // getAction on the null intent throws, failing the test.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    /** The microphone hands out these samples once, then nothing. */
    protected void feed(byte[] samples) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            boolean given;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // After the one hand-out each read sleeps 5 ms and returns 0 bytes, so the
                // recording thread keeps looping without writing more.
                if (given) {
                    pause(5);
                    return 0;
                }
                given = true;
                // The whole array is copied at offset, so samples must fit in the size the caller
                // reads.
                System.arraycopy(samples, 0, buffer, offset, samples.length);
                return samples.length;
            }
        });
    }

    protected static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds, letting background work go on meanwhile. */
    protected static void until(BooleanSupplier done) {
        // At most 500 rounds of 10 ms, about 5 s plus looper work, before the final assertion
        // fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            pause(10);
        }
        assertTrue(done.getAsBoolean());
    }

    protected static void click(View view) {
        view.performClick();
        // Idling runs whatever the click posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    /** A touch with one pointer per x, y pair. */
    protected static void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are 0, and both
        // precisions 1.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A WAV file in the recordings folder: 8 kHz mono 16-bit silence of the given length. */
    protected File wav(String name, int seconds, long modified) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name + ".wav");
        // 8000 samples per second at 2 bytes give 16000 bytes per second; 3 seconds give 48000
        // data bytes, which RecordingController.read turns into 3000 ms.
        int length = seconds * 16000;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes())
                    .putInt(36 + length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                    .putShort((short) 16).put("data".getBytes()).putInt(length).array());
            out.write(new byte[length]);
        }
        // The modification time decides where the file falls in loadRecordings, which sorts oldest
        // first.
        file.setLastModified(modified);
        return file;
    }
}
