/*
 * Consumer that moves a multi-step action, held in an ActionState, through IslandContext
 * factories. Each kind builds the consumer for the following step and starts its own step with a
 * ResultDispatcher that carries that follow-up. It then records the returned handle as the task's
 * pending work. Steps thus run in kind order 0, 1, 2, and a cancelled task stops the chain at
 * whichever step sees it.
 */
package app.notch;

import java.util.function.Consumer;

/**
 * One step of a chain that lets the other small pages settle after one changed. kind 0 starts
 * the simple owner's step leading to kind 1, kind 1 the weather page's step leading to kind 2, and
 * kind 2 the music page's step, then runs the poll or finishes through the later pages.
 */
public final class StepConsumer3 implements Consumer<Void> {
    public final int kind;
    public final IslandContext player;
    public final ActionState task;
    public final boolean sessionOnly;
    public final TaskRunnable3 poll;
    public final NotificationActionTask onSuccess;

    public StepConsumer3(IslandContext player, ActionState task, boolean sessionOnly,
                         TaskRunnable3 poll, NotificationActionTask onSuccess, int kind) {
        this.kind = kind;
        this.player = player;
        this.task = task;
        this.sessionOnly = sessionOnly;
        this.poll = poll;
        this.onSuccess = onSuccess;
    }

    /**
     * Always builds kind 2; note that sessionOnly comes before task here, unlike in the first
     * constructor.
     */
    public StepConsumer3(IslandContext player, boolean sessionOnly, ActionState task,
                         TaskRunnable3 poll, NotificationActionTask onSuccess) {
        this.kind = 2;
        this.player = player;
        this.sessionOnly = sessionOnly;
        this.task = task;
        this.poll = poll;
        this.onSuccess = onSuccess;
    }

    // Each step bumps the task's sequence; the returned handle is kept only if the task
    // is still open and no newer step started meanwhile.
    @Override
    public final void accept(Void ignored) {
        switch (kind) {
            case 0: {
                StepConsumer3 next = new StepConsumer3(player, task, sessionOnly, poll, onSuccess, 1);
                if (!task.cancelled) {
                    // Example: generation 4 gives sequence 5 for the dispatcher. If a cancel or a
                    // newer step raises the generation to 6 during the factory call, the handle is
                    // not stored.
                    long sequence = task.generation + 1L;
                    task.generation = sequence;
                    ActionState handle = player.newSimpleOwner(new ResultDispatcher(task, sequence, next, 10));
                    if (!task.cancelled && task.generation == sequence) {
                        task.pending = handle;
                    }
                }
                return;
            }
            case 1: {
                StepConsumer3 next = new StepConsumer3(player, sessionOnly, task, poll, onSuccess);
                if (!task.cancelled) {
                    long sequence = task.generation + 1L;
                    task.generation = sequence;
                    Cancelable handle = player.newWeatherLifecycle(new ResultDispatcher(task, sequence, next, 10));
                    if (!task.cancelled && task.generation == sequence) {
                        task.pending = handle;
                    }
                }
                return;
            }
            default: {
                // With sessionOnly, the music step continues to an IslandStep that carries the
                // poll; otherwise onSuccess runs and the music scope finishes through
                // CallbackDispatcher5.
                if (sessionOnly) {
                    IslandStep start = new IslandStep(player, task, poll, 16);
                    if (!task.cancelled) {
                        long sequence = 1L + task.generation;
                        task.generation = sequence;
                        ActionState handle = player.newMusicScope(new ResultDispatcher(task, sequence, start, 10));
                        if (!task.cancelled && task.generation == sequence) {
                            task.pending = handle;
                        }
                    }
                } else {
                    // Runs before the cancellation check, so it fires even for a cancelled task
                    // and before the music scope starts.
                    onSuccess.run();
                    CallbackDispatcher5 finish = new CallbackDispatcher5(player, task, 23);
                    if (!task.cancelled) {
                        long sequence = 1L + task.generation;
                        task.generation = sequence;
                        ActionState handle = player.newMusicScope(new ResultDispatcher(task, sequence, finish, 10));
                        if (!task.cancelled && task.generation == sequence) {
                            task.pending = handle;
                        }
                    }
                }
                return;
            }
        }
    }
}
