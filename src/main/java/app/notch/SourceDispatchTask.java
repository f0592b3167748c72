/*
 * Tracks one notification event from a NotifIntake through an IslandSession. The dispatched,
 * deferred, finished and cancelled flags and the pending admission are read and written under the
 * source's lock. cancel takes the task out of the session's item set, cancels any pending
 * admission and, if deferred, triggers dispatchNext. dispatchNext posts a task to the source's io
 * executor at most once. isCurrent is true only while the task is still registered, the session is
 * active, the entry is valid and is still the cached entry for its key, and the service tracks
 * that key.
 */
package app.notch;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.HashMap;
import java.util.HashSet;

public final class SourceDispatchTask {
    public final NotifEvent entry;
    public final String entryKey;
    public final IslandSession registry;
    public final NotifIntake source;
    public final long timestamp;
    public final boolean retained;
    public SourceAdmission pending;
    public boolean dispatched;
    public boolean deferred;
    public boolean finished;
    public boolean cancelled;

    public SourceDispatchTask(NotifIntake source, IslandSession registry, NotifEvent entry) {
        this.source = source;
        this.registry = registry;
        this.entry = entry;
        // The key is read once here, so a later change to the notification does not move the task
        // to another key.
        this.entryKey = entry.notification.getKey();
        // The generation and enabled state are snapshots taken at creation. Later changes on the
        // source are not reflected.
        this.timestamp = source.generation;
        this.retained = source.enabled;
    }

    public final void cancel() {
        SourceAdmission admission;
        boolean dispatch;
        synchronized (this.source.lock) {
            // A second cancel returns at once, so the admission is cancelled and dispatchNext is
            // reached at most once from here.
            if (this.cancelled) return;
            this.cancelled = this.finished = true;
            admission = this.pending;
            this.pending = null;
            ((HashSet) this.registry.items).remove(this);
            dispatch = this.deferred;
        }
        // Both calls run after the lock is released, so the lock is not held while they execute.
        if (admission != null) admission.cancel();
        if (dispatch) this.dispatchNext();
    }

    public final void dispatchNext() {
        synchronized (this.source.lock) {
            // The flag is set before execute, so a rejected submission is logged and not retried.
            if (this.dispatched) return;
            this.dispatched = true;
        }
        try {
            this.source.ioExecutor.execute(new SessionOptions(11));
        } catch (RuntimeException ex) {
            NotifIntake.logFailure("source-dispatch", ex);
        }
    }

    public final boolean isCurrent() {
        synchronized (this.source.lock) {
            if (this.cancelled || this.finished || !((HashSet) this.registry.items).contains(this) || !this.registry.isActive() || !this.entry.isValid()) {
                return false;
            }
            // An identity check: a newer entry cached under the same key makes this task stale.
            if (((HashMap) this.registry.cache).get(this.entryKey) != this.entry) return false;
            return this.registry.isActive() && FloatingNotifService.isTracked(this.entryKey);
        }
    }
}
