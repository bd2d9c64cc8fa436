/*
 * Holds one text string, set at construction and read with getText.
 */
package messages;

/** A short message for the recordings screen to show. */
public class PlaybackMessage {
    private final String text;

    public PlaybackMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
