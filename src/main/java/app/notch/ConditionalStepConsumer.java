/*
 * Continuation steps for a chain of asynchronous work tracked by an ActionState handle, one step
 * per mode. Modes 0, 2 and 3 first ask the owner isTimeoutElapsed(id) and complete the handle with
 * null when it returns false. Otherwise they start the next step: mode 0 chains a mode-1 consumer,
 * mode 1 hands its Boolean to ResultConsumer3, mode 2 chains mode 3, and mode 3 refreshes the
 * island and hands off to a presenter task. Each hand-off raises handle.generation, wraps the
 * callback in a ResultDispatcher tagged with that generation, and keeps the returned canceller in
 * handle.pending.
 */
package app.notch;

import java.util.List;
import java.util.function.Consumer;

public final class ConditionalStepConsumer implements Consumer {
    public final IslandContext owner;
    public final ActionState handle;
    public final long id;
    public final int mode;

    /**
     * Takes the mode explicitly; mode 2 uses it to chain a mode-3 step with the same owner, id and
     * handle.
     */
    public ConditionalStepConsumer(IslandContext owner, long id, ActionState handle, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.id = id;
        this.handle = handle;
    }

    /**
     * Fixes the mode at 1; mode 0 uses this form to chain its follow-up step.
     */
    public ConditionalStepConsumer(IslandContext owner, ActionState handle, long id) {
        this.mode = 1;
        this.owner = owner;
        this.handle = handle;
        this.id = id;
    }

    @Override
    public final void accept(Object obj) {
        switch (mode) {
            case 0: {
                // obj must be a Boolean; a null would throw when unboxed in the condition below.
                Boolean bool = (Boolean) obj;
                IslandContext owner = this.owner;
                long id = this.id;
                ActionState handle = this.handle;
                NativeWindowOwner config = owner.config;
                List tracks = config.notificationWindows;
                if (!owner.isTimeoutElapsed(id)) {
                    handle.complete(null);
                } else {
                    // Continues only when the result is true, the island holds notifications and
                    // the notch position is known (notchState at least 0). Otherwise the task ends.
                    if (bool && tracks != null && !tracks.isEmpty() && config.notchState >= 0) {
                        ConditionalStepConsumer callback = new ConditionalStepConsumer(owner, handle, id);
                        if (!handle.cancelled) {
                            // The new generation tags this step's dispatcher, and any later step
                            // raises it again.
                            long newSequence = handle.generation + 1;
                            handle.generation = newSequence;
                            ResultDispatcher job = new ResultDispatcher(handle, newSequence, callback, 10);
                            // The cast throws ClassCastException unless the owner is also a
                            // NativeScene.
                            SettingsCondition condition = new SettingsCondition((NativeScene) owner, 10);
                            ListenerCanceler cancellationHandler = owner.submitAsync(condition, job);
                            // Rechecked after submitAsync returns, so pending never holds the
                            // canceller of a step that was cancelled or overtaken by a newer
                            // generation.
                            if (!handle.cancelled && handle.generation == newSequence) {
                                handle.pending = cancellationHandler;
                            }
                        }
                        
                    } else {
                        handle.complete(null);
                    }
                }
                return;
            }
            case 1: {
                // Unlike the other modes, this step runs no timeout check and passes the Boolean
                // straight on to ResultConsumer3.
                Boolean bool = (Boolean) obj;
                IslandContext owner = this.owner;
                // Throws NullPointerException at once if the owner is null, before anything is
                // scheduled.
                owner.getClass();
                ActionState handle = this.handle;
                long id = this.id;
                ResultConsumer3 callback = new ResultConsumer3(owner, id, bool, handle);
                if (!handle.cancelled) {
                    long newSequence = handle.generation + 1;
                    handle.generation = newSequence;
                    ResultDispatcher job = new ResultDispatcher(handle, newSequence, callback, 10);
                    SettingsCondition condition = new SettingsCondition((NativeScene) owner, 3);
                    ListenerCanceler cancellationHandler = owner.submitAsync(condition, job);
                    if (!handle.cancelled && handle.generation == newSequence) {
                        handle.pending = cancellationHandler;
                    }
                }
                return;
            }
            case 2: {
                IslandContext owner = this.owner;
                long id = this.id;
                ActionState handle = this.handle;
                if (!owner.isTimeoutElapsed(id)) {
                    handle.complete(null);
                } else {
                    ConditionalStepConsumer callback = new ConditionalStepConsumer(owner, id, handle, 3);
                    if (!handle.cancelled) {
                        long newSequence = handle.generation + 1;
                        handle.generation = newSequence;
                        // Here the canceller is the ActionState returned by newLoopOwner rather
                        // than a ListenerCanceler.
                        ActionState cancellationHandler = owner.newLoopOwner(new ResultDispatcher(handle, newSequence, callback, 10));
                        if (!handle.cancelled && handle.generation == newSequence) {
                            handle.pending = cancellationHandler;
                        }
                    }
                    
                }
                return;
            }
            default: {
                long id = this.id;
                IslandContext owner = this.owner;
                ActionState handle = this.handle;
                if (!owner.isTimeoutElapsed(id)) {
                    handle.complete(null);
                } else {
                    // The island refresh runs whenever the timeout check passes, even if the
                    // handle was already cancelled and no presenter task follows.
                    owner.layoutOwner.refreshIsland(false);
                    NotchPresentGate presenter = owner.transportOwner;
                    UnitConsumer callback = new UnitConsumer(handle, 6);
                    presenter.getClass();
                    if (!handle.cancelled) {
                        long newSequence = handle.generation + 1;
                        handle.generation = newSequence;
                        ScheduledTask3 cancellationHandler = presenter.newTask(new ResultDispatcher(handle, newSequence, callback, 10));
                        if (!handle.cancelled && handle.generation == newSequence) {
                            handle.pending = cancellationHandler;
                        }
                    }
                    
                }
                return;
            }
        }
    }
}
