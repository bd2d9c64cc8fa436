/*
 * Builds a record from a WAV file. The title is the file name without a trailing .wav (take1.wav
 * gives take1), and size and date are read from the file when the record is built.
 */
package e4;

import java.io.File;

import data.RecordInfo;

/** A WAV file the recorder made, as a record of the record list. */
public class Recording extends RecordInfo {
    public Recording(long id, File file, long duration, int channels, int sampleRate, int bitrate) {
        super(id, file.getName().replaceFirst("\\.wav$", ""), duration, file.length(),
                file.lastModified(), channels, file.getAbsolutePath(), bitrate, sampleRate, "wav",
                "", "mic", false, false, file.getName());
    }
}
