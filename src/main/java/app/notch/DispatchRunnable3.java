/*
 * Runnable that keeps its work in a mode number and two untyped slots, target and payload, and
 * picks a branch in run by mode. Each constructor fixes the mode and fills the slots, and run
 * casts them back to the types that branch expects, so a mode paired with the wrong objects fails
 * with a ClassCastException. Some branches reschedule this same instance, either by posting it
 * again or by handing it back to a dispatcher. Mode 9 also replaces payload with each new task it
 * takes.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class DispatchRunnable3 implements Runnable {
    public final int mode;
    /**
     * Not final because mode 9 swaps in each next task before it re-dispatches itself.
     */
    public Object payload;
    public final Object target;
    /** Mode 11: whether the settled swipe dismisses the view. */
    public boolean dismiss;

    public DispatchRunnable3(Object target, int mode, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable3(Object payload, Object target, boolean clearAll, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Mode 4: target is the callback whose first holds the action string and whose second holds
     * the Context, and payload is the weak activity reference.
     */
    public DispatchRunnable3(MultiTaskRunnable2 cb, WeakReference<Activity> act, JSONObject payload) {
        this.mode = 4;
        this.target = cb;
        this.payload = act;
    }

    /**
     * Mode 11, which run handles in its default branch; dismiss decides whether the listener is
     * told once settling ends.
     */
    public DispatchRunnable3(SwipeDismissBehavior swipeDismissBehavior, View view, boolean z) {
        this.mode = 11;
        this.target = swipeDismissBehavior;
        this.payload = view;
        this.dismiss = z;
    }

    /**
     * Mode 8: target owns the RecyclerView and the tracked items, and payload is the touched
     * holder being watched.
     */
    public DispatchRunnable3(AutoScrollTask autoScrollTask, TouchHolder touchHolder, int i) {
        this.mode = 8;
        this.target = autoScrollTask;
        this.payload = touchHolder;
    }

    @Override
    public final void run() {
        // Shared counter: mode 8 uses it as the item index, and mode 9 uses it as the count of
        // tasks taken since the last dispatch.
        int i = 0;
        switch (this.mode) {
            case 0:
                SingleNotifController group = (SingleNotifController) this.target;
                // The task unregisters itself before the active check, so it is dropped from the
                // owner even when the work is skipped.
                group.callbacks.remove(this);
                if (group.isActive()) {
                    try {
                        Runnable runnable = (Runnable) this.payload;
                        runnable.run();
                        return;
                    } catch (Exception e) {
                        // Errors from the work go to the controller instead of escaping run.
                        group.controller.onError(e);
                        return;
                    }
                }
                return;
            case 1:
                TaskGroup taskGroup = (TaskGroup) this.target;
                // Same pattern as mode 0: remove first, run only while the group is active, and
                // route a failure through fail.
                taskGroup.runnables.remove(this);
                if (taskGroup.isActive()) {
                    StepRunnable step = (StepRunnable) this.payload;
                    try {
                        step.run();
                        return;
                    } catch (Exception e2) {
                        taskGroup.fail(e2);
                        return;
                    }
                }
                return;
            case 2:
                ActionRunnable5 operation = (ActionRunnable5) this.payload;
                ((LiquidSurfaceView) this.target).post(operation);
                return;
            case 3:
                ScreenshotCallback screenshotCallback = (ScreenshotCallback) this.target;
                screenshotCallback.owner.complete((BackdropPhotometry) this.payload);
                return;
            case 4:
                // Only when the activity is alive and this action is still the pending one is the
                // action routed and the stored pending key cleared.
                Activity activity = ActivityStack.resolveActivity((WeakReference) this.payload);
                try {
                    if (Membership.isActivityAlive(activity) && ActivityStack.isPendingWechatAction((Context) ((MultiTaskRunnable2) this.target).second, (String) ((MultiTaskRunnable2) this.target).first)) {
                        ActivityStack.routeMembershipAction(activity, (String) ((MultiTaskRunnable2) this.target).first);
                        MultiTaskRunnable2 callback = (MultiTaskRunnable2) this.target;
                        Context context = (Context) callback.second;
                        String action = (String) callback.first;
                        // The key is checked again under pendingLock, so it is removed only if the
                        // action is still pending at that moment; commit writes it synchronously.
                        synchronized (ActivityStack.pendingLock) {
                            if (ActivityStack.isPendingWechatAction(context, action)) {
                                context.getApplicationContext().getSharedPreferences("cook_online_membership", 0)
                                        .edit().remove("pending_wechat_action").commit();
                            }
                        }
                    }
                } catch (Throwable failure) {
                    // A routing failure is shown to the activity with the cause attached. If
                    // reporting fails too, resumePendingAction still runs before the rethrow, so
                    // every path out of this branch reaches it.
                    try {
                        if (Membership.isActivityAlive(activity)) {
                            Membership.showError(activity, new Exception("登录成功，但续接操作失败，请重试", failure));
                        }
                    } catch (Throwable reportFailure) {
                        ActivityStack.resumePendingAction((Context) ((MultiTaskRunnable2) this.target).second);
                        throw reportFailure;
                    }
                }
                ActivityStack.resumePendingAction((Context) ((MultiTaskRunnable2) this.target).second);
                return;
            case 5:
                Activity activity2 = ActivityStack.resolveActivity((WeakReference) this.payload);
                // Mode 5 resumes membership only when the activity can still be resolved and a
                // non-empty pending action is stored.
                if (activity2 != null && !AppSupport.membershipPrefs((Context) this.target).getString("pending_wechat_action", "").isEmpty()) {
                    ActivityStack.resumeMembership(activity2);
                    return;
                }
                return;
            case 6:
                // Mode 6 opens the hardware bitmap gate after the main-thread check, marks the
                // owner as redrawing, detaches the draw listener from the observed view and clears
                // the owner's pending entries.
                HardwareConfigState drawingGate = HardwareConfigState.getInstance();
                ThreadChecks.checkMainThread();
                drawingGate.unblockHardwareBitmaps();
                DrawRedrawListener redrawListener = (DrawRedrawListener) this.target;
                redrawListener.owner.redrawing = true;
                View view = redrawListener.state;
                DrawRedrawListener onDrawListener = (DrawRedrawListener) this.payload;
                view.getViewTreeObserver().removeOnDrawListener(onDrawListener);
                redrawListener.owner.pending.clear();
                return;
            case 7:
                StrictTask prioritized = (StrictTask) this.target;
                // In strict mode, any network access on this thread then ends the process through
                // penaltyDeath, and the policy stays set on the thread after this task.
                if (prioritized.strict) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                }
                try {
                    Runnable client = (Runnable) this.payload;
                    client.run();
                    return;
                } catch (Throwable th) {
                    // Throwables from the task are swallowed. They are logged only when the tag's
                    // ERROR level is loggable.
                    if (Log.isLoggable("GlideExecutor", Log.ERROR)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", th);
                        return;
                    }
                    return;
                }
            case 8:
                AutoScrollTask holder = (AutoScrollTask) this.target;
                RecyclerView recyclerView = holder.recyclerView;
                // The branch stops when the list is detached, or when the holder was removed or
                // has no adapter position. While the item animator runs, or while any tracked item
                // is unselected, it posts itself again. Example: items [selected, unselected]
                // breaks at index 1 and reposts. It ends once every item is selected, which an
                // empty list satisfies at once.
                if (recyclerView != null && recyclerView.isAttachedToWindow()) {
                    TouchHolder touchHolder = (TouchHolder) this.payload;
                    if (!touchHolder.removed && touchHolder.viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        RecyclerView.ItemAnimator itemAnimator = holder.recyclerView.getItemAnimator();
                        if (itemAnimator == null || !itemAnimator.isRunning()) {
                            ArrayList arrayList = holder.items;
                            int size = arrayList.size();
                            while (true) {
                                if (i >= size) {
                                    return;
                                }
                                if (!((TouchHolder) arrayList.get(i)).selected) {
                                    break;
                                }
                                i++;
                            }
                        }
                        holder.recyclerView.post(this);
                    }
                }
                return;
            case 9:
                LimitedDispatcher parallelTasks = (LimitedDispatcher) this.target;
                // Each pass runs the current task, sends any throwable to the coroutine handler,
                // then takes the next queued task, and returns when none is left. Example: with
                // the first task plus 20 queued, this run executes 16 tasks, then hands the 16th
                // one taken to the dispatcher, which gives other work a turn.
                while (true) {
                    try {
                        Runnable unlimited = (Runnable) this.payload;
                        unlimited.run();
                    } catch (Throwable expected) {
                        AvatarCache.handleCoroutineException(EmptyContext.INSTANCE, expected);
                    }
                    Runnable unlimited2 = parallelTasks.takeNextTask();
                    if (unlimited2 != null) {
                        this.payload = unlimited2;
                        i++;
                        // After 16 tasks in a row, re-dispatch to let other work run
                        if (i >= 16) {
                            DispatchingContext dispatcher = parallelTasks.dispatcher;
                            dispatcher.dispatch(parallelTasks, this);
                            return;
                        }
                    } else {
                        return;
                    }
                }
            case 10:
                ((ResultDispatcher4) this.payload).accept(this.target);
                return;
            default:
                // The default branch serves mode 11 and also any mode number without its own case.
                // The drag helper is read from the behavior through libraryField by its field
                // name.
                SwipeDismissBehavior behavior = (SwipeDismissBehavior) this.target;
                View fullyExpandedSheet = (View) this.payload;
                // The task advances the drag helper and repeats every animation frame while it is
                // still settling. Once settled, a dismissing swipe tells the listener.
                if (behavior.getDragState() == SwipeDismissBehavior.STATE_SETTLING
                        && ((ViewDragHelper) HostBridge.libraryField(SwipeDismissBehavior.class, behavior, "viewDragHelper")).continueSettling(true)) {
                    WeakHashMap tags = ViewTagCache.tags;
                    fullyExpandedSheet.postOnAnimation(this);
                    return;
                }
                // The listener is optional, so a dismissing swipe without one just ends here.
                if (this.dismiss && behavior.getListener() != null) {
                    behavior.getListener().onDismiss(fullyExpandedSheet);
                }
                return;
        }
    }
}
