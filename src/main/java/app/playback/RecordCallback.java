/*
 * Lets the caller of playRecord act once the record has loaded or has failed.
 */
package app.playback;

/** Told when a record chosen for playback is ready, or could not be loaded. */
public interface RecordCallback {
    void onReady();

    void onError(Exception e);
}
