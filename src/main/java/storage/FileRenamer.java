/*
 * Renames a file within its own folder and returns the result of File.renameTo, false on failure.
 */
package storage;

import java.io.File;

public class FileRenamer {
    /** Renames the file at path to newName.extension in the same folder. */
    public boolean rename(String path, String newName, String extension) {
        File file = new File(path);
        // Example: "/a/b.wav", "c", "wav" becomes "/a/c.wav".
        return file.renameTo(new File(file.getParentFile(), newName + "." + extension));
    }
}
