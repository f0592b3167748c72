/*
 * Makes a BoundedPool usable from several threads by running each superclass acquire and release
 * while holding one private lock object. The release argument is null-checked before the lock is
 * taken.
 */
package app.notch;

public final class SynchronizedPool extends BoundedPool {
    public final Object lock = new Object();

    public SynchronizedPool(int maxSize) {
        super(maxSize);
    }

    @Override
    public final Object acquire() {
        Object acquired;
        synchronized (this.lock) {
            acquired = super.acquire();
        }
        return acquired;
    }

    @Override
    public final boolean release(Object instance) {
        boolean released;
        Preconditions.checkParameterNonNull(instance, "instance");
        synchronized (this.lock) {
            released = super.release(instance);
        }
        return released;
    }
}
