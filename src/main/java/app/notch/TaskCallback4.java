/*
 * Completion callback that finishes one of five asynchronous jobs, chosen by kind: building a
 * multi-notification page, applying a notification appearance, resolving a tap gesture, a gesture
 * continuation, or starting a music session. Targets and arguments are stored untyped and cast in
 * the handler for the kind, so each constructor's objects must match that kind. The build, gesture
 * and continuation handlers first set a shared boolean[] cell to true to mark the job done, then
 * update the owner's pending-task state and act on the result.
 */
package app.notch;

import android.os.Looper;
import android.view.MotionEvent;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskCallback4 implements ResultCallback12, CallCallback {
    public final int kind;
    public final Object target;

    public final Object flags;
    public final Object extra;
    public final Object extra2;

    /**
     * General constructor: owner becomes the target, and the next three arguments are stored as
     * flags, extra and extra2 in that order.
     */
    public TaskCallback4(AutoCloseable owner, Object generation, Object task,
                  Object callback, int kind) {
        this.kind = kind;
        target = owner;

        flags = generation;
        extra = task;
        extra2 = callback;
    }

    /**
     * Always builds a kind-1 appearance callback; here extra holds the claim flag and flags holds
     * the completion cell.
     */
    public TaskCallback4(NotificationAppearanceTask target,
                  AtomicBoolean claimed, ResultValue callback, boolean[] completed) {
        this.kind = 1;
        this.target = target;
        extra = claimed;
        extra2 = callback;
        flags = completed;
    }

    /**
     * Always builds a kind-3 continuation callback, whatever kind is passed.
     */
    public TaskCallback4(IslandTouchController target,
                  boolean[] completed, Cancelable[] task,
                  GestureSnapshot snapshot, int kind) {
        this.kind = 3;
        this.target = target;
        flags = completed;
        extra = task;
        extra2 = snapshot;
    }

    @Override
    public final void onResult(Object token, Exception e) {
        switch(kind) {
            case 0:
                finishBuild(token, e);
                break;
            case 1:
                finishAppearance(token, e);
                break;
            case 2:
                finishGesture(token, e);
                break;
            case 3:
                finishContinuation(token, e);
                break;
            default:
                finishSession(token, e);
        }
    }

    private void finishBuild(Object token, Exception e) {
        final MultiNotifPage builder;
        final boolean[] notif;
        Void result;
        final ResultCallback12 callback12;
        result = (Void) token;
        builder = (MultiNotifPage) target;
        MultiNotifPage.checkMainThread();

        notif = (boolean[]) flags;
        notif[0] = true;

        // The task slot is read at completion time, so a task stored after this callback was made
        // is still removed; an empty slot removes nothing.
        Cancelable currentTask = ((Cancelable[]) extra)[0];

        if(currentTask != null) {
            builder.activeActions.remove(currentTask);
        }

        // The result, including any error, is forwarded only while the page can still show.
        boolean canShow = builder.canShow();

        if(canShow) {
            callback12 = (ResultCallback12) extra2;
            callback12.onResult(result, e);
        }
    }

    private void finishAppearance(Object token, Exception e) {
        final Void result;
        Looper mainLooper;

        result = (Void) token;
        final NotificationAppearanceTask holder = (NotificationAppearanceTask) target;
        final AtomicBoolean claimed = (AtomicBoolean) extra;
        // Only the first completion to win this flag does anything; later ones, from any thread,
        // are ignored.
        final boolean compareAndSet =
                claimed.compareAndSet(false, true);

        if(compareAndSet) {
            final Looper looper = Looper.myLooper();
            mainLooper = Looper.getMainLooper();
            final ResultValue style = (ResultValue) extra2;
            if(looper != mainLooper) {
                // Off the main thread the work is reposted to the manager's main handler as a
                // DispatchTask7, and the completion cell is not marked here.
                holder.notifManager.mainHandler.post(new DispatchTask7(holder, style, e, 0));
            } else {
                ((boolean[]) flags)[0] = true;
                // A cancelled holder ignores the result; otherwise the future is dropped and
                // either the error or a failure while applying the layout goes to fail.
                if(!holder.cancelled) {
                    holder.future = null;
                    if(e != null) {
                        holder.fail(e);
                    } else {
                        try {
                            holder.applyLayout(style);
                        } catch(Exception applyError) {
                            holder.fail(applyError);
                        }
                    }
                }
            }
        }
    }

    private void finishContinuation(Object token, Exception e) {
        GestureSnapshot snapshot;
        Void result;
        IslandTouchController presenter;
        boolean[] notif;
        result = (Void) token;
        presenter = (IslandTouchController) target;
        IslandTouchController.checkMainThread();
        notif = (boolean[]) flags;
        notif[0] = true;

        Cancelable currentContinuation = ((Cancelable[]) extra)[0];

        // Clears the continuation only if it is still this one, so a newer continuation started
        // meanwhile stays in place.
        if(presenter.pendingContinuation == currentContinuation) {
            presenter.pendingContinuation = null;
        }

        snapshot = (GestureSnapshot) extra2;

        if(snapshot.isAttachedAndValid()) {
            if(e == null) {
                IslandType dyn = snapshot.dynamicFunction;
                Objects.toString(dyn);
            } else {
                String.valueOf(e);
            }
        }
    }

    private void finishGesture(Object token, Exception e) {
        final Boolean result;
        result = (Boolean) token;
        final IslandTouchController controller;
        final GestureSnapshot snapshot;
        final boolean[] completed;
        controller = (IslandTouchController) target;
        IslandTouchController.checkMainThread();
        completed = (boolean[]) flags;
        completed[0] = true;
        snapshot = (GestureSnapshot) extra;
        final boolean attached = snapshot.isAttachedAndValid();
        final MotionEvent tapEvent;
        tapEvent = (MotionEvent) extra2;
        // A gesture that is no longer attached recycles the tap event and returns before
        // pendingContinuation is touched.
        if(!attached) {
            controller.recycleIfPending(tapEvent);
            return;
        }

        controller.pendingContinuation = null;
        IslandType weather = IslandType.Weather;
        IslandType music = IslandType.Music;
        IslandType function = snapshot.dynamicFunction;
        // An error, a null result, or a false music or weather result recycles the event; true
        // results, and false results for other types, go on to the branches below.
        if(e != null) {
            if(function != music && function != weather || !(e instanceof CancellationException)) {
                String.valueOf(e);
            } else {
                Objects.toString(function);
            }
            controller.recycleIfPending(tapEvent);
        } else if(result == null) {
            controller.recycleIfPending(tapEvent);
        } else if(!result && (function == music || function == weather)) {
            Objects.toString(function);
            controller.recycleIfPending(tapEvent);
        } else {
            AuthorityNodeHolder hub = controller.hub;
            if(result && function == music) {
                MusicInputSession tracker = hub.mediaRoute;
                MusicInputSession.requireMainThread();
                MusicTapValidator current = tracker.pendingAction;
                // Dispatches only when the session's current frame belongs to this gesture, was
                // dispatched, is not released and is still valid. The event is recycled even if
                // dispatch throws.
                if(current != null && current.callback == snapshot && current.resultSent
                        && !current.released && current.isStillValid()) {
                    try {
                        controller.dispatch(1, snapshot, null);
                    } finally {
                        controller.recycleIfPending(tapEvent);
                    }
                    return;
                }
            }
            if(result && function == weather) {
                WeatherProofHost tracker = hub.weather;
                WeatherProofHost.requireMain();
                WeatherProofRequest current = tracker.weatherFrame;
                if(current != null && current.callback == snapshot && current.started
                        && !current.retired && current.isValid()) {
                    try {
                        controller.dispatch(1, snapshot, null);
                    } finally {
                        controller.recycleIfPending(tapEvent);
                    }
                    return;
                }
            }
            // Any other accepted tap is dispatched as a tap; a refused one, or a music or weather
            // tap whose frame is gone, goes the ordinary way (the executor task recycles the event).
            if(result && function != music && function != weather) {
                try {
                    controller.dispatch(1, snapshot, null);
                } finally {
                    controller.recycleIfPending(tapEvent);
                }
            } else {
                // The second argument is true when the snapshot has not yet been handled.
                controller.submitAsync(snapshot, !snapshot.handled);
            }
        }
    }

    private void finishSession(Object token, Exception e) {
        MediaSessionHolder holder;
        BindingHost request;
        MusicIslandController musicIslandController;
        ResultCallback12 session;
        EmptyMarker marker;
        musicIslandController = (MusicIslandController) target;
        holder = (MediaSessionHolder) flags;
        request = (BindingHost) extra;
        session = (ResultCallback12) extra2;
        marker = (EmptyMarker) token;
        // The start is recorded only with no error, on the main looper, while the controller's
        // current source is still this holder and the request is valid.
        if(e == null && Looper.myLooper() == Looper.getMainLooper()
                && musicIslandController.currentSource == holder && request.isValid()) {
            holder.hasStarted = true;
            // lastSequence takes the holder's startTime and the pending flag is cleared.
            musicIslandController.lastSequence = holder.startTime;
            musicIslandController.controllerPending = false;
        }
        try {
            // The session callback always gets the marker and error, and completeAll runs on the
            // holder even if that callback throws.
            session.onResult(marker, e);
        } finally {
            MusicIslandController.completeAll(holder);
        }
    }
}
