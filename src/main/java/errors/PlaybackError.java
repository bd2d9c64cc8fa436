/*
 * An exception that carries a kind, which ErrorMapper uses to choose the screen state.
 */
package errors;

public class PlaybackError extends Exception {
    public enum Kind { PLAYBACK, RECORDING, FILE_EXISTS }

    private final Kind kind;

    public PlaybackError(Kind kind, String message, Throwable cause) {
        super(message, cause);
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }
}
