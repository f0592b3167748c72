package app.notch;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * The step an ActionTask chain runs once its source scope is done: settles the island layout,
 * then presents, and the presenting call completes the token. kind is the finisher's kind.
 */
public final class OwnerStep implements Consumer<Void> {
    public final IslandContext owner;
    public final ActionState token;
    public final int kind;

    public OwnerStep(IslandContext owner, ActionState token, int kind) {
        this.owner = owner;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final void accept(Void ignored) {
        ActionState token = this.token;
        this.owner.layoutOwner.refreshIsland(false);
        NotchPresentGate dispatcher = this.owner.transportOwner;
        Objects.requireNonNull(dispatcher);
        UnitConsumer finisher = new UnitConsumer(token, this.kind);
        if (!token.cancelled) {
            // Same generation guard as ActionTask: a newer call keeps its own pending handle.
            long generation = 1L + token.generation;
            token.generation = generation;
            Cancelable handle = dispatcher.newTask(new ResultDispatcher(token, generation, finisher, 10));
            if (!token.cancelled && token.generation == generation) {
                token.pending = handle;
            }
        }
    }
}
