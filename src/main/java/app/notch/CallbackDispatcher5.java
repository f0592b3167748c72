/*
 * Runs one step of the notch's chained asynchronous actions: each instance binds an IslandContext,
 * a shared ActionState and a kind number, and accept switches on that kind. Most kinds start a
 * further operation on the context or its transport gate and hand it a ResultDispatcher wrapping
 * the next CallbackDispatcher5, so one chain passes through several instances sharing the same
 * ActionState; for example kind 7 leads to 0, then 18, then 21. The chains built here end with
 * complete(null) on the state, or by handing the state to a UnitConsumer or to bindMusicSource.
 * Every start through a ResultDispatcher uses the same guard: skip when the state is cancelled,
 * bump its generation, and record the returned handle as pending only if nothing changed the state
 * during the start call.
 */
package app.notch;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Raw Consumer whose value type depends on kind: Void steps expect null and Boolean steps expect a
 * Boolean, and a value of any other type fails with ClassCastException at the cast.
 */
public final class CallbackDispatcher5 implements Consumer {
    /**
     * Context whose operations each step starts; it is passed unchanged to every follow-up
     * dispatcher.
     */
    public final IslandContext owner;

    /**
     * Shared across the whole chain: it holds cancelled, generation and pending, and it is the
     * object that is finally completed.
     */
    public final ActionState state;
    /**
     * Selects the branch in accept; values 0 to 28 have their own case and any other value, 29
     * included, takes the default branch.
     */
    public final int kind;


    /**
     * Arguments are stored as given with no checks; a null owner only shows up later, at
     * owner.getClass() or a field read inside accept.
     */
    public CallbackDispatcher5(IslandContext islandContext, ActionState actionState, int kind) {
        this.kind = kind;
        this.owner = islandContext;
        this.state = actionState;
    }

    @Override
    public final void accept(Object obj) {
        // Branches take three shapes: start the next step under the generation guard, decide on a
        // Boolean result (kinds 5 and 12), or finish by refreshing the island or requesting a hide
        // check and completing the state.
        switch (this.kind) {
            case 0:
                // A cast to Void succeeds only for null, so this step expects the preceding
                // operation to report a null result.
                Void signal0 = (Void) obj;
                IslandContext islandContext2 = this.owner;
                // getClass() serves only as a null check on the owner, throwing
                // NullPointerException before any work starts.
                islandContext2.getClass();
                ActionState actionState = this.state;
                // Kind 0 continues chain 7 -> 0 -> 18 -> 21; the next step is built before the
                // cancellation check and is simply dropped when the state is cancelled.
                CallbackDispatcher5 nextStep18 = new CallbackDispatcher5(islandContext2, actionState, 18);
                // A cancelled state ends the chain here silently: no operation starts, and
                // generation and pending stay as they were.
                if (!actionState.cancelled) {
                    // Each start gets a fresh generation: with generation 4 this step writes 5 and
                    // hands 5 to the ResultDispatcher together with the next step.
                    long generation = actionState.generation + 1;
                    actionState.generation = generation;
                    ScopedContinuation handle = islandContext2.newWeatherLifecycle(new ResultDispatcher(actionState, generation, nextStep18, 10));
                    // The start call may run callbacks synchronously; if they cancelled the state
                    // or started another step, generation is no longer 5 in the example, so this
                    // handle is not stored and pending keeps the newer operation.
                    if (!actionState.cancelled && actionState.generation == generation) {
                        actionState.pending = handle;
                    }
                }
                return;
            case 1:
                Void signal1 = (Void) obj;
                IslandContext islandContext3 = this.owner;
                islandContext3.getClass();
                ActionState actionState2 = this.state;
                // Kind 1 is the source-scope step of chain 3 -> 6 -> 11 -> 1 -> 16.
                CallbackDispatcher5 nextStep16 = new CallbackDispatcher5(islandContext3, actionState2, 16);
                if (!actionState2.cancelled) {
                    long generation = actionState2.generation + 1;
                    actionState2.generation = generation;
                    ActionState handle = islandContext3.newSourceScope(new ResultDispatcher(actionState2, generation, nextStep16, 10));
                    if (!actionState2.cancelled && actionState2.generation == generation) {
                        actionState2.pending = handle;
                    }
                }
                return;
            case 2:
                Void signal2 = (Void) obj;
                IslandContext islandContext4 = this.owner;
                islandContext4.getClass();
                ActionState actionState4 = this.state;
                // Kind 2 opens the call chain: the ongoing system call layout first, then kinds 17
                // and 20, and finally 26.
                CallbackDispatcher5 nextStep17 = new CallbackDispatcher5(islandContext4, actionState4, 17);
                if (!actionState4.cancelled) {
                    long generation = actionState4.generation + 1;
                    actionState4.generation = generation;
                    ResultDispatcher resultDispatcher = new ResultDispatcher(actionState4, generation, nextStep17, 10);
                    // The same false argument is passed for both call layouts; the returned handle
                    // becomes pending under the usual generation guard.
                    ActionState handle = islandContext4.startCall(NotchLayoutType.ONGOING_SYSTEM_CALL, false, resultDispatcher);
                    if (!actionState4.cancelled && actionState4.generation == generation) {
                        actionState4.pending = handle;
                    }
                }
                return;
            case 3:
                Void signal3 = (Void) obj;
                IslandContext islandContext5 = this.owner;
                islandContext5.getClass();
                ActionState actionState5 = this.state;
                // Kind 3 begins chain 3 -> 6 -> 11 -> 1 -> 16, which ends in a transport task
                // handled by UnitConsumer kind 7.
                CallbackDispatcher5 nextStep6 = new CallbackDispatcher5(islandContext5, actionState5, 6);
                if (!actionState5.cancelled) {
                    long generation = actionState5.generation + 1;
                    actionState5.generation = generation;
                    ActionState handle = islandContext5.newSimpleOwner(new ResultDispatcher(actionState5, generation, nextStep6, 10));
                    if (!actionState5.cancelled && actionState5.generation == generation) {
                        actionState5.pending = handle;
                    }
                }
                return;
            case 4:
                Void signal4 = (Void) obj;
                IslandContext islandContext6 = this.owner;
                islandContext6.getClass();
                ActionState actionState7 = this.state;
                // Kind 4 has the same shape as kind 3 but runs 4 -> 9 -> 24 -> 13 -> 22, reaching
                // the music scope before the source scope.
                CallbackDispatcher5 nextStep9 = new CallbackDispatcher5(islandContext6, actionState7, 9);
                if (!actionState7.cancelled) {
                    long generation = actionState7.generation + 1;
                    actionState7.generation = generation;
                    ActionState handle = islandContext6.newSimpleOwner(new ResultDispatcher(actionState7, generation, nextStep9, 10));
                    if (!actionState7.cancelled && actionState7.generation == generation) {
                        actionState7.pending = handle;
                    }
                }
                return;
            case 5:
                // Boolean step: a non-Boolean value fails the cast, and null counts as false
                // because Boolean.TRUE.equals(null) is false.
                Boolean bool = (Boolean) obj;
                IslandContext islandContext7 = this.owner;
                islandContext7.getClass();
                boolean equals = Boolean.TRUE.equals(bool);
                ActionState actionState9 = this.state;
                // False or null completes the chain with no result; true hands the same state to
                // bindMusicSource, which then decides how it finishes.
                if (!equals) {
                    actionState9.complete(null);
                    return;
                } else {
                    islandContext7.bindMusicSource(actionState9);
                    return;
                }
            case 6:
                Void signal6 = (Void) obj;
                IslandContext islandContext8 = this.owner;
                islandContext8.getClass();
                ActionState actionState10 = this.state;
                // Kind 6 is the weather step of chain 3, leading to kind 11.
                CallbackDispatcher5 nextStep11 = new CallbackDispatcher5(islandContext8, actionState10, 11);
                if (!actionState10.cancelled) {
                    long generation = actionState10.generation + 1;
                    actionState10.generation = generation;
                    ScopedContinuation handle = islandContext8.newWeatherLifecycle(new ResultDispatcher(actionState10, generation, nextStep11, 10));
                    if (!actionState10.cancelled && actionState10.generation == generation) {
                        actionState10.pending = handle;
                    }
                }
                return;
            case 7:
                Void signal7 = (Void) obj;
                IslandContext islandContext9 = this.owner;
                islandContext9.getClass();
                ActionState actionState11 = this.state;
                // Kind 7 begins chain 7 -> 0 -> 18 -> 21, which ends in a transport task handled
                // by UnitConsumer kind 9.
                CallbackDispatcher5 nextStep0 = new CallbackDispatcher5(islandContext9, actionState11, 0);
                if (!actionState11.cancelled) {
                    long generation = actionState11.generation + 1;
                    actionState11.generation = generation;
                    ActionState handle = islandContext9.newSimpleOwner(new ResultDispatcher(actionState11, generation, nextStep0, 10));
                    if (!actionState11.cancelled && actionState11.generation == generation) {
                        actionState11.pending = handle;
                    }
                }
                return;
            case 8:
                // The Boolean value is ignored, and kind 8 always goes on to newSourceScope.
                Boolean bool2 = (Boolean) obj;
                IslandContext islandContext10 = this.owner;
                islandContext10.getClass();
                ActionState actionState13 = this.state;
                // Kind 8 follows the transport task of kind 10 and leads to kind 15, which
                // completes the state.
                CallbackDispatcher5 nextStep15 = new CallbackDispatcher5(islandContext10, actionState13, 15);
                if (!actionState13.cancelled) {
                    long generation = actionState13.generation + 1;
                    actionState13.generation = generation;
                    ActionState handle = islandContext10.newSourceScope(new ResultDispatcher(actionState13, generation, nextStep15, 10));
                    if (!actionState13.cancelled && actionState13.generation == generation) {
                        actionState13.pending = handle;
                    }
                }
                return;
            case 9:
                Void signal9 = (Void) obj;
                IslandContext islandContext11 = this.owner;
                islandContext11.getClass();
                ActionState actionState15 = this.state;
                // Kind 9 is the weather step of chain 4, leading to the music scope in kind 24.
                CallbackDispatcher5 nextStep24 = new CallbackDispatcher5(islandContext11, actionState15, 24);
                if (!actionState15.cancelled) {
                    long generation = actionState15.generation + 1;
                    actionState15.generation = generation;
                    ScopedContinuation handle = islandContext11.newWeatherLifecycle(new ResultDispatcher(actionState15, generation, nextStep24, 10));
                    if (!actionState15.cancelled && actionState15.generation == generation) {
                        actionState15.pending = handle;
                    }
                }
                return;
            case 10:
                Void signal10 = (Void) obj;
                IslandContext islandContext12 = this.owner;
                // Kind 10 starts on the transport gate rather than the context; requireNonNull
                // throws NullPointerException when no gate is set, before the generation is
                // bumped.
                NotchPresentGate transportGate = islandContext12.transportOwner;
                Objects.requireNonNull(transportGate);
                ActionState actionState16 = this.state;
                CallbackDispatcher5 nextStep8 = new CallbackDispatcher5(islandContext12, actionState16, 8);
                if (!actionState16.cancelled) {
                    long generation = actionState16.generation + 1;
                    actionState16.generation = generation;
                    ScheduledTask3 handle = transportGate.newTask(new ResultDispatcher(actionState16, generation, nextStep8, 10));
                    if (!actionState16.cancelled && actionState16.generation == generation) {
                        actionState16.pending = handle;
                    }
                }
                return;
            case 11:
                Void signal11 = (Void) obj;
                IslandContext islandContext13 = this.owner;
                islandContext13.getClass();
                ActionState actionState17 = this.state;
                // Kind 11 is the music step of chain 3, leading to kind 1.
                CallbackDispatcher5 nextStep1 = new CallbackDispatcher5(islandContext13, actionState17, 1);
                if (!actionState17.cancelled) {
                    long generation = actionState17.generation + 1;
                    actionState17.generation = generation;
                    ActionState handle = islandContext13.newMusicScope(new ResultDispatcher(actionState17, generation, nextStep1, 10));
                    if (!actionState17.cancelled && actionState17.generation == generation) {
                        actionState17.pending = handle;
                    }
                }
                return;
            case 12:
                IslandContext islandContext14 = this.owner;
                ActionState actionState19 = this.state;
                Boolean bool3 = (Boolean) obj;
                islandContext14.getClass();
                // Kind 12 decides whether to go on; a true result, or a false one that fails the
                // test below, completes the state with null.
                if (!Boolean.TRUE.equals(bool3)) {
                    islandContext14.musicOwner.getClass();
                    String subtitle = MusicPresenter.lastSubtitle;
                    // Going on needs notchState >= 0 and the foreground-hide rule not to apply;
                    // that rule applies only when both strings are non-null and equal and the
                    // preference is on. Example: package "a", subtitle "a", preference true gives
                    // complete(null); subtitle "b" with notchState 0 goes on.
                    if ((islandContext14.lastForegroundPkg == null || subtitle == null || !islandContext14.lastForegroundPkg.equals(subtitle)
                            || !islandContext14.getPrefBoolean("hide_notch_while_in_foreground", false)) && islandContext14.config.notchState >= 0) {
                        // This path uses then() instead of the generation guard, with
                        // CallbackDispatcher4 kind 10 and UnitConsumer kind 3 as the next pieces.
                        actionState19.then(new CallbackDispatcher4(islandContext14, 10), new UnitConsumer(actionState19, 3));
                        return;
                    }
                }
                actionState19.complete(null);
                return;
            case 13:
                Void signal13 = (Void) obj;
                IslandContext islandContext15 = this.owner;
                islandContext15.getClass();
                ActionState actionState20 = this.state;
                // Kind 13 is the source-scope step of chain 4, leading to kind 22.
                CallbackDispatcher5 nextStep22 = new CallbackDispatcher5(islandContext15, actionState20, 22);
                if (!actionState20.cancelled) {
                    long generation = actionState20.generation + 1;
                    actionState20.generation = generation;
                    ActionState handle = islandContext15.newSourceScope(new ResultDispatcher(actionState20, generation, nextStep22, 10));
                    if (!actionState20.cancelled && actionState20.generation == generation) {
                        actionState20.pending = handle;
                    }
                }
                return;
            case 14:
                Void signal14 = (Void) obj;
                IslandContext islandContext16 = this.owner;
                islandContext16.getClass();
                ActionState actionState22 = this.state;
                // Kind 14 begins chain 14 -> 19 -> 25 -> 27, which ends with a hide check and
                // completion.
                CallbackDispatcher5 nextStep19 = new CallbackDispatcher5(islandContext16, actionState22, 19);
                if (!actionState22.cancelled) {
                    long generation = actionState22.generation + 1;
                    actionState22.generation = generation;
                    ActionState handle = islandContext16.newMusicScope(new ResultDispatcher(actionState22, generation, nextStep19, 10));
                    if (!actionState22.cancelled && actionState22.generation == generation) {
                        actionState22.pending = handle;
                    }
                }
                return;
            case 15:
                Void signal15 = (Void) obj;
                // Kind 15 ends the chain started at kind 10: request a hide check, then complete
                // with null.
                this.owner.idleTimer.requestHideCheck();
                this.state.complete(null);
                return;
            case 16:
                Void signal16 = (Void) obj;
                IslandContext islandContext17 = this.owner;
                // Kind 16 ends chain 3; the hide check is requested before the cancellation check,
                // so it happens even on a cancelled state.
                islandContext17.idleTimer.requestHideCheck();
                NotchPresentGate transportGate2 = islandContext17.transportOwner;
                Objects.requireNonNull(transportGate2);
                ActionState actionState24 = this.state;
                UnitConsumer unitConsumer = new UnitConsumer(actionState24, 7);
                if (!actionState24.cancelled) {
                    long generation = actionState24.generation + 1;
                    actionState24.generation = generation;
                    ScheduledTask3 handle = transportGate2.newTask(new ResultDispatcher(actionState24, generation, unitConsumer, 10));
                    if (!actionState24.cancelled && actionState24.generation == generation) {
                        actionState24.pending = handle;
                    }
                }
                return;
            case 17:
                Void signal17 = (Void) obj;
                IslandContext islandContext18 = this.owner;
                islandContext18.getClass();
                // Kind 17 runs after the system call step: then() continues with
                // CallbackDispatcher4 kind 12 and kind 20 on this same state.
                CallbackDispatcher4 callbackDispatcher4 = new CallbackDispatcher4(islandContext18, 12);
                ActionState actionState25 = this.state;
                actionState25.then(callbackDispatcher4, new CallbackDispatcher5(islandContext18, actionState25, 20));
                return;
            case 18:
                Void signal18 = (Void) obj;
                IslandContext islandContext19 = this.owner;
                islandContext19.getClass();
                ActionState actionState26 = this.state;
                // Kind 18 is the loop step of chain 7, leading to kind 21.
                CallbackDispatcher5 nextStep21 = new CallbackDispatcher5(islandContext19, actionState26, 21);
                if (!actionState26.cancelled) {
                    long generation = actionState26.generation + 1;
                    actionState26.generation = generation;
                    ActionState handle = islandContext19.newLoopOwner(new ResultDispatcher(actionState26, generation, nextStep21, 10));
                    if (!actionState26.cancelled && actionState26.generation == generation) {
                        actionState26.pending = handle;
                    }
                }
                return;
            case 19:
                Void signal19 = (Void) obj;
                IslandContext islandContext20 = this.owner;
                islandContext20.getClass();
                ActionState actionState28 = this.state;
                // Kind 19 is the source-scope step of chain 14, leading to the transport task in
                // kind 25.
                CallbackDispatcher5 nextStep25 = new CallbackDispatcher5(islandContext20, actionState28, 25);
                if (!actionState28.cancelled) {
                    long generation = actionState28.generation + 1;
                    actionState28.generation = generation;
                    ActionState handle = islandContext20.newSourceScope(new ResultDispatcher(actionState28, generation, nextStep25, 10));
                    if (!actionState28.cancelled && actionState28.generation == generation) {
                        actionState28.pending = handle;
                    }
                }
                return;
            case 20:
                Void signal20 = (Void) obj;
                IslandContext islandContext21 = this.owner;
                islandContext21.getClass();
                ActionState actionState30 = this.state;
                // Kind 20 starts the ongoing other-call layout, and its result goes to kind 26.
                CallbackDispatcher5 nextStep26 = new CallbackDispatcher5(islandContext21, actionState30, 26);
                if (!actionState30.cancelled) {
                    long generation = actionState30.generation + 1;
                    actionState30.generation = generation;
                    ResultDispatcher resultDispatcher = new ResultDispatcher(actionState30, generation, nextStep26, 10);
                    ActionState handle = islandContext21.startCall(NotchLayoutType.ONGOING_OTHER_CALL, false, resultDispatcher);
                    if (!actionState30.cancelled && actionState30.generation == generation) {
                        actionState30.pending = handle;
                    }
                }
                return;
            case 21:
                Void signal21 = (Void) obj;
                IslandContext islandContext22 = this.owner;
                // Kind 21 ends chain 7; the island is refreshed before the cancellation check, so
                // the refresh happens even on a cancelled state.
                islandContext22.layoutOwner.refreshIsland(false);
                NotchPresentGate transportGate3 = islandContext22.transportOwner;
                Objects.requireNonNull(transportGate3);
                ActionState actionState31 = this.state;
                UnitConsumer unitConsumer2 = new UnitConsumer(actionState31, 9);
                if (!actionState31.cancelled) {
                    long generation = actionState31.generation + 1;
                    actionState31.generation = generation;
                    ScheduledTask3 handle = transportGate3.newTask(new ResultDispatcher(actionState31, generation, unitConsumer2, 10));
                    if (!actionState31.cancelled && actionState31.generation == generation) {
                        actionState31.pending = handle;
                    }
                }
                return;
            case 22:
                Void signal22 = (Void) obj;
                IslandContext islandContext23 = this.owner;
                islandContext23.idleTimer.requestHideCheck();
                NotchPresentGate transportGate4 = islandContext23.transportOwner;
                Objects.requireNonNull(transportGate4);
                ActionState actionState32 = this.state;
                // Kind 22 ends chain 4 in the same way as kind 16 but passes UnitConsumer kind 8.
                UnitConsumer unitConsumer3 = new UnitConsumer(actionState32, 8);
                if (!actionState32.cancelled) {
                    long generation = actionState32.generation + 1;
                    actionState32.generation = generation;
                    ScheduledTask3 handle = transportGate4.newTask(new ResultDispatcher(actionState32, generation, unitConsumer3, 10));
                    if (!actionState32.cancelled && actionState32.generation == generation) {
                        actionState32.pending = handle;
                    }
                }
                return;
            case 23:
                Void signal23 = (Void) obj;
                IslandContext islandContext24 = this.owner;
                islandContext24.getClass();
                ActionState actionState33 = this.state;
                // Kind 23 begins chain 23 -> 28 -> 29: source scope, transport task, then
                // completion in the default branch.
                CallbackDispatcher5 nextStep28 = new CallbackDispatcher5(islandContext24, actionState33, 28);
                if (!actionState33.cancelled) {
                    long generation = actionState33.generation + 1;
                    actionState33.generation = generation;
                    ActionState handle = islandContext24.newSourceScope(new ResultDispatcher(actionState33, generation, nextStep28, 10));
                    if (!actionState33.cancelled && actionState33.generation == generation) {
                        actionState33.pending = handle;
                    }
                }
                return;
            case 24:
                Void signal24 = (Void) obj;
                IslandContext islandContext25 = this.owner;
                islandContext25.getClass();
                ActionState actionState35 = this.state;
                // Kind 24 is the music step of chain 4, leading to kind 13.
                CallbackDispatcher5 nextStep13 = new CallbackDispatcher5(islandContext25, actionState35, 13);
                if (!actionState35.cancelled) {
                    long generation = actionState35.generation + 1;
                    actionState35.generation = generation;
                    ActionState handle = islandContext25.newMusicScope(new ResultDispatcher(actionState35, generation, nextStep13, 10));
                    if (!actionState35.cancelled && actionState35.generation == generation) {
                        actionState35.pending = handle;
                    }
                }
                return;
            case 25:
                Void signal25 = (Void) obj;
                IslandContext islandContext26 = this.owner;
                NotchPresentGate transportGate5 = islandContext26.transportOwner;
                Objects.requireNonNull(transportGate5);
                ActionState actionState37 = this.state;
                // Kind 25 starts the transport task whose Boolean result is handled by kind 27.
                CallbackDispatcher5 nextStep27 = new CallbackDispatcher5(islandContext26, actionState37, 27);
                if (!actionState37.cancelled) {
                    long generation = actionState37.generation + 1;
                    actionState37.generation = generation;
                    ScheduledTask3 handle = transportGate5.newTask(new ResultDispatcher(actionState37, generation, nextStep27, 10));
                    if (!actionState37.cancelled && actionState37.generation == generation) {
                        actionState37.pending = handle;
                    }
                }
                return;
            case 26:
                Void signal26 = (Void) obj;
                // Kind 26 ends the call chain: refresh the island, then complete with null.
                this.owner.layoutOwner.refreshIsland(false);
                this.state.complete(null);
                return;
            case 27:
                // The Boolean result is cast but not used; this step always requests a hide check
                // and completes.
                Boolean bool4 = (Boolean) obj;
                this.owner.idleTimer.requestHideCheck();
                this.state.complete(null);
                return;
            case 28:
                Void signal28 = (Void) obj;
                IslandContext islandContext27 = this.owner;
                NotchPresentGate transportGate6 = islandContext27.transportOwner;
                Objects.requireNonNull(transportGate6);
                ActionState actionState38 = this.state;
                // Kind 28 starts the transport task whose Boolean result reaches kind 29 in the
                // default branch.
                CallbackDispatcher5 nextStep29 = new CallbackDispatcher5(islandContext27, actionState38, 29);
                if (!actionState38.cancelled) {
                    long generation = actionState38.generation + 1;
                    actionState38.generation = generation;
                    ScheduledTask3 handle = transportGate6.newTask(new ResultDispatcher(actionState38, generation, nextStep29, 10));
                    if (!actionState38.cancelled && actionState38.generation == generation) {
                        actionState38.pending = handle;
                    }
                }
                return;
            default:
                // Default covers kind 29 and any kind without its own case: cast the result to
                // Boolean, ignore it, request a hide check and complete.
                Boolean bool5 = (Boolean) obj;
                this.owner.idleTimer.requestHideCheck();
                this.state.complete(null);
                return;
        }
    }
}
