/*
 * A named task whose variant picks the work. Variant 0 sends one ping on a multiplex connection
 * and fails the connection with an IOException. Variant 1 is an idle-pool sweep that evicts at
 * most one connection and returns the next delay in nanoseconds. Any other variant runs a queued
 * action. The second constructor always uses variant 1.
 */
package app.notch;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PoolCleanupTask extends NamedItem {
    public final int variant;
    public final Object target;

    public PoolCleanupTask(String str, Object obj, int i) {
        super(str, true);
        this.variant = i;
        this.target = obj;
    }

    @Override // app.notch.NamedItem
    public final long runOnce() {
        long j;
        switch (this.variant) {
            case 0:
                MultiplexConnection connection = (MultiplexConnection) this.target;
                connection.getClass();
                try {
                    connection.writer.ping(2, 0, false);
                } catch (IOException e) {
                    connection.failConnection(2, 2, e);
                }
                // Returns -1 whether or not the ping succeeded.
                return -1L;
            case 1:
                IdleConnectionPool pool = (IdleConnectionPool) this.target;
                long nanoTime = System.nanoTime();
                long j2 = Long.MIN_VALUE;
                PooledConnection longestIdle = null;
                int i = 0;
                int i2 = 0;
                for (PooledConnection candidate : (ConcurrentLinkedQueue<PooledConnection>) pool.connections) {
                    Preconditions.requireNotNullLabel(candidate, "connection");
                    synchronized (candidate) {
                        // A connection with active calls counts as in use. Otherwise it counts as
                        // idle, and the one that has been idle longest is kept as the eviction
                        // candidate.
                        if (pool.activeCallCount(candidate, nanoTime) > 0) {
                            i++;
                        } else {
                            i2++;
                            long j3 = candidate.idleAtNs;
                            long j4 = nanoTime - j3;
                            if (j4 > j2) {
                                j2 = j4;
                                longestIdle = candidate;
                            }
                        }
                    }
                }
                long j5 = pool.keepAliveDurationNs;
                // With 300s keep-alive and two idle connections, the longest idle for 60s, it
                // returns 240s worth of nanoseconds. If there are no idle ones but some in use, it
                // returns the full keep-alive. An empty pool gives -1.
                if (j2 < j5 && i2 <= 5) {
                    if (i2 > 0) {
                        j = j5 - j2;
                    } else if (i > 0) {
                        j = j5;
                    } else {
                        j = -1;
                    }
                } else {
                    // Reached when the longest idle connection has passed keep-alive or more than
                    // five are idle. Returning 0 asks for another sweep straight away to handle
                    // the rest.
                    Preconditions.requireNonNull(longestIdle);
                    synchronized (longestIdle) {
                        if (!longestIdle.calls.isEmpty()) {
                            return 0L;
                        }
                        // Another thread touched the connection since the scan; skip this round.
                        if (longestIdle.idleAtNs + j2 != nanoTime) {
                            return 0L;
                        }
                        // The connection is marked so it takes no new exchanges, and then unlinked
                        // under its own lock so no caller can pick it up.
                        longestIdle.noNewExchanges = true;
                        pool.connections.remove(longestIdle);
                    }
                    Socket socket = longestIdle.socket;
                    Preconditions.requireNonNull(socket);
                    // The socket is closed outside the lock.
                    HexDigits.closeQuietly(socket);
                    // Once the pool is empty, every queued cleanup is cancelled.
                    if (pool.connections.isEmpty()) {
                        pool.cleanupQueue.cancelAll();
                    }
                    return 0L;
                }
                return j;
            default:
                ((QueuedAction) this.target).execute();
                return -1L;
        }
    }

    public PoolCleanupTask(IdleConnectionPool pool, String str) {
        super(str, true);
        this.variant = 1;
        this.target = pool;
    }
}
