package app.notch;

import java.util.concurrent.RejectedExecutionException;

/**
 * The probe timer VoipManager keeps per call handler: each run reads the call notification's text
 * off the main thread (NotificationTextTask kind 0), whose answer (ActionTask2 kind 5) finishes the
 * probe, runs it again a second later, or sends the call on as ACTIVE. VoipManager and
 * ResultDispatcher2 cancel it by setting cancelled and unposting it.
 */
public final class DelayedRunnable3 implements Runnable, Cancelable {
    public final VoipManager manager;
    public final NotifEvent payload;
    public final NestedBitSet reservation;
    public final NestedBitSet probeToken;
    public final CallHandler filter;
    public final NotificationViews resources;
    public volatile boolean cancelled;
    public volatile boolean finished;

    public DelayedRunnable3(VoipManager manager, NotifEvent payload, NestedBitSet reservation,
                            NestedBitSet probeToken, CallHandler filter, NotificationViews resources) {
        this.manager = manager;
        this.payload = payload;
        this.reservation = reservation;
        this.probeToken = probeToken;
        this.filter = filter;
        this.resources = resources;
    }

    /** Neither cancelled nor finished. */
    public boolean isPending() {
        return !cancelled && !finished;
    }

    /** Pending, with the manager active and the notification and probe token still current. */
    public boolean isReady() {
        return isPending() && manager.isActive() && payload.isValid() && manager.isCurrent(probeToken);
    }

    @Override
    public void run() {
        VoipManager.ensureMainThread();
        if (!isPending()) {
            return;
        }
        try {
            manager.executor.execute(new NotificationTextTask(this, 0));
        } catch (RejectedExecutionException e) {
            // The manager closed its executor in between.
            cancel();
        }
    }

    /** Ends the probe and drops it from the manager's timers if it is still the registered one. */
    public void finish() {
        VoipManager.ensureMainThread();
        finished = true;
        manager.mainHandler.removeCallbacks(this);
        if (manager.activeTasks.get(filter) == this) {
            manager.activeTasks.remove(filter);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        finish();
    }
}
