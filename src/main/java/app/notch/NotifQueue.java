/*
 * Serializes notification popups. Entries wait in a deque guarded by a ReentrantLock, and dispatch
 * runs on the main thread. A small state machine decides when the next entry may be posted: IDLE,
 * PRELOAD while a popup is being posted, DISPATCH, and PRIORITY while one notification is
 * expanded. Every public operation checks isReady, usually both before and after taking the lock,
 * because the session can unbind in between. Runnables posted to the main handler are built with
 * the sessionId current at posting time. close() empties the queue and removes every pending
 * main-handler callback.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.ArrayDeque;
import java.util.concurrent.locks.ReentrantLock;

public final class NotifQueue implements AutoCloseable {

    public static final int IDLE = 1;
    public static final int PRIORITY = 5;
    public static final int PRELOAD = 2;
    public static final int DISPATCH = 3;

    /**
     * Delay in milliseconds before the next queued entry is dispatched after scheduleNext.
     */
    public static final long PRELOAD_TIMEOUT = 150L;

    public final NotificationController host;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ReentrantLock lock = new ReentrantLock();

    public final ArrayDeque queue = new ArrayDeque();
    /**
     * volatile because dispatchNext reads state outside the lock when it checks for PRELOAD.
     */
    public volatile int state = IDLE;
    public volatile boolean dismissRequested;
    public Object activeToken;

    public volatile long sessionId;
    public volatile boolean closed;
    public TimedRunnable2 pendingTimeout;

    public NotifQueue(NotificationController host) {
        this.host = host;
    }

    // ─── session ──────────────────────────────

    public boolean isReady() {
        // False once closed, when the session is unbound, or when the intake gate's generation is
        // no longer current.
        if (!closed && host.host.isBound()) {
            NotifIntake notifState = host.host.stateGate;
            return notifState.isCurrent(notifState.generation);
        }
        return false;
    }

    public void reset() {
        // The first check avoids cancelling the timeout for a dead session. The second, under the
        // lock, covers a session that ended in between. Once back in IDLE with the token cleared,
        // queued entries can flow again.
        if (!isReady()) {
            return;
        }
        cancelTimeout();
        lock.lock();
        try {
            if (!isReady()) {
                return;
            }
            state = IDLE;
            dismissRequested = false;
            activeToken = null;
        } finally {
            lock.unlock();
        }
        tryDispatch();
    }

    @Override
    public void close() {
        lock.lock();
        try {
            // closed is set under the lock, so any isReady call made after the unlock sees the
            // queue as dead. Timeout and handler callbacks are removed only after the unlock.
            closed = true;
            queue.clear();
            state = IDLE;
            dismissRequested = false;
            activeToken = null;
        } finally {
            lock.unlock();
        }
        cancelTimeout();
        mainHandler.removeCallbacksAndMessages(null);
    }

    // ─── queue dispatch / prime ───────────────

    public void tryDispatch() {
        boolean go;
        lock.lock();
        try {
            // Posting happens only from IDLE or DISPATCH with a non-empty queue, so PRELOAD and
            // PRIORITY hold entries back.
            go = isReady() && (state == IDLE || state == DISPATCH) && !queue.isEmpty();
        } finally {
            lock.unlock();
        }
        if (go) {
            postToMain(this::dispatchNext);
        }
    }

    public void dispatchNext() {
        if (!isReady()) {
            return;
        }
        NotificationEntry entry;
        lock.lock();
        try {
            // An empty poll returns the state to IDLE, unless priority mode is on.
            entry = (NotificationEntry) queue.pollFirst();
            // An empty queue returns the state to IDLE, unless priority mode is on.
            if (entry == null && state != PRIORITY) {
                state = IDLE;
            }
        } finally {
            lock.unlock();
        }

        if (entry == null) {
            return;
        }

        NotificationController controller = host;
        String targetMessage = entry.key;
        controller.getClass();

        // Entries whose key is no longer tracked are skipped, and scheduleNext arranges the
        // following one.
        if (!FloatingNotifService.isTracked(targetMessage)) {
            scheduleNext();
            return;
        }

        // A popup is already being prepared, so the entry goes back to the front and keeps its
        // order.
        if (state == PRELOAD) {
            lock.lock();
            try {
                queue.addFirst(entry);
            } finally {
                lock.unlock();
            }
            return;
        }

        state = PRELOAD;
        long sid = sessionId;
        // The TimedRunnable2 passed along carries the current sessionId with kind 1.
        host.postNotification(entry, new TimedRunnable2(this, sid, 1));
    }

    public void scheduleNext() {
        cancelTimeout();
        lock.lock();
        boolean empty;
        try {
            if (!isReady()) {
                return;
            }
            empty = queue.isEmpty();
        } finally {
            lock.unlock();
        }
        // With entries still waiting, the next dispatch is delayed by PRELOAD_TIMEOUT (150 ms).
        // The runnable is kept in pendingTimeout so cancelTimeout can remove it.
        if (!empty) {
            long sid = sessionId;
            TimedRunnable2 r = new TimedRunnable2(this, sid, 2);
            pendingTimeout = r;
            mainHandler.postDelayed(r, PRELOAD_TIMEOUT);
            return;
        }

        lock.lock();
        try {
            if (isReady()) {
                // With the queue drained, the state becomes DISPATCH when no notification is
                // active and IDLE otherwise.
                state = host.host.notifState.activeCount() == 0 ? DISPATCH : IDLE;
            }
        } finally {
            lock.unlock();
        }
    }

    // ─── priority mode ────────────────────────

    public void beginShow(boolean withTimeout) {
        if (!isReady()) {
            return;
        }
        if (withTimeout) {
            // withTimeout only sets dismissRequested. Priority mode itself is entered either way.
            dismissRequested = true;
        }
        cancelTimeout();
        Object token = new Object();
        lock.lock();
        try {
            if (!isReady()) {
                return;
            }
            // Entering priority mode discards every queued entry. The fresh token object
            // identifies this show, and getActiveToken returns it only while the state stays
            // PRIORITY.
            queue.clear();
            state = PRIORITY;
            activeToken = token;
        } finally {
            lock.unlock();
        }
        postToMain(new GuardedRunnable3(this, token, 1));
    }

    public Object getActiveToken() {
        lock.lock();
        try {
            return isReady() && state == PRIORITY ? activeToken : null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Expanding enters priority mode for the shown notification; collapsing leaves it, so queued
     * entries dispatch again.
     */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            beginShow(false);
        } else {
            reset();
        }
    }

    // ─── helpers ──────────────────────────────

    public void postToMain(Runnable cmd) {
        // Each posted command is wrapped with the sessionId captured at posting time.
        long sid = sessionId;
        mainHandler.post(new CallErrorUpdate(this, sid, cmd, 7));
    }

    /**
     * Removes the delayed runnable from the main handler and clears the reference without taking
     * the lock.
     */
    public void cancelTimeout() {
        TimedRunnable2 r = pendingTimeout;
        if (r != null) {
            mainHandler.removeCallbacks(r);
        }
        pendingTimeout = null;
    }
}
