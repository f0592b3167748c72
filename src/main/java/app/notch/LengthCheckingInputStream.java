/*
 * Wraps a stream, counts the bytes read and throws IOException if the source ends before the
 * expected content length is reached.
 */
package app.notch;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LengthCheckingInputStream extends FilterInputStream{
    public final long expectedLength;
    public int bytesRead;

    @Override
    public final synchronized int read() throws IOException{
        int baka = super.read();
        // A byte read counts as 1 and end of stream as -1.
        onBytesRead(baka >= 0 ? 1 : -1);
        return baka;
    }

    @Override
    public final int read(byte[] buffer) throws IOException{
        // Delegates to the ranged read so each byte is counted once.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public final synchronized int read(byte[] buffer, int offset, int chunkLength) throws IOException{
        int baka = super.read(buffer, offset, chunkLength);
        onBytesRead(baka);
        return baka;
    }

    public LengthCheckingInputStream(InputStream source, long contentLength){
        super(source);
        expectedLength = contentLength;
    }

    /**
     * Example: expected 100 and 60 counted, then end of stream throws "expected: 100, but read:
     * 60". A zero-length read adds nothing.
     */
    public final void onBytesRead(int result) throws IOException{
        if (result >= 0) {
            bytesRead += result;
        } else if (expectedLength - (long)bytesRead > 0)
            throw new IOException("Failed to read all expected data, expected: " +
                    expectedLength +
                    ", but read: " + bytesRead);
    }

    @Override
    public final synchronized int available() throws IOException{
        // Reports the larger of the bytes still expected and the wrapped stream's estimate;
        // expected 100, read 60, inner 10 gives 40.
        return (int)Math.max(expectedLength - bytesRead, in.available());
    }
}
