/*
 * Runs a fixed chain of asynchronous calls on an IslandContext, one call per step, all sharing one
 * ActionState. Each step raises the token's generation and starts a call on the owner or its
 * presenter. That call is wrapped in a ResultDispatcher carrying the generation and the next
 * callback, and the returned handle is kept as pending. Steps 0 to 2 and 4 to 5 move the step
 * number up by one. Step 3 and the default branch end the chain in an OwnerStep or a UnitConsumer,
 * chosen by ok. A cancelled token keeps a step from starting its call, but the layout refresh on
 * those two ending paths still runs.
 */
package app.notch;

import java.util.Objects;
import java.util.function.Consumer;

// One step of a chained action. Each step starts the next call on the owner and
// passes the following step as its callback. The generation counter makes sure
// only the most recently started call is stored as the state's pending call.
public final class ActionTask implements Consumer<Void> {
    /**
     * Selects the case in accept. Any value other than 0 to 5 runs the default branch, which step
     * 5 reaches by building its successor with step 6.
     */
    public final int step;
    public final IslandContext owner;
    /**
     * Shared by every step of one chain. Each step reads and writes its cancelled flag, generation
     * counter and pending handle.
     */
    public final ActionState token;
    /**
     * Passed unchanged to each successor. It only matters at step 3 and in the default branch,
     * where it picks opposite paths.
     */
    public final boolean ok;

    public ActionTask(IslandContext owner, ActionState token, boolean okFlag, int step) {
        this.step = step;
        this.owner = owner;
        this.token = token;
        this.ok = okFlag;
    }

    /**
     * Sets the same fields as the constructor above, with ok and token swapped in the parameter
     * list. Steps 2 and 5 build their successors with this form.
     */
    public ActionTask(IslandContext owner, boolean okFlag, ActionState token, int step) {
        this.step = step;
        this.owner = owner;
        this.ok = okFlag;
        this.token = token;
    }

    /**
     * The argument is ignored; the work depends only on step, ok and the shared token.
     */
    @Override
    public final void accept(Void ignored) {
        switch (this.step) {
            case 0: {
                IslandContext owner = this.owner;
                ActionState token = this.token;
                // The successor is built before the cancellation check. On a cancelled token it is
                // dropped and the chain stops here.
                ActionTask next = new ActionTask(owner, token, this.ok, 1);
                if (!token.cancelled) {
                    // Example: generation 4 becomes 5 and the dispatcher is tagged 5. If cancelled
                    // is set, or generation moves to 6, while newSimpleOwner runs, the returned
                    // handle is not stored, so pending never points at a superseded call.
                    long generation = token.generation + 1L;
                    token.generation = generation;
                    // The trailing 10 is passed the same way in every ResultDispatcher built in
                    // this method.
                    ActionState started = owner.newSimpleOwner(new ResultDispatcher(token, generation, next, 10));
                    if (!token.cancelled && token.generation == generation) {
                        token.pending = started;
                    }
                }
                return;
            }
            case 1: {
                IslandContext owner = this.owner;
                ActionState token = this.token;
                ActionTask next = new ActionTask(owner, token, this.ok, 2);
                if (!token.cancelled) {
                    long generation = token.generation + 1L;
                    token.generation = generation;
                    // This call returns a Cancelable rather than an ActionState, and pending takes
                    // either type.
                    Cancelable started = owner.newWeatherLifecycle(new ResultDispatcher(token, generation, next, 10));
                    if (!token.cancelled && token.generation == generation) {
                        token.pending = started;
                    }
                }
                return;
            }
            case 2: {
                IslandContext owner = this.owner;
                ActionState token = this.token;
                ActionTask next = new ActionTask(owner, this.ok, token, 3);
                if (!token.cancelled) {
                    long generation = token.generation + 1L;
                    token.generation = generation;
                    ActionState started = owner.newMusicScope(new ResultDispatcher(token, generation, next, 10));
                    if (!token.cancelled && token.generation == generation) {
                        token.pending = started;
                    }
                }
                return;
            }
            case 3: {
                ActionState token = this.token;
                IslandContext owner = this.owner;
                // Step 3 branches on ok. When true, it settles the island layout and presents,
                // then hands off to a UnitConsumer. When false, it starts the source scope that
                // ends in an OwnerStep.
                if (this.ok) {
                    // The refresh runs before the cancelled check, so it happens even on a
                    // cancelled token.
                    owner.layoutOwner.refreshIsland(false);
                    NotchPresentGate dispatcher = owner.transportOwner;
                    // The layout is already settled at this point. A null presenter throws here,
                    // after that change has been made.
                    Objects.requireNonNull(dispatcher);
                    // Step 3 ends in a UnitConsumer built with 4, where the default branch builds
                    // it with 10.
                    UnitConsumer finisher = new UnitConsumer(token, 4);
                    if (!token.cancelled) {
                        long generation = 1L + token.generation;
                        token.generation = generation;
                        Cancelable handle = dispatcher.newTask(new ResultDispatcher(token, generation, finisher, 10));
                        if (!token.cancelled && token.generation == generation) {
                            token.pending = handle;
                        }
                    }
                } else {
                    // The OwnerStep here is built with 10, while the default branch builds it with
                    // 0.
                    OwnerStep callback = new OwnerStep(owner, token, 10);
                    if (!token.cancelled) {
                        long generation = 1L + token.generation;
                        token.generation = generation;
                        ActionState started = owner.newSourceScope(new ResultDispatcher(token, generation, callback, 10));
                        if (!token.cancelled && token.generation == generation) {
                            token.pending = started;
                        }
                    }
                }
                return;
            }
            case 4: {
                IslandContext owner = this.owner;
                ActionState token = this.token;
                ActionTask next = new ActionTask(owner, token, this.ok, 5);
                if (!token.cancelled) {
                    long generation = token.generation + 1L;
                    token.generation = generation;
                    ActionState started = owner.newSimpleOwner(new ResultDispatcher(token, generation, next, 10));
                    if (!token.cancelled && token.generation == generation) {
                        token.pending = started;
                    }
                }
                return;
            }
            case 5: {
                IslandContext owner = this.owner;
                ActionState token = this.token;
                ActionTask next = new ActionTask(owner, this.ok, token, 6);
                if (!token.cancelled) {
                    long generation = token.generation + 1L;
                    token.generation = generation;
                    Cancelable started = owner.newWeatherLifecycle(new ResultDispatcher(token, generation, next, 10));
                    if (!token.cancelled && token.generation == generation) {
                        token.pending = started;
                    }
                }
                return;
            }
            // The default branch inverts step 3. ok starts the source scope, and otherwise it
            // settles the island layout and presents.
            default: {
                ActionState token = this.token;
                IslandContext owner = this.owner;
                if (this.ok) {
                    OwnerStep ownerStep = new OwnerStep(owner, token, 0);
                    if (!token.cancelled) {
                        long generation = 1L + token.generation;
                        token.generation = generation;
                        ActionState started = owner.newSourceScope(new ResultDispatcher(token, generation, ownerStep, 10));
                        if (!token.cancelled && token.generation == generation) {
                            token.pending = started;
                        }
                    }
                } else {
                    owner.layoutOwner.refreshIsland(false);
                    NotchPresentGate dispatcher = owner.transportOwner;
                    Objects.requireNonNull(dispatcher);
                    UnitConsumer finisher = new UnitConsumer(token, 10);
                    if (!token.cancelled) {
                        long generation = 1L + token.generation;
                        token.generation = generation;
                        Cancelable handle = dispatcher.newTask(new ResultDispatcher(token, generation, finisher, 10));
                        if (!token.cancelled && token.generation == generation) {
                            token.pending = handle;
                        }
                    }
                }
                return;
            }
        }
    }
}
