package app.notch;

import android.os.Handler;

import java.util.HashSet;

/**
 * Cancelable handle for a self-rescheduling task loop. Every pass bumps a generation
 * counter, so work posted by a cancelled or superseded pass is cancelled straight away.
 */
public final class HandlerTask implements Cancelable {
    public final ScopedResources src;

    public long loopGen;
    public Cancelable loopCancelable;
    public boolean cancelled;

    public HandlerTask(ScopedResources src) {
        this.src = src;
    }

    public void schedule() {
        NotchFeatureHelper screen = (NotchFeatureHelper) src.source;
        StepRunnable3 step = new StepRunnable3(this, 7);
        // Example: loopGen 4 becomes 5 for this pass. If cancel() runs during post it bumps
        // loopGen to 6, the check below fails, and the posted work is cancelled.
        long gen = 1L + loopGen;
        loopGen = gen;
        GenerationCallback task = new GenerationCallback(this, gen, step, 7);
        Cancelable pending = screen.controller.post(task);
        // Keep the handle only if this pass was neither cancelled nor superseded meanwhile.
        if (!cancelled && gen == loopGen) {
            loopCancelable = pending;
            return;
        }
        pending.cancel();
    }

    /** One pass of the loop: refresh the controller, then schedule the next pass. */
    public void runTick() {
        ScopedResources src = this.src;
        NotificationSession ctl = ((NotchFeatureHelper) src.source).controller;
        int status = ctl.status.current();
        NotchFeatureHelper screen = (NotchFeatureHelper) src.source;
        if (status == 0) {
            screen.controller.indicator.setActive(false);
        }
        screen.controller.updater.update(true);
        // Each pass schedules the next, so the loop runs until cancel().
        schedule();
    }

    public void finishFailure(Exception error) {
        // Only the first failure is reported, and only while the resources are active. A null
        // error just cancels.
        if (cancelled) {
            return;
        }
        cancel();
        if (error != null) {
            ScopedResources t = src;
            if (t.isActive()) {
                t.onError(error);
            }
        }
    }

    @Override
    public void cancel() {
        // Must run on the main thread. Repeated calls do nothing.
        ScopedResources.requireMainThread();
        if (cancelled) {
            return;
        }
        cancelled = true;
        // Bumping the generation invalidates any pass that is already posted.
        loopGen++;
        ScopedResources t = src;
        ((HashSet) t.extra).remove(this);
        ((Handler) t.target).removeCallbacksAndMessages(this);
        Cancelable c = loopCancelable;
        loopCancelable = null;
        if (c != null) {
            c.cancel();
        }
    }

    public void loadCurrentOrEmpty(Runnable work) {
        if (cancelled) {
            return;
        }
        // Inactive resources end the loop instead of running the work. A failure in the work
        // cancels the loop and is reported once.
        if (!src.isActive()) {
            cancel();
            return;

        }

        try {
            work.run();
        } catch (Exception e) {
            finishFailure(e);
        }
    }

}
