/*
 * Declares a single call that reads a block at a given offset and may throw IOException.
 */
package app.notch;

import java.io.IOException;

public interface BlockReader {
    Object readBlock(long offset) throws IOException;
}
