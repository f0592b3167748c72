/*
 * Pairs a change listener with an executor, but equality and hashing use the listener alone. Two
 * keys with the same listener and different executors therefore count as one key.
 */
package app.notch;

import java.util.concurrent.Executor;

public final class ExecutorKey {

    public final ChangeListener key;
    public final Executor executor;

    public ExecutorKey(ChangeListener key, Executor executor) {
        this.key = key;
        this.executor = executor;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ExecutorKey) {
            ExecutorKey other = (ExecutorKey) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }
}
