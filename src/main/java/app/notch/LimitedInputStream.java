/*
 * Input stream wrapper that, after mark, lets at most readLimit more bytes be read or skipped
 * before reporting end of stream, and lifts that cap on reset. Each read or skip lowers the
 * remaining count through consume.
 */
package app.notch;

import java.io.FilterInputStream;
import java.io.IOException;

public final class LimitedInputStream extends FilterInputStream {
    public LimitedInputStream(StreamSource stream) {
        super(stream);
    }

    /**
     * Bytes still allowed since the last mark, or Integer.MIN_VALUE when no cap is set.
     */
    public int limit = Integer.MIN_VALUE;

    public final long clampToLimit(long offset) {
        // Zero remaining acts as end of stream: read returns -1 and skip returns 0. Example: after
        // mark(4), a 10-byte read is clamped to 4, and once those 4 bytes are read, limit reaches
        // 0.
        if (limit == 0) {
            return -1;
        } else if (limit == Integer.MIN_VALUE) {
            return offset;
        } else return offset > limit ? limit : offset;
    }

    public final void consume(long read) {
        // A -1 end-of-stream result is ignored, so it cannot raise the remaining count by one.
        if (limit != Integer.MIN_VALUE && read != -1) {
            limit -= read;
        }
    }

    @Override
    public final int available() throws IOException {
        if (limit == Integer.MIN_VALUE) {
            return super.available();
        } else {
            // Under a cap, available never reports more than the bytes still allowed.
            return Math.min(limit, super.available());
        }
    }

    @Override
    public final synchronized void mark(int readLimit) {
        super.mark(readLimit);
        limit = readLimit;
    }

    @Override
    public final synchronized void reset() throws IOException {
        super.reset();
        limit = Integer.MIN_VALUE;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        long limitedLength = clampToLimit(length);
        if (limitedLength == -1) {
            return -1;
        }
        int read = super.read(buffer, offset, (int) limitedLength);
        consume(read);
        return read;
    }

    @Override
    public final int read() throws IOException {
        if (clampToLimit(1) == -1) {
            return -1;
        }
        int result = super.read();
        // Subtracts one even when super.read returns -1.
        consume(1);
        return result;
    }

    @Override
    public final long skip(long byteCount) throws IOException {
        long limitedByteCount = clampToLimit(byteCount);
        if (limitedByteCount == -1) {
            return 0;
        }
        long read = super.skip(limitedByteCount);
        consume(read);
        return read;
    }
}
