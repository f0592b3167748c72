package app.notch;

import java.io.File;

/**
 * Writes value to file and returns true when the write succeeded.
 */
public interface FileEncoder {
    boolean encode(Object value, File file, LoadOptions options);
}
