/*
 * Trims a name and replaces unwanted characters with underscores.
 */
package util;

public class NameUtils {
    /** A safe file name: characters other than letters, digits, space, '-' and '_' become '_'. */
    public static String sanitize(String name) {
        // Example: " a:b.c " becomes "a_b_c"; dots are replaced too.
        return name.trim().replaceAll("[^\\p{L}\\p{N} _-]", "_");
    }
}
