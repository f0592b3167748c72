/*
 * Forwarding source that, on close, releases the owning chained source's transform after closing
 * the delegate.
 */
package app.notch;

import java.io.IOException;

/** Source that releases its owner's resource after closing. */
public final class CloseAwareStream extends ForwardingSource2 {

    public final ChainedSource owner;

    public CloseAwareStream(ChainedSource owner, SourceIterator delegate) {
        super(delegate);
        this.owner = owner;
    }

    @Override
    public void close() throws IOException {
        // The finally block releases the transform even when closing the delegate throws, and that
        // exception still propagates.
        try {
            super.close();
        } finally {
            AccountHttp.release(owner.transform);
        }
    }
}
