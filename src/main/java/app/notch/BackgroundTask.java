/*
 * Runs one piece of background work and routes its outcome back through the owner, with the
 * integer kind choosing both the concrete types that owner, task and callback are cast to and the
 * delivery path. Most kinds call the task, then wrap either the value with the callback or the
 * error in a runnable that is posted to a Handler or handed to the owner's own post method. Kind
 * 10 instead updates views and cancels a timeout directly. The four fields are set once in the
 * constructor and read only in call, which returns null on every path that completes.
 */
package app.notch;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * A {@link Callable} that runs a wrapped task and hands its result, or its error, back to the
 * owner. {@link #kind} selects the owner type and how the result is delivered.
 */
public final class BackgroundTask implements Callable {

    /**
     * Selects the switch branch in call; any value outside 0 to 10 takes the default branch, which
     * treats owner as a MainThreadSubscriber and task as a Callable.
     */
    public final int kind;
    public final Object owner;
    public final Object task;
    public final Object callback;

    public BackgroundTask(Object owner, Object task, Object callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object call() {
        // Each branch casts the Object fields to the types it expects before doing any work, so a
        // kind that does not match the constructor arguments fails here with a ClassCastException.
        switch (kind) {
            case 0: {
                Callable<Object> work = (Callable<Object>) task;
                Consumer consumer = (Consumer) callback;
                ClockAppearanceRequest request = (ClockAppearanceRequest) owner;
                NotchOverlayController controller = request.controller;
                try {
                    Object value = work.call();
                    // Posting at the current uptime with the request as token queues the delivery
                    // to run as soon as the handler's looper reaches it, and lets the handler drop
                    // it later through removeCallbacksAndMessages with the same token.
                    controller.handler.postAtTime(new TaskRunner(request, consumer, value, 9), request, SystemClock.uptimeMillis());
                } catch (Throwable t) {
                    // Any Throwable, Errors included, is caught and posted as a DeferredAction2
                    // under the same token, so failures of work.call reach the owner instead of
                    // the executor.
                    controller.handler.postAtTime(new DeferredAction2(request, 10, t), request, SystemClock.uptimeMillis());
                }
                break;
            }
            case 1: {
                Producer producer = (Producer) task;
                Consumer consumer = (Consumer) callback;
                MainThreadSubscriber subscriber = (MainThreadSubscriber) owner;
                // The subscriber is checked both before the producer runs and again after it
                // returns, so a value acquired after the subscriber went inactive is dropped and
                // cancel is called instead of posting it.
                if (!subscriber.isActive()) {
                    subscriber.cancel();
                } else {
                    try {
                        Object value = producer.acquire();
                        if (!subscriber.isActive()) {
                            subscriber.cancel();
                        } else {
                            subscriber.post(new ConsumerRunnable2(consumer, value, 1));
                        }
                    } catch (Throwable t) {
                        subscriber.post(new DeferredAction2(subscriber, 13, t));
                    }
                }
                break;
            }
            case 2: {
                Callable<Object> requestTask = (Callable<Object>) task;
                Consumer requestCallback = (Consumer) callback;
                FaceAppearanceRequest request = (FaceAppearanceRequest) owner;
                NotchOverlayController controller = request.owner;
                try {
                    Object value = requestTask.call();
                    controller.handler.postAtTime(new TaskRunner(request, requestCallback, value, 20), request, SystemClock.uptimeMillis());
                } catch (Throwable t) {
                    controller.handler.postAtTime(() -> request.onError(t), request, SystemClock.uptimeMillis());
                }
                break;
            }
            case 3: {
                AsyncTaskHolder holder = (AsyncTaskHolder) owner;
                Callable<Object> work = (Callable<Object>) task;
                Consumer consumer = (Consumer) this.callback;
                // The cancelled flag is read once before running the work and again under the
                // pendingTasks lock, so a holder cancelled while the work ran gets neither result
                // nor error.
                if (!holder.cancelled) {
                    Object result = null;
                    Exception exception = null;
                    try {
                        result = work.call();
                    } catch (Throwable t) {
                        // An Error or other non-Exception Throwable is wrapped in a new Exception,
                        // so the DispatchTask's error slot only ever holds an Exception.
                        exception = t instanceof Exception ? (Exception) t : new Exception(t);
                    }
                    synchronized (holder.pendingTasks) {
                        if (!holder.cancelled) {
                            DispatchTask dispatchTask = new DispatchTask(holder, exception, consumer, result, 1);
                            // The task is recorded in pendingTasks before posting; Handler.post
                            // returns false when the looper is exiting, and then the entry is
                            // removed again and the holder released, so pendingTasks is not left
                            // holding a runnable that will never run.
                            holder.pendingTasks.add(dispatchTask);
                            if (!holder.owner.mainHandler.post(dispatchTask)) {
                                holder.pendingTasks.remove(dispatchTask);
                                holder.release();
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                Callable<Object> work = (Callable<Object>) task;
                Consumer consumer = (Consumer) this.callback;
                MusicSourceTask sourceTask = (MusicSourceTask) owner;
                MusicController controller = sourceTask.host;
                try {
                    Object value = work.call();
                    controller.handler.postAtTime(new TaskRunner(sourceTask, consumer, value, 22), sourceTask, SystemClock.uptimeMillis());
                } catch (Exception e) {
                    controller.handler.postAtTime(new TaskDispatcher(sourceTask, 14, e), sourceTask, SystemClock.uptimeMillis());
                }
                break;
            }
            case 5: {
                BooleanSupplier supplier5 = (BooleanSupplier) task;
                Consumer resultCallback = (Consumer) callback;
                IconLoadRequest cancelRequest = (IconLoadRequest) owner;
                try {
                    boolean asBoolean = supplier5.getAsBoolean();
                    cancelRequest.runOnMain(new DispatchTask4(resultCallback, asBoolean, 0));
                } catch (Exception error) {
                    cancelRequest.runOnMain(new ErrorDelivery(cancelRequest, error, 0));
                }
                break;
            }
            case 6: {
                NotificationExpander expander = (NotificationExpander) owner;
                SettingSupplier supplier = (SettingSupplier) task;
                Consumer consumer = (Consumer) callback;
                // At most one of result and ex is non-null when the DispatchTask5 is built; both
                // stay null if getSetting returns null without throwing.
                Exception ex = null;
                Boolean result = null;
                try {
                    result = supplier.getSetting();
                } catch (Exception e) {
                    ex = e;
                }
                // Unlike kind 3 there is no cancellation check and the boolean from post is
                // ignored; recording and posting happen inside one lock, so another thread holding
                // pendingCallbacks never sees the runnable posted but not yet recorded.
                synchronized (expander.pendingCallbacks) {
                    DispatchTask5 dispatchRunnable = new DispatchTask5(expander, ex, consumer, result, 10);
                    expander.pendingCallbacks.add(dispatchRunnable);
                    ((Handler) expander.context.extra).post(dispatchRunnable);
                }
                break;
            }
            case 7: {
                NotificationLoad load = (NotificationLoad) owner;
                ValueSupplier5 supplier7 = (ValueSupplier5) task;
                Consumer appliedCallback = (Consumer) callback;
                Object value7 = null;
                Exception exception = null;
                try {
                    value7 = supplier7.getValue();
                } catch (Exception e) {
                    exception = e;
                }
                // Here the DispatchTask5 is built before taking the lock on load.callbacks, and
                // only the add and the post run under it.
                DispatchTask5 applied = new DispatchTask5(load, exception, appliedCallback, value7, 11);
                synchronized (load.callbacks) {
                    load.callbacks.add(applied);
                    load.host.handler.post(applied);
                }
                break;
            }
            case 8: {
                Callable<Object> callable2 = (Callable<Object>) task;
                Consumer updateCallback = (Consumer) callback;
                PanelHolder holder = (PanelHolder) owner;
                SingleNotifPresenter presenter = holder.presenter;
                try {
                    Object value8 = callable2.call();
                    ((Handler) presenter.handler).postAtTime(new DispatchTask7(holder, updateCallback, value8, 12), holder, SystemClock.uptimeMillis());
                } catch (Throwable t) {
                    ((Handler) presenter.handler).postAtTime(new RunnableTask(holder, 18, t), holder, SystemClock.uptimeMillis());
                }
                break;
            }
            case 9: {
                CameraHandle producer = (CameraHandle) task;
                Consumer consumer = (Consumer) callback;
                RecordingTask recordingTask = (RecordingTask) owner;
                // Same before-and-after check as kind 1, using canRun, with delivery through
                // postDelayed at zero delay.
                if (!recordingTask.canRun()) {
                    recordingTask.cancel();
                } else {
                    try {
                        Object value = producer.acquire();
                        if (!recordingTask.canRun()) {
                            recordingTask.cancel();
                        } else {
                            recordingTask.postDelayed(new ConsumerRunnable2(consumer, value, 4), 0L);
                        }
                    } catch (Throwable t) {
                        recordingTask.postDelayed(new RunnableTask(recordingTask, 21, t), 0L);
                    }
                }
                break;
            }
            case 10: {
                NativeScene controller = (NativeScene) owner;
                ActionState update = (ActionState) task;
                ScoreLock state = (ScoreLock) callback;
                // Nothing runs unless the controller reports itself available for its context and
                // the update is still active; otherwise the branch ends silently.
                if (controller.isAvailable(controller.context) && update.isActive()) {
                    try {
                        // Hide the error view and show the score view, once per error state
                        swapViews: {
                            // The check and the write of errorVisible share the state lock so
                            // concurrent runs flip it once; a null errorVisible does not equal
                            // FALSE, so the first run still swaps. With errorVisible TRUE the run
                            // sets FALSE and swaps the views, and a second run sees FALSE and
                            // leaves swapViews at once.
                            synchronized (state) {
                                Boolean hidden = Boolean.FALSE;
                                if (hidden.equals(state.errorVisible)) {
                                    break swapViews;
                                }
                                state.errorVisible = hidden;
                            }
                            // Both views are looked up by resource name at run time through
                            // getIdentifier, and each is null-checked because the name may not
                            // resolve to a view inside realSmallLayout.
                            View errorView = controller.views.realSmallLayout.findViewById(controller.context.getResources()
                                    .getIdentifier("footballSmallViewError", "id", controller.context.getPackageName()));
                            View scoreView = controller.views.realSmallLayout.findViewById(controller.context.getResources()
                                    .getIdentifier("footballSmallViewScore", "id", controller.context.getPackageName()));
                            if (errorView != null) {
                                errorView.setVisibility(View.GONE);
                            }
                            if (scoreView != null) {
                                scoreView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The pending timeout job is cancelled under the same lock even when the
                        // view swap was skipped, and only then is the FOOTBALL_SCORE update
                        // requested.
                        synchronized (state) {
                            ScheduledJob job = (ScheduledJob) state.timeout.job;
                            if (job != null) {
                                job.cancel();
                            }
                        }
                        controller.requestUpdate(NotchLayoutType.FOOTBALL_SCORE, new ControllerRunnable(controller, 7));
                    } catch (Exception e) {
                        // Any Exception from the view work, the job cancel or requestUpdate goes
                        // to controller.onError rather than escaping call.
                        controller.onError(e);
                    }
                }
                break;
            }
            default: {
                Callable<Object> supplier = (Callable<Object>) task;
                Consumer consumer = (Consumer) callback;
                MainThreadSubscriber scope = (MainThreadSubscriber) owner;
                // Unlike kind 1, activity is checked only before the work, not after, and only
                // Exception is caught, so an Error propagates out of call.
                if (!scope.isActive()) {
                    scope.cancel();
                } else {
                    try {
                        Object value = supplier.call();
                        scope.post(new ConsumerRunnable2(consumer, value, 7));
                    } catch (Exception e) {
                        scope.post(new DeferredAction2(scope, 13, e));
                    }
                }
                break;
            }
        }
        return null;
    }

}
