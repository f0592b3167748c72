/*
 * Guards one VoIP enable decision so it counts only while its owner is unchanged. It snapshots
 * owner.cancelCount and lastUpdate, joins pendingTasks, and isCurrent compares them again. start
 * checks the packet, then either answers at once through VoipResultCallback or posts a
 * PresentationRequest prompt to the main handler. Each path yields a child Cancelable that is
 * recorded while the continuation is current. fail reports its exception. cancel first cancels
 * every child, then reports a CancellationException. Both act only once.
 */
package app.notch;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

public final class VoipContinuation implements Cancelable {
    public final CallOverlayController owner;
    public final long startRevision;
    public final long epoch;
    public final ArrayList children;
    public final ResultCallback12 callback;
    /**
     * Volatile, so a cancel made on one thread is visible to isCurrent reads on another.
     */
    public volatile boolean cancelled;
    public Object result;

    public VoipContinuation(CallOverlayController owner, ResultCallback12 callback) {
        this.owner = owner;
        this.startRevision = owner.cancelCount;
        this.epoch = owner.lastUpdate;
        this.children = new ArrayList();
        this.callback = Objects.requireNonNull(callback);
        owner.pendingTasks.add(this);
    }

    public final void start(CallEvent packet, BooleanSupplier isReady, Runnable dismissFromOngoing, Runnable dismissAll, boolean canDismiss) {
        // An inactive owner or a null or invalid packet fails at once; no child is created or
        // recorded.
        if (!this.owner.isActive() || packet == null || !packet.isValid()) {
            this.fail(new CancellationException("VoIP packet is no longer current"));
        } else {
            final VoipManager controller = this.owner.gestureController;
            final GuardedCondition childReadySupplier = new GuardedCondition(this, packet, isReady, 5);
            final VoipResultCallback vfc = new VoipResultCallback(this, dismissAll, canDismiss, packet, isReady, dismissFromOngoing);
            controller.getClass();
            // The rest of start must run on the main thread.
            VoipManager.ensureMainThread();
            Object child;
            evaluate: {
                // The packet must come from this same manager; otherwise the callback gets a
                // CancellationException with a kind-0 releaser as the child.
                if (packet.source == controller && packet.isValid()) {
                    Context context = controller.context;
                    // The handoff marker: the post version in bits, the handoff entry in next.
                    NestedBitSet binding = packet.reservation;
                    VoipState state = packet.state;
                    ConditionCheck3 promptCheck = new ConditionCheck3(packet, 17, childReadySupplier);
                    // Only these three states, with a context, go on; any other state answers
                    // FALSE.
                    if (context != null && (state == VoipState.INCOMING || state == VoipState.ONGOING || state == VoipState.ACTIVE)) {
                        // Without a reservation the answer is simply whether feature 2 is enabled.
                        if (binding == null) {
                            vfc.onResult(SettingsHelper.checkFeature(context, 2), null);
                            child = new ResourceReleaser(4);
                        } else {
                            LockedState call = (LockedState) binding.next;
                            // The epoch is read outside the lock, while the sequence counter is
                            // read inside it.
                            long generation = CallHandoff.epoch.get();
                            Object lock = CallHandoff.lock;
                            long attempt;
                            long deadline;
                            synchronized (lock) {
                                // If the handoff is no longer current the answer is FALSE, and
                                // break jumps past the prompt logic to the child bookkeeping
                                // below.
                                if (!CallHandoff.isCurrent(call, binding.bits)) {
                                    vfc.onResult(Boolean.FALSE, null);
                                    child = new ResourceReleaser(4);
                                    break evaluate;
                                }
                                long sequence = CallHandoff.generation.get();
                                // A new state or counter starts a fresh attempt with its own deadline.
                                if (call.voipState != state || call.sequence != sequence || call.generation != generation) {
                                    call.voipState = state;
                                    call.attempt += 1L;
                                    // Example: at 100000 ms uptime the deadline becomes 108000;
                                    // repeat calls with the same state and counters keep that
                                    // attempt and its 8-second window.
                                    call.deadline = SystemClock.elapsedRealtime() + 8000L;
                                    call.sequence = sequence;
                                    call.generation = generation;
                                }
                                // Both values are copied while the lock is held, so the snapshot
                                // below pairs them consistently.
                                attempt = call.attempt;
                                deadline = call.deadline;
                            }
                            ValidityToken snapshot = new ValidityToken(call, binding.bits, attempt, generation, state);
                            // If the feature is on and the snapshot still holds, the stored
                            // preference decides, defaulting to true; otherwise the user is
                            // prompted.
                            if (SettingsHelper.checkFeature(context, 2) && snapshot.isValid()) {
                                vfc.onResult(SettingsHelper.readBoolean(context, "key_voip_call_enable", true), null);
                                child = new ResourceReleaser(4);
                            } else {
                                PresentationRequest prompt = new PresentationRequest(context, deadline, snapshot, promptCheck, vfc);
                                // The prompt itself is kept as the child, so cancel can reach it
                                // after it is posted.
                                CallHandoff.mainHandler.post(new DelayedRequestRunnable(prompt, 1));
                                child = prompt;
                            }
                        }
                    } else {
                        vfc.onResult(Boolean.FALSE, null);
                        child = new ResourceReleaser(4);
                    }
                } else {
                    vfc.onResult(null, new CancellationException("Stale VoIP packet"));
                    child = new ResourceReleaser(0);
                }
            }
            // A continuation that went stale during evaluation does not keep the child.
            if (this.isCurrent()) {
                this.children.add(child);
            }
        }
    }

    public final void defer(DelayedCall token, Runnable extractAndCheck2) {
        // The InitTask runs only while current, and any exception it throws becomes a failure.
        this.runIfCurrent(new InitTask(this, token, extractAndCheck2, 12));
    }

    public final void fail(Exception ex) {
        if (this.cancelled) {
            return;
        }else {
            this.cancelled = true;
            this.result = null;
            final CallOverlayController owner = this.owner;
            owner.pendingTasks.remove(this);
            // Children are dropped here without being cancelled; only cancel calls cancel on them.
            this.children.clear();
            this.callback.onResult(null, ex);
        }
    }

    @Override
    public final void cancel() {
        if (this.cancelled) {
            return;
        }else {
            this.cancelled = true;
            this.result = null;
            final CallOverlayController owner = this.owner;
            owner.pendingTasks.remove(this);
            // Iterating over a copy keeps the loop stable, and a child that throws is reported to
            // owner.onError while the rest are still cancelled.
            for (final Object child : new ArrayList(this.children)) {
                try {
                    ((Cancelable) child).cancel();
                } catch (Exception ex) {
                    owner.onError(ex);
                }
            }
            this.children.clear();
            this.callback.onResult(null, new CancellationException("VoIP continuation cancelled"));
            return;
        }
    }

    public final boolean isCurrent() {
        return !this.cancelled && this.owner.isActive() && this.owner.cancelCount == this.startRevision && this.owner.lastUpdate == this.epoch;
    }

    /**
     * A stale continuation skips the task silently; an exception thrown by the task goes to fail.
     */
    public final void runIfCurrent(Runnable task) {
        if (this.isCurrent()) {
            try {
                task.run();
            } catch (Exception ex) {
                this.fail(ex);
            }
        }
    }
}
