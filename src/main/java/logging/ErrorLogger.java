/*
 * Logs a PlaybackError's kind, message and stack trace under the tag "Playback".
 */
package logging;

import android.util.Log;

import errors.PlaybackError;

public class ErrorLogger {
    public static void log(PlaybackError error) {
        Log.e("Playback", error.getKind() + ": " + error.getMessage(), error);
    }
}
