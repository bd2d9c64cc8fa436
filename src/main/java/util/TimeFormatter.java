/*
 * Formats a count of seconds as a clock string.
 */
package util;

import java.util.Locale;

public class TimeFormatter {
    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String format(long seconds) {
        // Example: 3725 gives h 1, m 2, s 5, so "1:02:05"; 65 gives "1:05".
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }
}
