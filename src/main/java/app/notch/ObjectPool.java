package app.notch;

/**
 * A thread-safe pool of at most maxPoolSize released objects; acquire returns null when empty.
 */
public final class ObjectPool {
    /** Created by the first ViewTagHelper. */
    public static ObjectPool sharedPool;

    private final Object[] pool;
    private int poolSize;

    public ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    public synchronized Object acquire() {
        if (poolSize == 0) {
            return null;
        }
        int last = poolSize - 1;
        Object instance = pool[last];
        pool[last] = null;
        poolSize--;
        return instance;
    }

    /**
     * False when the pool is full; releasing an object that is already pooled throws.
     */
    public synchronized boolean release(Object instance) {
        for (int i = 0; i < poolSize; i++) {
            if (pool[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (poolSize < pool.length) {
            pool[poolSize] = instance;
            poolSize++;
            return true;
        }
        return false;
    }
}
