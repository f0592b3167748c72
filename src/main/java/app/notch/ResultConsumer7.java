/*
 * Consumer that runs two chained scheduling steps on the same ActionState. Kind 0 opens a source
 * scope on the NativeScene, with a follow-up ResultConsumer7 of kind 1. Kind 1 schedules a task on
 * the scene's transport presenter, with a UnitConsumer as the follow-up. Each step bumps the
 * state's generation and keeps the returned handle as pending.
 */
package app.notch;

import java.util.Objects;
import java.util.function.Consumer;

public final class ResultConsumer7 implements Consumer {
    public final int kind;
    public final NativeScene owner;
    public final ActionState state;

    public ResultConsumer7(NativeScene owner, ActionState state, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void accept(Object value) {
        int index = kind;
        Void ignored = (Void)value;
        switch (index) {
            case 0: {
                NativeScene self = owner;
                // Throws NullPointerException right away if the owner is null.
                self.getClass();
                ResultConsumer7 consumer = new ResultConsumer7(self, state, 1);
                ActionState token = state;
                // A cancelled state ends the chain here, and nothing more is scheduled.
                if (!token.cancelled) {
                    // The new generation goes into the ResultDispatcher, so a dispatcher from an
                    // earlier step carries an older number than the state.
                    long generation = token.generation + 1L;
                    token.generation = generation;
                    ActionState scope = self.newSourceScope(
                            new ResultDispatcher(token, generation, consumer, 10));
                    // Only keep the handle if nothing newer was started meanwhile.
                    if (!token.cancelled && token.generation == generation) token.pending = scope;
                }
                break;
            }
            default: {
                NotchPresentGate presenter = owner.transportOwner;
                Objects.requireNonNull(presenter);
                UnitConsumer consumer = new UnitConsumer(state, 0);
                ActionState token = state;
                if (!token.cancelled) {
                    long generation = token.generation + 1L;
                    token.generation = generation;
                    ScheduledTask3 job = presenter.newTask(
                            new ResultDispatcher(token, generation, consumer, 10));
                    if (!token.cancelled && token.generation == generation) token.pending = job;
                }
                break;
            }
        }
    }
}
