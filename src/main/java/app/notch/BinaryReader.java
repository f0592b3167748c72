/*
 * Contract for sequential binary input: unsigned 8- and 16-bit reads, byte skipping and bulk reads
 * into arrays.
 */
package app.notch;

import java.io.IOException;

public interface BinaryReader {

    public abstract short readUInt8() throws IOException;

    public abstract int readUInt16() throws IOException;

    public abstract long skip(long count) throws IOException;

    public abstract int read(byte[] data, int length) throws IOException;

}
