package app.notch;

import java.net.ProtocolException;
import java.util.concurrent.TimeUnit;
import okio.Buffer;

/**
 * remaining counts unread body bytes.
 */
public final class FixedLengthSource extends BaseBodySource {
    public final StreamCodec upstream;
    public long remaining;

    public FixedLengthSource(StreamCodec streamCodec, long j) {
        super(streamCodec);
        this.upstream = streamCodec;
        this.remaining = j;
        // A zero-length body completes at once.
        if (j == 0) {
            complete();
        }
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        if (this.remaining != 0) {
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            // Leftover bytes that cannot be discarded make the connection unusable, so it is not
            // reused.
            if (!HexDigits.discardRemaining(this)) {
                ((PooledConnection) this.upstream.connection).markUnusable();
                complete();
            }
        }
        this.closed = true;
    }

    @Override
    public final long read(long j, Buffer buffer2) {
        boolean z = true;
        Preconditions.checkParameterNonNull(buffer2, "sink");
        if (this.closed) {
            z = false;
        }
        if (!z) {
            throw new IllegalStateException("closed");
        }
        long j2 = this.remaining;
        if (j2 == 0) {
            // -1 once the whole body is read.
            return -1L;
        }
        // Never reads past the body or the requested count: with 10000 bytes left and 8192 requested
        // each time, the first read asks for up to 8192 and a later one for up to 1808.
        long bytesRead = super.read(Math.min(j2, j), buffer2);
        // End of stream before the declared length breaks the connection and throws
        // ProtocolException.
        if (bytesRead == -1) {
            ((PooledConnection) this.upstream.connection).markUnusable();
            ProtocolException protocolException = new ProtocolException("unexpected end of stream");
            complete();
            throw sneakyThrow(protocolException);
        }
        long j3 = this.remaining - bytesRead;
        this.remaining = j3;
        if (j3 == 0) {
            complete();
        }
        return bytesRead;
    }

    // Throws a checked exception through a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
