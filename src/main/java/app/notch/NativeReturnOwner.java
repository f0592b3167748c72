/*
 * Drives, on the main thread, the return of a music or notification view to a computed horizontal
 * end position and then hides it. transitionTo computes the end translation and picks one of three
 * paths. If the view is already there it hides it at once; if no transition is active it queues a
 * PendingTransition through the handler; otherwise it parks the callback on the source's
 * TouchSequenceState listeners. finishTransition snaps the view, schedules a delayed layer
 * release, hides the view and flushes those listeners. close bumps each state's timestamp so stale
 * work fails its checks, cancels tweens and animators, and rethrows the first failure.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Objects;

public final class NativeReturnOwner implements AutoCloseable {

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds one TouchSequenceState per PlaybackSource, all filled by the constructor, so a lookup
     * with any non-null source finds a state.
     */
    public final EnumMap<PlaybackSource, TouchSequenceState> states =
            new EnumMap<>(PlaybackSource.class);
    /**
     * Holds live transitions in insertion order; remove() marks an entry started and drops it
     * here, so it is never advanced again.
     */
    public final LinkedHashSet<PendingTransition> transitions = new LinkedHashSet<>();
    /**
     * Holds views whose hardware layer is released by a task posted 16 ms after finishTransition;
     * close releases any still listed.
     */
    public final ArrayList<BoundView> boundViews = new ArrayList<>();

    public AnimationController controller;
    public AccessibilityService service;
    public volatile boolean closed;
    public boolean paused;
    public boolean completed;

    public NativeReturnOwner(AccessibilityService service, AnimationController controller) {
        checkMainThread();
        this.service = Objects.requireNonNull(service, "actual accessibility service");
        this.controller = controller;
        // Construction fails unless the controller's host treats this exact service as active, the
        // same test isValid repeats later.
        if (!controller.host.isActiveService(service)) {
            throw new IllegalStateException("Return owner requires its current service");
        }
        for (PlaybackSource source : PlaybackSource.values()) {
            states.put(source, new TouchSequenceState(source));
        }
    }

    public void cancelFor(View view) {
        checkMainThread();
        ensureValid();
        // Only states whose pending animation targets this very view instance are cleared, and
        // their waiting callbacks are dropped without running.
        for (TouchSequenceState state : states.values()) {
            AnimationState pending = state.pending;
            if (pending != null && pending.view == view) {
                clearPending(state);
                state.active = false;
                state.listeners.clear();
            }
        }
    }

    public void transitionTo(PlaybackSource target, Runnable callback) {
        checkMainThread();
        ensureValid();
        if (target == null)
            return;
        TouchSequenceState owner = states.get(target);
        View returnView = IslandContext.pickView(controller.host, target);
        // The paired view belongs to the opposite source: NOTIFICATION pairs with MUSIC, and any
        // other target pairs with NOTIFICATION.
        View other = IslandContext.pickView(controller.host, target == PlaybackSource.NOTIFICATION
                ? PlaybackSource.MUSIC
                : PlaybackSource.NOTIFICATION);
        // With no view to move, the callback still runs at once and the gesture slot is left
        // untouched.
        if (returnView == null) {
            if (callback != null)
                callback.run();
            return;
        }

        controller.host.gestureOwner.resetSlot(target);

        // For example, a notch width of 100 and a dimension of 6 give 156, so endX is -156 with
        // the preference on and 156 with it off.
        float endX = computeTranslation(
                controller.host.config.getNotchWidthPref(),
                controller.host.service.getResources().getDimensionPixelSize(R.dimen._3sdp),
                controller.host.getPrefBoolean("second_round_notch_pos", true));
        // Exact float equality means the view already sits at the end, so it is hidden without
        // animating.
        if (returnView.getTranslationX() == endX) {
            startHide(owner, returnView);
            if (callback != null)
                callback.run();
        } else if (!owner.active) {
            PendingTransition transition = new PendingTransition(
                    owner,
                    returnView,
                    other,
                    endX,
                    callback);
            transitions.add(transition);
            // The start is posted rather than run inline, and post queues nothing once the owner
            // is closed.
            post(new TaskRunnable3(this, transition, owner, target, returnView, 1));
        } else if (callback != null) {
            // a transition is already running; run the callback once it finishes
            owner.listeners.add(callback);
        }
    }

    @Override
    public void close() {
        checkMainThread();
        if (closed)
            return;
        closed = true;
        handler.removeCallbacksAndMessages(null);
        RuntimeException failure = null;
        try {
            for (TouchSequenceState state : states.values()) {
                // Bumping the timestamp makes every AnimationState or PendingTransition captured
                // earlier fail isCurrent and advanceIfChanged.
                state.timestamp++;
                try {
                    // Each cleanup step catches its own error, so one failing state does not stop
                    // the others from being reset.
                    cancelTransitions(state);
                } catch (RuntimeException error) {
                    failure = remember(failure, error);
                }
                try {
                    clearPending(state);
                } catch (RuntimeException error) {
                    failure = remember(failure, error);
                }
                state.active = false;
                state.listeners.clear();
            }
            // Iterates a copy because releaseBoundView removes entries from boundViews.
            for (BoundView bound : new ArrayList<>(boundViews)) {
                try {
                    releaseBoundView(bound);
                } catch (RuntimeException error) {
                    failure = remember(failure, error);
                }
            }
        } finally {
            // References are dropped even if an unchecked error other than RuntimeException
            // escapes the loops.
            boundViews.clear();
            controller = null;
            service = null;
        }
        if (failure != null)
            throw failure;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Native return ownership requires main thread");
    }

    // Records the new phase only if the transition is still live and at the expected phase.
    public static boolean advanceIfChanged(PendingTransition item, int expectedPhase) {
        // For example, with phase 1 and counter 0, a call expecting 1 sets counter to 1 and
        // returns true, and a repeat call returns false because counter already equals 1.
        if (item.started
                || item.item.timestamp != item.startTime
                || item.phase != expectedPhase
                || item.counter == expectedPhase) {
            return false;
        }
        item.counter = expectedPhase;
        item.tween = null;
        return true;
    }

    public void restoreOtherView(AnimationState phase) {
        TouchSequenceState owner = phase.info;
        // When the controller reports the target enabled, the paired view is left where it is.
        if (controller.isTargetEnabled(owner.owner))
            return;
        View other = phase.pairedView;
        if (other == null)
            return;
        other.setTranslationX(phase.endX);
        // Only a visible paired view causes the opposite source's return visibility in host state
        // to be set to INVISIBLE.
        if (other.getVisibility() != View.VISIBLE)
            return;
        PlaybackSource opposite = owner.owner == PlaybackSource.NOTIFICATION
                ? PlaybackSource.MUSIC
                : PlaybackSource.NOTIFICATION;
        ViewVisibilityOwner state = controller.host.state;
        if (opposite == PlaybackSource.MUSIC) {
            state.setMusicReturnVisibility(View.INVISIBLE);
            return;
        }
        state.setNotificationReturnVisibility(View.INVISIBLE);
    }

    public void startHide(TouchSequenceState owner, View view) {
        if (controller.isTargetEnabled(owner.owner))
            return;
        ViewVisibilityOwner state = controller.host.state;
        if (owner.owner == PlaybackSource.MUSIC)
            state.setMusicReturnVisibility(View.INVISIBLE);
        else
            state.setNotificationReturnVisibility(View.INVISIBLE);
        view.setVisibility(View.INVISIBLE);
        PendingTransition transition = new PendingTransition(
                owner,
                view,
                null,
                0.0f,
                null);
        transitions.add(transition);
        // The first phase of a fresh transition is 1, and the consumer is given that phase so
        // advanceIfChanged can match it.
        int phase = ++transition.phase;
        try {
            transition.tween = controller.observe(new NotificationToggleConsumer(
                    this, transition, phase, owner, 0));
        } catch (RuntimeException error) {
            // If observing fails, the transition is removed first so the set does not keep an
            // entry that nothing will finish.
            remove(transition);
            throw error;
        }
    }

    public static float computeTranslation(
            int width,
            int offset,
            boolean secondRoundEnabled) {
        float translate = width + offset + 50;
        return secondRoundEnabled ? 0.0f - translate : translate + 0.0f;
    }

    public void post(Runnable action) {
        // Wraps the action in a TaskDispatcher tagged 19; nothing is queued after close.
        if (!closed)
            handler.post(new TaskDispatcher(this, 19, action));
    }

    private static RuntimeException remember(RuntimeException first, RuntimeException next) {
        if (first == null)
            return next;
        // Skips adding an error to itself, which addSuppressed rejects with an exception.
        if (first != next)
            first.addSuppressed(next);
        return first;
    }

    public static void clearPending(TouchSequenceState owner) {
        AnimationState phase = owner.pending;
        if (phase == null)
            return;
        owner.pending = null;
        Animator animator = phase.animator;
        if (animator != null) {
            // Listeners are removed before cancel so that cancel fires no end callback that could
            // reach finishTransition.
            animator.removeAllListeners();
            phase.animator.removeAllUpdateListeners();
            phase.animator.cancel();
            phase.animator = null;
        }
        // A running phase may have switched the view to a hardware layer, so the layer is reset to
        // none.
        if (phase.running) {
            View view = phase.view;
            if (view.getLayerType() == View.LAYER_TYPE_HARDWARE)
                view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        phase.running = false;
    }

    public void releaseBoundView(BoundView bound) {
        if (!boundViews.remove(bound))
            return;
        TouchSequenceState owner = bound.owner;
        // The layer is kept when a newer animation is pending or the controller reports the target
        // enabled.
        if (owner.pending != null || controller.isTargetEnabled(owner.owner))
            return;
        View view = bound.view;
        if (view.getLayerType() == View.LAYER_TYPE_HARDWARE)
            view.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    public void cancelTransitions(TouchSequenceState owner) {
        // Works on a snapshot because remove() changes the set, and every matching tween is
        // cancelled even if an earlier cancel throws.
        ArrayList<PendingTransition> stale = new ArrayList<>(transitions);
        RuntimeException failure = null;
        for (PendingTransition item : stale) {
            if (item.item != owner)
                continue;
            Cancelable task = item.tween;
            remove(item);
            if (task != null) {
                try {
                    task.cancel();
                } catch (RuntimeException error) {
                    failure = remember(failure, error);
                }
            }
        }
        if (failure != null)
            throw failure;
    }

    public void finishTransition(AnimationState phase) {
        TouchSequenceState owner = phase.info;
        View view = phase.view;
        view.setTranslationX(phase.endX);
        owner.pending = null;
        phase.animator = null;
        if (phase.running) {
            BoundView bound = new BoundView(owner, view);
            boundViews.add(bound);
            // Layer release is deferred 16 ms through a TaskDispatcher tagged 20, and the
            // BoundView stays listed until it runs or close releases it.
            handler.postDelayed(new TaskDispatcher(this, 20, bound), 16L);
            phase.running = false;
        }
        owner.active = false;
        // When the target is enabled, waiting callbacks are discarded rather than run, and the
        // view stays shown.
        if (controller.isTargetEnabled(owner.owner)) {
            owner.listeners.clear();
            return;
        }
        startHide(owner, view);
        flushListeners(owner);
        // closes this owner if its service has been replaced meanwhile
        isValid();
    }

    public void remove(PendingTransition transition) {
        transition.started = true;
        transition.tween = null;
        transitions.remove(transition);
    }

    public void flushListeners(TouchSequenceState owner) {
        // Listeners are copied and cleared first, so callbacks added while they run wait for the
        // next flush; the loop stops if the owner becomes invalid midway.
        ArrayList<Runnable> listeners = new ArrayList<>(owner.listeners);
        owner.listeners.clear();
        for (Runnable listener : listeners) {
            if (!isValid())
                return;
            listener.run();
        }
    }

    public boolean isCurrent(AnimationState item) {
        // An animation counts as current only while the owner is valid, its state's timestamp is
        // unchanged and it is still that state's pending animation.
        return isValid()
                && item.info.timestamp == item.startTime
                && item.info.pending == item;
    }

    public boolean isValid() {
        if (closed)
            return false;
        // A failed service check has a side effect: it closes this owner, so it must run on the
        // main thread.
        if (controller.host.isActiveService(service))
            return true;
        close();
        return false;
    }

    public void ensureValid() {
        if (!isValid())
            throw new IllegalStateException("Native return owner is closed or replaced");
    }

}
