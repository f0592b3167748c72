package app.notch;

/** Used when no allocation strategy is reachable: every request is refused. */
public final class FallbackAllocator extends UnsafeAllocator {
    @Override
    public final Object newInstance(Class type) {
        throw new UnsupportedOperationException("Cannot allocate " + type
                + ". Usage of JDK sun.misc.Unsafe is enabled, but it could not be used."
                + " Make sure your runtime is configured correctly.");
    }
}
