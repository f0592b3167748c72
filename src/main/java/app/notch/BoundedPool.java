package app.notch;

/**
 * A pool that keeps at most maxPoolSize released instances for reuse.
 */
public class BoundedPool {
    public final Object[] pool;
    public int poolSize;

    public BoundedPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    /**
     * The most recently released instance, or null when the pool is empty.
     */
    public Object acquire() {
        if (poolSize <= 0) {
            return null;
        }
        int last = poolSize - 1;
        Object instance = pool[last];
        pool[last] = null;
        poolSize--;
        return instance;
    }

    /**
     * False when the pool is full. Releasing an instance already in the pool throws.
     */
    public boolean release(Object instance) {
        for (int i = 0; i < poolSize; i++) {
            if (pool[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (poolSize >= pool.length) {
            return false;
        }
        pool[poolSize] = instance;
        poolSize++;
        return true;
    }
}
