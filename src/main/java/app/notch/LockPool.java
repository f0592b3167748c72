package app.notch;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Released write locks kept for reuse; callers synchronize on queue.
 */
public final class LockPool {
    public final Queue<WriteLock> queue = new ArrayDeque<>();
}
