/*
 * Callbacks AudioPlayer sends for each playback change, with positions in milliseconds.
 */
package player;

import errors.PlaybackError;

public interface PlaybackEventListener {
    void onPlaying();

    void onPaused();

    /** position in milliseconds */
    void onProgress(long position);

    void onFinished();

    void onError(PlaybackError error);

    void onSeek(long position);
}
