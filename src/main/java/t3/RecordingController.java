/*
 * Records the microphone on a background thread into a timestamped WAV file; on stop it reads the
 * header back into a Recording for the record list. stopRecording clears the shared volatile flag
 * and waits for the thread to finish the header before releasing the mic. RecordingListeners get
 * status and list events, RecordListeners the PlaybackNotifier events.
 */
package t3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.ptdlib.audiorecorder.app.RecordingService;
import com.studio.ptd.hangdrumvirtual.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import data.RecordRepository;
import e4.Recording;
import errors.PlaybackError;
import r3.RecordingState;
import recording.PlaybackNotifier;
import recording.RecordListener;

/**
 * Records the microphone as 16-bit mono PCM into WAV files in the folder MainActivity.folderName,
 * and adds each finished recording to the record list.
 */
public class RecordingController implements PlaybackNotifier {
    /**
     * At 16-bit mono this is 88200 bytes per second, the byte rate in every header.
     */
    private static final int SAMPLE_RATE = 44100;

    /**
     * Copy-on-write lists let listeners come and go during an event; they take duplicates, which
     * then hear each event twice.
     */
    private final List<RecordingListener> listeners = new CopyOnWriteArrayList<>();
    private final List<RecordListener> recordListeners = new CopyOnWriteArrayList<>();
    private final RecordRepository records;
    private final File folder;
    /**
     * Read by the writer thread's loop and cleared by stopRecording.
     */
    private volatile boolean recording;
    private AudioRecord audioRecord;
    private Thread writer;
    private File file;
    private Context boundContext;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public RecordingController(Context context, RecordRepository records) {
        this.records = records;
        // Below API 29 the folder sits under the shared external storage root; from 29 on, under
        // the app's own external files directory.
        File base = needsStoragePermission()
                ? Environment.getExternalStorageDirectory() : context.getExternalFilesDir(null);
        folder = new File(base, MainActivity.folderName);
    }

    /** Shared storage, which needs the storage permission, holds the folder below API 29. */
    public boolean needsStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public void addListener(RecordingListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addListener(RecordListener listener) {
        recordListeners.add(listener);
    }

    @Override
    public void removeListener(RecordListener listener) {
        recordListeners.remove(listener);
    }

    @Override
    public boolean isBusy() {
        return recording;
    }

    public void startRecording(Context context) {
        // A second start while recording is ignored.
        if (recording) return;
        folder.mkdirs();
        // Names carry the time to the second, so a second start in the same second finds the file
        // and fails with FILE_EXISTS.
        File out = new File(folder, MainActivity.filePrefix + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav");
        if (out.exists()) {
            fail(new PlaybackError(PlaybackError.Kind.FILE_EXISTS, "File exists: " + out.getName(), null));
            return;
        }
        // Sent before the microphone opens, so on failure listeners get it followed by onError and
        // no status change.
        for (RecordingListener l : listeners) l.onStartRecording();
        int size = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            fail(new PlaybackError(PlaybackError.Kind.RECORDING, "Can't record: " + e.getMessage(), e));
            return;
        }
        recording = true;
        file = out;
        // The thread keeps its own reference to this AudioRecord rather than reading the field.
        AudioRecord source = audioRecord;
        writer = new Thread(() -> write(source, out, size), "RecordingController");
        writer.start();
        for (RecordingListener l : listeners) {
            l.onStartRecordingSuccess(out.getAbsolutePath());
            l.onChangedStatus(RecordingState.RECORDING);
        }
        for (RecordListener l : recordListeners) l.onStarted();
    }

    /** Both callers keep the take: false from the record button, true when the app exits. */
    public void stopRecording(boolean exiting) {
        if (!recording) return;
        // Clearing the flag ends the writer's loop, which then rewrites the header with the real
        // length.
        recording = false;
        try {
            // Joining first means the header is complete before read, and the thread has stopped
            // reading the AudioRecord before it is released.
            writer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        // read returns null for a file without a full header or with a byte rate of 0 or less;
        // RecordListeners then get a null record.
        Recording record = read(records.nextId(), file);
        if (record != null) records.add(record);
        for (RecordingListener l : listeners) {
            l.onActionStop();
            l.onChangedStatus(RecordingState.IDLE);
            if (record != null) l.onRecordingAdded(record);
        }
        for (RecordListener l : recordListeners) {
            l.onStopped();
            l.onPlaybackFinished(file, record);
        }
    }

    public void refreshState() {
        for (RecordingListener l : listeners) {
            l.onChangedStatus(recording ? RecordingState.RECORDING : RecordingState.IDLE);
        }
    }

    /** Adds the folder's WAV files that the list doesn't hold yet, oldest first. */
    public void loadRecordings(RecordRepository list) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".wav"));
        if (files == null) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            // Skips paths already listed and the file being written, whose header still says 0;
            // ids come from list.nextId() in modification order, and unreadable files are left
            // out.
            if (list.contains(f.getAbsolutePath()) || (recording && f.equals(file))) continue;
            Recording record = read(list.nextId(), f);
            if (record != null) list.add(record);
        }
    }

    public void connect(Context context) {
        folder.mkdirs();
    }

    /** Tells the listeners when a recording is running. */
    public void resume() {
        if (recording) {
            for (RecordingListener l : listeners) l.onResumeRecord();
        }
    }

    public void bindRecordingService(Context context) {
        // Flags 0 without BIND_AUTO_CREATE bind only to a running service and do not create it;
        // the held context stops a second bind and is what unbind uses.
        if (boundContext == null
                && context.bindService(new Intent(context, RecordingService.class), connection, 0)) {
            boundContext = context;
        }
    }

    public void unbind() {
        if (boundContext != null) {
            boundContext.unbindService(connection);
            boundContext = null;
        }
    }

    private void fail(PlaybackError error) {
        // RecordingListeners get only the message text, RecordListeners the whole error.
        for (RecordingListener l : listeners) l.onError(error.getMessage());
        for (RecordListener l : recordListeners) l.onError(error);
    }

    private void write(AudioRecord source, File out, int size) {
        try (RandomAccessFile raf = new RandomAccessFile(out, "rw")) {
            // A header with data length 0 goes first so samples start at byte 44.
            raf.write(header(0));
            byte[] buffer = new byte[size];
            while (recording) {
                int n = source.read(buffer, 0, size);
                if (n > 0) raf.write(buffer, 0, n);
            }
            raf.seek(0);
            // Data length is the file size less 44; one second, 88200 bytes, gives a RIFF size of
            // 88236.
            raf.write(header(raf.length() - 44));
        } catch (IOException e) {
            Log.e("RecordingController", "Can't write " + out, e);
        }
    }

    /**
     * The 44-byte little-endian RIFF/WAVE header: PCM format 1, one channel, 44100 Hz, byte rate
     * 88200, block align 2, 16 bits, then the data length.
     */
    private static byte[] header(long length) {
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt((int) (36 + length)).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                .putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt((int) length).array();
    }

    /** The recording a WAV file holds, with its duration from the header; null if it has none. */
    private static Recording read(long id, File f) {
        byte[] h = new byte[44];
        try (FileInputStream in = new FileInputStream(f)) {
            if (in.read(h) < 44) return null;
        } catch (IOException e) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 28 holds the byte rate; a value of 0 or less would break the division below, so
        // such a file yields null.
        int byteRate = b.getInt(28);
        if (byteRate <= 0) return null;
        // Duration is the unsigned data length at offset 40 times 1000 over the byte rate: 88200
        // bytes at 88200 per second give 1000 ms. Offsets 22 and 24 hold channels and sample rate,
        // and byte rate × 8 is bits per second.
        return new Recording(id, f, (b.getInt(40) & 0xFFFFFFFFL) * 1000L / byteRate,
                b.getShort(22), b.getInt(24), byteRate * 8);
    }
}
