/*
 * A completion node that passes a Throwable, or null, to its handler at most once. An atomic
 * compare-and-set of _invoked from 0 to 1 lets only the first of any repeated or concurrent calls
 * through; invoke returns the unit value.
 */
package app.notch;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class OnceResumer extends CompletionHandlerNode {
    public static final AtomicIntegerFieldUpdater INVOKED = AtomicIntegerFieldUpdater.newUpdater(OnceResumer.class, "_invoked");
    private volatile int _invoked;
    public final ObjectConverter handler;

    public OnceResumer(ObjectConverter objectConverter) {
        this.handler = objectConverter;
    }

    @Override
    public final Object invoke(Object obj) {
        handle((Throwable) obj);
        return UnitValue.INSTANCE;
    }

    @Override // app.notch.CompletionHandlerNode
    public final void handle(Throwable th2) {
        if (INVOKED.compareAndSet(this, 0, 1)) {
            this.handler.invoke(th2);
        }
    }
}
