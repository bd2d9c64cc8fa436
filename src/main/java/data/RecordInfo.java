/*
 * Holds one recording's metadata for the list, the player and the details dialog. Every field is
 * fixed at construction except the playing flag, which is volatile so that a change made on one
 * thread is seen on others. To change a record in RecordRepository, build a new RecordInfo with
 * the same id.
 */
package data;

/** One recording: its id is its index in the RecordRepository; duration in milliseconds. */
public class RecordInfo {
    /**
     * Index of the record in RecordRepository; update and remove find it by this value.
     */
    private final long id;
    private final String title;
    /**
     * Milliseconds; the list and the details dialog divide it by 1000.
     */
    private final long duration;
    /**
     * Bytes, as file.length() gives for a Recording.
     */
    private final long size;
    /**
     * Epoch milliseconds, turned into a Date for display and used for newest-first order.
     */
    private final long date;
    private final int channels;
    private final String path;
    private final int bitrate;
    private final int quality;
    private final String format;
    private final String tag;
    private final String source;
    private volatile boolean playing;
    private final boolean hidden;
    private final String fileName;

    /**
     * Many arguments share a type, so they must be passed in this exact order; Recording passes
     * its sample rate as quality.
     */
    public RecordInfo(long id, String title, long duration, long size, long date, int channels,
                      String path, int bitrate, int quality, String format, String tag,
                      String source, boolean playing, boolean hidden, String fileName) {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.size = size;
        this.date = date;
        this.channels = channels;
        this.path = path;
        this.bitrate = bitrate;
        this.quality = quality;
        this.format = format;
        this.tag = tag;
        this.source = source;
        this.playing = playing;
        this.hidden = hidden;
        this.fileName = fileName;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public long getDate() {
        return date;
    }

    public int getChannels() {
        return channels;
    }

    public String getPath() {
        return path;
    }

    public int getBitrate() {
        return bitrate;
    }

    /** The sample rate in Hz. */
    public int getQuality() {
        return quality;
    }

    public String getFormat() {
        return format;
    }

    public String getTag() {
        return tag;
    }

    public String getSource() {
        return source;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getFileName() {
        return fileName;
    }
}
