/*
 * Timeout whose overridden methods each hand the call to a delegate Timeout, so its deadline,
 * checks and results are the delegate's. The constructor rejects a null delegate through
 * Preconditions. delegate is public and not final, so it can be swapped, and later calls then go
 * to the new one.
 */
package app.notch;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public final class ForwardingTimeout extends Timeout {

    public Timeout delegate;

    public ForwardingTimeout(Timeout delegate) {
        super();
        Preconditions.checkParameterNonNull(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public final Timeout d(long j) {
        return this.delegate.d(j);
    }

    @Override
    public final Timeout g(long j) {
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        Preconditions.checkParameterNonNull(timeUnit, "unit");
        return this.delegate.g(j);
    }

    @Override
    public final void throwIfReached() throws InterruptedIOException {
        this.delegate.throwIfReached();
    }

    @Override
    public final long c() {
        return this.delegate.c();
    }

    @Override
    public final boolean hasDeadline() {
        return this.delegate.hasDeadline();
    }

    @Override
    public final Timeout b() {
        return this.delegate.b();
    }

    @Override
    public final Timeout a() {
        return this.delegate.a();
    }
}
