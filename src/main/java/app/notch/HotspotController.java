package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;

/**
 * Main-thread controller for the hotspot. The generation and sessionId counters tag queued work:
 * stop() bumps generation and cancelAll() bumps sessionId, so work captured under older values can
 * tell it is out of date.
 */
public final class HotspotController implements AutoCloseable {
    public final NativeScene host;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Object lock = new Object();
    public final DispatchRunnable2 updateTask = new DispatchRunnable2(this, 6);
    public final EventReceiver receiver = new EventReceiver(this, 5);

    public final ArrayList pendingCancels = new ArrayList<>();
    public boolean enabled;
    public boolean started;
    public boolean receiverRegistered;
    public volatile boolean closed;
    public boolean sourceBound;
    public boolean dispatchDone;
    public boolean visibilityPending;

    public boolean autoHide;
    public boolean wasHidden;
    public volatile long generation;
    public volatile long sessionId;

    public volatile boolean running;
    public TimedRequest pendingDismiss;
    public FutureTask pendingTask;
    public Cancelable pendingAppearance;

    public int state;
    public long lastGeneration;
    public long lastSessionId;
    public boolean expanded;

    public HotspotController(NativeScene host) {
        this.host = host;
        this.state = -1;
        // Nothing else sets it: without it isActive() was always false and the hotspot page never ran.
        this.enabled = true;
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Hotspot source requires Main");
        }
    }

    /**
     * The -1 sentinels never equal generation or sessionId, which start at 0 and only increase. So
     * the next visible setVisible() always rebinds.
     */
    public final void resetTimers() {
        this.sourceBound = false;
        this.dispatchDone = false;
        this.lastGeneration = -1L;
        this.lastSessionId = -1L;
    }

    public final boolean isActive() {
        return this.enabled && !this.closed && this.host.isActiveService(this.host.service);
    }

    @Override
    public final void close() {
        requireMainThread();
        if (this.closed) {
            return;
        }
        // Set before stop() so isActive() is already false during teardown, and any start() or
        // show() reached from it returns early. The finally block still unregisters the receiver
        // and drops posted callbacks if stop() throws.
        this.closed = true;
        try {
            stop();
        } finally {
            if (this.receiverRegistered) {
                this.receiverRegistered = false;
                try {
                    this.host.service.unregisterReceiver(this.receiver);
                } catch (RuntimeException e) {
                    this.host.logActionFailure(e);
                }
            }
            // Every postDelayed() call uses lock as its token, so this removes all of them at
            // once.
            this.mainHandler.removeCallbacksAndMessages(this.lock);
        }
    }



    /**
     * Posts with lock as the token so stop() and close() can remove the callback. postAtTime
     * returns false when the main looper is exiting, and that is turned into an exception here.
     */
    public final void postDelayed(Runnable runnable, long delay) {
        if (!this.mainHandler.postAtTime(runnable, this.lock, SystemClock.uptimeMillis() + delay)) {
            throw new IllegalStateException("Hotspot Main input rejected");
        }
    }

    public final void tryStart() {
        // At most one polling task is in flight. It captures the current generation and sessionId
        // so it can detect being superseded.
        if (!isActive() || !this.running || this.pendingTask != null) {
            return;
        }
        if (this.host.isHotspotAllowed()) {
            long gen = this.generation;
            long session = this.sessionId;
            PollingTask userTask = new PollingTask(this, gen, session, 1);
            FutureTask task = new FutureTask<>(userTask);
            this.pendingTask = task;
            try {
                this.host.singleExecutor.execute(task);
                return;
            } catch (RuntimeException e) {
                // If the executor rejects the task, the controller shuts itself down rather than
                // retrying.
                this.pendingTask = null;
                task.cancel(true);
                this.host.logActionFailure(e);
                close();
                return;
            }
        }
        resetTimers();
        if (!SettingsHelper.shouldShowHotspot(this.host.service)) {
            setVisible(false);
        }
    }

    public final void setVisible(boolean visible) {
        // A visibility flip while started cancels all pending work and bumps sessionId before the
        // new state is applied.
        if (this.started && this.wasHidden != visible) {
            cancelAll();
            this.visibilityPending = false;
        }
        if (!visible) {
            resetTimers();
            // A hide is pushed to the host once, unless the hotspot is still marked expanded.
            if (!this.visibilityPending || this.expanded) {
                this.visibilityPending = true;
                this.expanded = false;
                this.host.updateHotspot(false);
            }
            return;
        }
        if (!isActive() || !this.host.isHotspotAllowed()) {
            resetTimers();
            return;
        }
        this.visibilityPending = true;
        this.expanded = visible;
        this.host.updateHotspot(true);
        // Rebinding after a generation or session change clears dispatchDone, so hideHotspot() may
        // run once for the new round.
        if (!this.sourceBound || this.lastGeneration != this.generation || this.lastSessionId != this.sessionId) {
            this.sourceBound = true;
            this.dispatchDone = false;
            this.lastGeneration = this.generation;
            this.lastSessionId = this.sessionId;
        }
        // State 2 drops the binding, 0 clears dispatchDone, 1 leaves things as they are. Any other
        // value calls hideHotspot() at most once per binding.
        int hotspotState = this.host.computeHotspotState();
        if (hotspotState == 2) {
            resetTimers();
            return;
        }
        if (hotspotState == 0) {
            this.dispatchDone = false;
            return;
        }
        if (hotspotState != 1 && !this.dispatchDone) {
            // Conditions are checked again before hideHotspot(), because host calls ran since the
            // binding was made.
            if (!isActive() || !this.host.isHotspotAllowed() || this.lastGeneration != this.generation || this.lastSessionId != this.sessionId) {
                resetTimers();
                return;
            }
            this.dispatchDone = this.host.hideHotspot();
            if (this.host.computeHotspotState() == 2) {
                resetTimers();
            }
        }
    }

    public final void cancelAll() {
        resetTimers();
        this.sessionId++;
        this.started = false;
        this.wasHidden = false;
        Cancelable pending;
        pending = this.pendingAppearance;
        this.pendingAppearance = null;
        if (pending != null) {
            try {
                pending.cancel();
            } catch (RuntimeException e) {
                this.host.logActionFailure(e);
            }
        }
        // Iterates over a copy, so a cancel() that changes pendingCancels cannot disturb the loop.
        // A failing cancel is logged and the rest still run.
        ArrayList list = new ArrayList<>(this.pendingCancels);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Object obj = list.get(i);
            Cancelable cancelable = (Cancelable) obj;
            try {
                cancelable.cancel();
            } catch (RuntimeException e) {
                this.host.logActionFailure(e);
            }
        }
        this.pendingCancels.clear();
    }

    /**
     * Must run on the main thread. It always calls stop() first, so a restart never overlaps the
     * previous run.
     */
    public final void start() {
        requireMainThread();
        if (!isActive()) {
            return;
        }
        stop();
        if (this.host.isHotspotShown()) {
            AccessibilityService service = this.host.service;
            if (!SettingsHelper.hasStore()) {
                long gen = this.generation;
                // Both callbacks carry the generation current at request time. The request uses an
                // 8000 ms limit.
                HotspotConfigCallback source = new HotspotConfigCallback(this, gen);
                HotspotConfigCallback fallback = new HotspotConfigCallback(this, gen);
                this.pendingDismiss = SettingsHelper.request(this.host.service, source, fallback, 8000L);
            } else {
                show();
            }
        }
    }

    public final void show() {
        // The running flag makes repeated calls a no-op until stop(). The update task first runs
        // after 1000 ms.
        if (isActive() && !this.running && this.host.isHotspotShown()) {
            this.running = true;
            this.visibilityPending = false;
            tryStart();
            postDelayed(this.updateTask, 1000L);
        }
    }

    public final void stop() {
        resetTimers();
        // Bumping generation marks earlier polling tasks and request callbacks as stale.
        this.generation++;
        this.running = false;
        this.visibilityPending = false;
        this.expanded = false;
        // Each field is cleared before its cancel is called, so a re-entrant stop() finds nothing
        // left to cancel.
        TimedRequest request = this.pendingDismiss;
        this.pendingDismiss = null;
        if (request != null) {
            request.cancel();
        }
        this.mainHandler.removeCallbacksAndMessages(this.lock);
        FutureTask task = this.pendingTask;
        this.pendingTask = null;
        if (task != null) {
            task.cancel(true);
        }
        cancelAll();
        this.host.updateHotspot(false);
    }
}
