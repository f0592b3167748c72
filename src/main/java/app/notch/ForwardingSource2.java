/*
 * Abstract Source wrapper that passes timeout, close and read straight to a non-null delegate;
 * subclasses may override read or close.
 */
package app.notch;

import java.io.IOException;
import okio.Buffer;

public abstract class ForwardingSource2 implements Source {
    public final Source delegate;

    public ForwardingSource2(Source source) {
        Preconditions.checkParameterNonNull(source, "delegate");
        this.delegate = source;
    }

    @Override
    public final Timeout timeout() {
        return delegate.timeout();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public long read(long byteCount, Buffer buffer) throws IOException {
        Preconditions.checkParameterNonNull(buffer, "sink");
        return delegate.read(byteCount, buffer);
    }

    @Override
    public final String toString() {
        // Prints as the subclass's simple name around the delegate, as in "Name(delegate)".
        return getClass().getSimpleName() + '(' + delegate + ')';
    }
}
