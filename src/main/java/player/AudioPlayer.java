/*
 * Wraps one MediaPlayer at a time: play replaces whatever is loaded, pause and resume flip a flag
 * beside it, and stop releases it. Each change is reported to the listeners, and while playing a
 * Runnable on the main looper reports the position every 200 ms. A null player means nothing is
 * loaded, and the paused flag only counts while a player is set.
 */
package player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import errors.PlaybackError;

/** Plays one file at a time with MediaPlayer and tells its listeners; positions in milliseconds. */
public class AudioPlayer {
    private final List<PlaybackEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean paused;

    /**
     * Reschedules itself only while isPlaying holds, so a pause ends the loop at its next run.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                long position = mediaPlayer.getCurrentPosition();
                for (PlaybackEventListener l : listeners) l.onProgress(position);
                handler.postDelayed(this, 200);
            }
        }
    };

    public void addListener(PlaybackEventListener listener) {
        // A listener already registered is ignored, so none hears an event twice.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(PlaybackEventListener listener) {
        listeners.remove(listener);
    }

    public void play(String path) {
        // Stopping first releases any earlier player and sends onFinished for it before the new
        // file loads.
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare blocks until the file is ready; on any failure the new player is released,
            // one PLAYBACK error goes out and nothing stays loaded.
            player.prepare();
        } catch (Exception e) {
            player.release();
            PlaybackError error = new PlaybackError(PlaybackError.Kind.PLAYBACK, "Can't play " + path, e);
            for (PlaybackEventListener l : listeners) l.onError(error);
            return;
        }
        // At the end of the file, stop releases the player and reports onFinished.
        player.setOnCompletionListener(mp -> stop());
        // Stored before start and the tick, so isPlaying is already true on the tick's first run.
        mediaPlayer = player;
        player.start();
        for (PlaybackEventListener l : listeners) l.onPlaying();
        handler.post(tick);
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            for (PlaybackEventListener l : listeners) l.onPaused();
        }
    }

    public void resume() {
        if (isPaused()) {
            mediaPlayer.start();
            paused = false;
            for (PlaybackEventListener l : listeners) l.onPlaying();
            handler.post(tick);
        }
    }

    /** Ends playback, if any, and tells the listeners it finished. */
    public void stop() {
        if (mediaPlayer != null) {
            // The tick is removed before release, so it never reads the position of a released
            // player.
            handler.removeCallbacks(tick);
            mediaPlayer.release();
            mediaPlayer = null;
            paused = false;
            for (PlaybackEventListener l : listeners) l.onFinished();
        }
    }

    public void seekTo(long position) {
        if (mediaPlayer != null) {
            // MediaPlayer takes an int, so the position is cast; listeners get the position as it
            // was passed.
            mediaPlayer.seekTo((int) position);
            for (PlaybackEventListener l : listeners) l.onSeek(position);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && !paused;
    }

    public boolean isPaused() {
        return mediaPlayer != null && paused;
    }

    public long getPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }
}
