/*
 * Coordinates start, trigger and cancel for one panel action. start marks the task scheduled and
 * queues a delayed runnable. trigger dismisses the panel only if the task is neither scheduled,
 * finished nor paused. cancel stops the animation handle at most once.
 */
package app.notch;

// A NotchPanel action that stays valid only while the panel is expanded and its duration is unchanged.
public final class ScheduledTask implements Cancelable {

    public final NotchPanel source;
    public final long startStamp;
    public boolean cancelled;
    public boolean scheduled;
    public boolean expired;
    public Cancelable pending;
    public boolean finished;
    public boolean paused;
    public Object payloadRef;

    public ScheduledTask(NotchPanel source) {
        this.source = source;
        // The duration at creation; any later change makes isActive false.
        this.startStamp = source.getDuration();
    }

    public boolean isActive() {
        return !cancelled && !expired && source.isExpanded() && source.getDuration() == startStamp;
    }

    public void start() {
        if (!isActive()) {
            cancel();
            return;
        }
        paused = false;
        scheduled = true;
        // Only one animation handle is kept. Repeated start calls reuse it but queue another
        // DelayedRunnable each time.
        if (pending == null) {
            pending = source.startAnimation(new CallbackDispatcher(this, 16));
        }
        source.addTask(new DelayedRunnable(this, 6));
    }

    public void trigger() {
        if (!isActive() || scheduled || finished || paused) {
            return;
        }
        paused = true;
        if (pending == null) {
            pending = source.startAnimation(new CallbackDispatcher(this, 16));
        }
        // isActive is checked again after startAnimation, so dismiss is skipped if the task
        // stopped being active in between.
        if (isActive()) {
            source.dismiss();
        }
    }

    @Override
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        Cancelable current = pending;
        // cancelled is set and pending cleared before the handle is cancelled, so a re-entrant
        // cancel returns at once.
        pending = null;
        if (current != null) {
            current.cancel();
        }
    }
}
