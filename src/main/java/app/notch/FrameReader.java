/*
 * Reads a header block split across frames laid out as in HTTP/2. It returns payload bytes of the
 * current frame, and when a frame is used up it skips its padding, reads the next frame header and
 * requires a continuation frame (type 9) on the same stream. A set 0x4 flag on the frame just
 * finished ends the data with -1. The public fields carry frame state between calls and start at
 * zero, so a first call with remaining 0 reads a header at once and expects stream id 0 unless
 * lastStreamId was set beforehand.
 */
package app.notch;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.notch.D50;
import app.notch.P70;
import app.notch.W00;

public final class FrameReader implements D50 {
    public int flags;
    public int padding;
    public final W00 source;
    public int length;
    public int lastStreamId;
    public int remaining;

    public FrameReader(W00 bufferedSource) {
        Preconditions.checkParameterNonNull((Object) bufferedSource, "source");
        this.source = bufferedSource;
    }

    @Override
    public void close() {
    }

    @Override
    public long i(long byteCount, SinkBuffer buffer) {
        try {
            Preconditions.checkParameterNonNull((Object) buffer, "sink");
            while (true) {
                // The loop repeats only after reading a header; a zero-length continuation frame
                // makes the next pass read yet another header.
                if (this.remaining == 0) {
                    // The finished frame's padding is skipped before its flags are checked.
                    // padding is then reset to 0, and nothing in this class sets it again.
                    this.source.u(this.padding);
                    this.padding = 0;
                    if ((this.flags & 4) != 0) {
                        return -1;
                    }
                    int previousStreamId = this.lastStreamId;
                    // The length read by HexDigits.readMedium becomes both the frame length and
                    // the bytes still to return.
                    this.length = this.remaining = HexDigits.readMedium(this.source);
                    int type = this.source.f() & 255;
                    this.flags = this.source.f() & 255;
                    Logger logger = FrameLog.logger;
                    if (logger.isLoggable(Level.FINE)) {
                        FrameTypeTable frameTypeTable = FrameFormat.typeTable;
                        logger.fine(FrameFormat.formatFrame(true, this.lastStreamId, this.length, type, this.flags));
                    }
                    // Masking with Integer.MAX_VALUE clears the reserved top bit of the stream id.
                    this.lastStreamId = this.source.n() & Integer.MAX_VALUE;
                    if (type != 9) {
                        throw new IOException(type + " != TYPE_CONTINUATION");
                    }
                    if (this.lastStreamId != previousStreamId) {
                        throw new IOException("TYPE_CONTINUATION streamId changed");
                    }
                } else {
                    // Reads at most the smallest of byteCount, 8192 and the bytes left in this
                    // frame, so a read never runs into the next frame header. For example,
                    // byteCount 10000 with 3000 remaining reads at most 3000.
                    long read = this.source.i(Math.min(byteCount, Math.min(8192L, this.remaining)), buffer);
                    if (read == -1) {
                        return -1;
                    }
                    this.remaining -= (int) read;
                    return read;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, IOException included, is rethrown unchanged through sneakyThrow,
            // because i declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public P70 c() {
        return this.source.d.c();
    }

    // Rethrows checked exceptions such as IOException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
