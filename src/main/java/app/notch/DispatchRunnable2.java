/*
 * Runs one of many small deferred jobs, chosen by taskType, against the object in target. Each
 * case casts target to the type it expects, so a wrong pairing fails with ClassCastException when
 * the job runs. Many cases just forward to a single method. Case 8 schedules the idle auto-hide,
 * case 24 drains notification rankings, case 25 performs a source admission step and case 26 is a
 * serial executor worker. The looping cases (24 and 26) keep polling their queue until it is empty
 * or closed. They clear their draining or running flag inside the same lock that saw this. Any
 * taskType outside 0 to 28 treats target as a NotchGeometryOwner.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Selects the case in run(). Values 0 to 28 have their own case, and any other value falls to
     * the default.
     */
    public final int taskType;
    /**
     * The job's subject, cast by each case. For case 9 it is a boolean array, and for case 10
     * another DispatchRunnable2 to post.
     */
    public final Object target;

    public DispatchRunnable2(Object target, int taskType) {
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0:
                ((PolicyContinuation) target).onSourceOpening();
                return;
            case 1:
                ((LottieAnimationView) target).pauseAnimation();
                return;
            case 2:
                ((FaceAppearanceRequest) target).cancel();
                return;
            case 3: {
                FpsPicker picker = (FpsPicker) target;
                Activity activity = picker.activity;
                if (activity == null) {
                    boolean stableMode = ViewEffectUtils.stableMode;
                } else {
                    ViewEffectUtils.init(activity);
                    ViewEffectUtils.stableMode = false;
                    PreferenceUtils.putBooleanPreference(ViewEffectUtils.prefs, "stable_mode", false);
                }
                // If no service is available, the screen refresh is skipped, but the labels and
                // the armed marker are still updated.
                AccessibilityService service = AppHolder.getService();
                if (service != null) {
                    NotchOrientation.onScreenChanged(service, true);
                }
                picker.refreshLabels();
                EffectSafetyTracker.markEffectArmed(picker.activity);
                return;
            }
            case 4:
                ((FeatureStatusBinder) target).refreshStatusTexts();
                return;
            case 5:
                ((ThemeManager) target).applyTheme();
                return;
            case 6: {
                HotspotController controller = (HotspotController) target;
                // tryStart runs only while the controller is both active and running. The 3000 ms
                // re-post happens only if both still hold afterwards, so clearing either one ends
                // the polling.
                if (controller.isActive() && controller.running) {
                    controller.tryStart();
                    if (controller.isActive() && controller.running) {
                        controller.postDelayed(controller.updateTask, 3000L);
                        return;
                    }
                    return;
                }
                return;
            }
            case 7: {
                HttpOwner http = (HttpOwner) target;
                ExecutorService executor = http.executor;
                // Shutdown is in finally so the executor stops even when evictAll() throws.
                try {
                    http.client.connectionPool().evictAll();
                    return;
                } finally {
                    executor.shutdown();
                }
            }
            case 8: {
                IdleHideController controller = (IdleHideController) target;
                IdleHideController.checkMainThread();
                // Removing hideTask first keeps at most one pending from here. Every stop path
                // sets startMillis to -1, meaning no deadline is armed.
                controller.handler.removeCallbacks(controller.hideTask);
                if (controller.closed) {
                    return;
                }
                NativeWindowOwner window = controller.target;
                try {
                    if (!controller.isCurrentTarget(window)) {
                        controller.idleToken.startMillis = -1L;
                        controller.logState("stopped: service unavailable");
                        return;
                    }
                    // Each preference read has its own guard. A failing read falls back to
                    // auto-hide off, a 5000 ms delay or full (not mini) mode.
                    NotchSettings prefs = window.preferences;
                    boolean autoHide;
                    try {
                        autoHide = ((SharedPreferences) prefs.secondary).getBoolean("key_auto_hide_at_unused", false);
                    } catch (Exception error) {
                        autoHide = false;
                    }
                    window.autoHideUnused = autoHide;
                    // Auto-hide requires isHidden() to be true. Otherwise the deadline is disarmed
                    // and nothing is posted.
                    if (autoHide && !controller.isHidden()) {
                        controller.idleToken.startMillis = -1L;
                        controller.logState("stopped: real option permission unavailable");
                        return;
                    }
                    // A negative notchState counts as not real, which stops scheduling just like
                    // auto-hide being off.
                    boolean real = window.notchState >= 0;
                    boolean idle = window.isNotDisplayed()
                            && window.checkAllFeatures()
                            && !IslandOverlayController.overlayAttached
                            && !IslandOverlayController.isOverlayActive();
                    long afterMillis = 5000L;
                    try {
                        afterMillis = ((SharedPreferences) prefs.secondary).getLong("key_auto_hide_after", 5000L);
                    } catch (Exception error) {
                    }
                    TimeSpan idleToken = controller.idleToken;
                    long previousDeadline = idleToken.startMillis;
                    long now = SystemClock.uptimeMillis();
                    long delayMs;
                    // delayMs of -1 means stop. Any other value is only used to post when the
                    // scene is idle.
                    if (!autoHide || !real) {
                        idleToken.startMillis = -1L;
                        delayMs = -1L;
                    } else if (!idle) {
                        idleToken.startMillis = -1L;
                        delayMs = 500L;
                    } else {
                        // keep the existing deadline unless the configured delay changed
                        long boundedAfter = Math.max(1000L, Math.min(3600000L, afterMillis));
                        // endMillis remembers the clamped delay that armed startMillis, so a
                        // changed setting re-arms from now. For example, at now=10000 with 5000 ms
                        // the deadline is 15000, and a rerun at 12000 gives delayMs 3000.
                        if (idleToken.startMillis < 0L || idleToken.endMillis != boundedAfter) {
                            idleToken.endMillis = boundedAfter;
                            idleToken.startMillis = now + boundedAfter;
                        }
                        delayMs = Math.max(0L, idleToken.startMillis - now);
                    }
                    if (delayMs == -1L) {
                        controller.logState(autoHide ? "stopped: already hidden" : "stopped: disabled");
                        return;
                    }
                    // A busy scene only logs and returns. Because the deadline was cleared above,
                    // the next idle run starts a fresh full delay.
                    if (!idle) {
                        controller.logState("waiting: actual scene or transition change");
                        return;
                    }
                    if (delayMs > 0L) {
                        // The armed message is logged only when the deadline moved, so re-posts
                        // for the same deadline stay quiet.
                        if (previousDeadline != idleToken.startMillis) {
                            controller.logState("armed: delayMs=" + delayMs);
                        }
                        // closed is checked again while holding the controller's monitor,
                        // immediately before posting.
                        synchronized (controller) {
                            if (!controller.closed) {
                                controller.handler.postDelayed(controller.hideTask, delayMs);
                            }
                        }
                        return;
                    }
                    boolean mini;
                    try {
                        mini = ((SharedPreferences) prefs.secondary).getBoolean("key_clickable_while_auto_hide", false);
                    } catch (Exception error) {
                        mini = false;
                    }
                    // The deadline is consumed before hiding. Ownership and isHidden are checked
                    // again because they may have changed during the wait.
                    idleToken.startMillis = -1L;
                    if (!controller.isCurrentTarget(window) || !controller.isHidden()) {
                        controller.logState("stopped: owner or permission changed");
                        return;
                    }
                    controller.applyIdleHide(window, mini);
                    controller.logState("hide requested: mode=" + (mini ? "mini" : "full"));
                    return;
                } catch (Throwable failure) {
                    controller.idleToken.startMillis = -1L;
                    controller.logState("stopped: " + failure.getClass().getSimpleName());
                    return;
                }
            }
            case 9: {
                boolean[] flags = (boolean[]) target;
                // flags[0] makes this run once per array. The first call cancels the pending
                // hideTask and, if a hide was scheduled, clears that flag and refreshes the screen
                // when an app context exists.
                if (!flags[0]) {
                    flags[0] = true;
                    NotchOverlayManager.handler.removeCallbacks(NotchOverlayManager.hideTask);
                    if (NotchOverlayManager.hideScheduled) {
                        NotchOverlayManager.hideScheduled = false;
                        Context ctx = NotchOrientation.appContext;
                        if (ctx != null) {
                            NotchOrientation.onScreenChanged(ctx, true);
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            case 10:
                // Hands the wrapped runnable to the overlay handler, so it runs on that handler's
                // thread.
                NotchOverlayManager.handler.post((DispatchRunnable2) target);
                return;
            case 11:
                ((AsyncTaskHolder) target).execute();
                return;
            case 12: {
                CollapsedHandoff handoff = (CollapsedHandoff) target;
                handoff.fail(new IllegalStateException("Collapsed target handoff timed out"));
                return;
            }
            case 13: {
                NotificationController controller = (NotificationController) target;
                NotificationSession host = controller.host;
                // The reset and the service lookup happen before the layer check, so they still
                // take effect when an inactive layer causes the throw.
                host.transitionHolder.reset();
                host.currentService();
                SingleNotifController layer = host.pageLayer;
                if (!layer.isActive()) {
                    throw new IllegalStateException("Notification actions released");
                }
                layer.clearAll();
                return;
            }
            case 14:
                ((MusicSourceTask) target).cancel();
                return;
            case 15: {
                MusicTapValidator validator = (MusicTapValidator) target;
                MusicInputSession host = validator.host;
                try {
                    if (!validator.isStillValid()) {
                        validator.cancel();
                    } else {
                        // The next check comes after at most 100 ms. Pinned validators wait
                        // exactly 100 ms, while others wait the time to their deadline clamped to
                        // 1 to 100 ms. For example, 40 ms left gives 40, and a passed deadline
                        // gives 1.
                        long delay = validator.pinned
                                ? 100L
                                : Math.max(1L, Math.min(100L, validator.deadline - SystemClock.elapsedRealtime()));
                        // A rejected post becomes an exception, so the catch below cancels the
                        // validator and reports the failure.
                        if (!host.mainHandler.postDelayed(validator.validityCheck, delay)) {
                            throw new IllegalStateException("Music tap validity post rejected");
                        }
                    }
                    return;
                } catch (RuntimeException failure) {
                    try {
                        validator.cancel();
                    } finally {
                        host.authority.reportError(failure);
                    }
                    return;
                }
            }
            case 16: {
                DrawableLoader2 drawable = (DrawableLoader2) target;
                ThreadChecks.checkMainThread();
                // Only the current load applies its result, and stale completions are ignored. The
                // pending references are cleared first, so even a rethrown failure leaves the
                // owner with no pending load.
                if (drawable.isCurrent()) {
                    drawable.owner.pendingLoad = null;
                    drawable.loadFuture = null;
                    Throwable failure = drawable.loadError;
                    // RuntimeExceptions and Errors are rethrown on the main thread. Any other
                    // stored Throwable falls through, and the loaded drawable is set.
                    if (failure instanceof RuntimeException) {
                        throw (RuntimeException) failure;
                    }
                    if (failure instanceof Error) {
                        throw (Error) failure;
                    }
                    drawable.owner.background.setBackground(drawable.loadedDrawable);
                    return;
                }
                return;
            }
            case 17: {
                MainThreadCancellable scheduler = (MainThreadCancellable) target;
                IslandAnimationController animation = scheduler.scheduler;
                Boolean cached = animation.host.autoHideUnused;
                boolean enabled = cached != null ? cached.booleanValue() : animation.loadAutoHideSetting();
                // && binds tighter than ||, so the rotation, notchState and commitPending checks
                // apply only together with isFixedNotch(). If any part of the condition is true,
                // the scheduler fails with a null cause.
                if (!enabled || animation.isPaused() || animation.isFixedNotch()
                        && (animation.getRotationAngle() == 90 || animation.getRotationAngle() == 270)
                        && animation.host.notchState < 0 && animation.commitPending()) {
                    scheduler.fail(null);
                    return;
                }
                AccessibilityService accessibilityService = scheduler.owner.service;
                NativeScene scene = animation.sceneOwner;
                scene.transition.resizeForTarget(accessibilityService, 6);
                StepConsumer step = new StepConsumer(scheduler, 0);
                // attemptId is incremented before the loop starts, so each ResultDispatcher
                // carries its own attempt number and results from older attempts can be told
                // apart.
                long attempt = scheduler.attemptId + 1L;
                scheduler.attemptId = attempt;
                ActionState task = scene.newLoopOwner(new ResultDispatcher(scheduler, attempt, step, 6));
                // only keep the task if no newer attempt started meanwhile
                if (scheduler.isActive() && attempt == scheduler.attemptId) {
                    scheduler.inner = task;
                }
                return;
            }
            case 18: {
                IconLoadRequest request = (IconLoadRequest) target;
                request.cancel();
                return;
            }
            case 19: {
                Boolean valid = Boolean.FALSE;
                ((ScheduledTask3) target).complete(valid, null);
                return;
            }
            case 20: {
                WeakHashMap panelLayers = SizeAnimator.animators;
                View panelView = ((SizeAnimator) target).view;
                // Layer type 2 is View.LAYER_TYPE_HARDWARE and 0 is LAYER_TYPE_NONE. The hardware
                // layer is dropped only when animators has no entry for the view.
                if (panelLayers.get(panelView) == null && panelView.getLayerType() == View.LAYER_TYPE_HARDWARE) {
                    panelView.setLayerType(View.LAYER_TYPE_NONE, null);
                    return;
                }
                return;
            }
            case 21: {
                TextView textView = (TextView) target;
                textView.requestLayout();
                return;
            }
            case 22: {
                NotchHolder holder = (NotchHolder) target;
                holder.cancel();
                return;
            }
            case 23: {
                NotchBinder binder = ((IslandAnimationController) target).sceneController.controller.notchBinder;
                NotchBinder.requireMainThread();
                // An inactive binder is skipped silently. A closed presenter throws, and the
                // exception is routed to handleException.
                if (!binder.isActive()) {
                    return;
                }
                try {
                    NotificationPresenter presenter = (NotificationPresenter) binder.view;
                    NotificationPresenter.checkMainThread();
                    if (presenter.host == null) {
                        throw new IllegalStateException("Notification coordinator is closed");
                    }
                    presenter.schedulePreDraw();
                    return;
                } catch (Exception error) {
                    // Cancellation is treated as a normal stop and is not reported.
                    if (!(error instanceof CancellationException)) {
                        ((NotchFeatureHelper) binder.state).handleException(error);
                    }
                    return;
                }
            }
            case 24: {
                NotificationQueue queue = (NotificationQueue) target;
                // Each record is polled while holding the pending lock but handled outside it, so
                // ranking work never runs while holding that lock.
                while (true) {
                    NotificationRecord record;
                    synchronized (queue.pending) {
                        if (queue.closed) {
                            // draining is cleared in the same synchronized block that found the
                            // queue closed or empty.
                            queue.draining = false;
                            return;
                        }
                        record = (NotificationRecord) queue.pending.pollFirst();
                        if (record == null) {
                            queue.draining = false;
                            return;
                        }
                    }
                    try {
                        // A record is delivered only if the queue is open, its owner check passes,
                        // the session is active and FloatingNotifService still tracks its key. A
                        // failure on one record is swallowed, and the loop moves on.
                        if (!queue.closed && record.owner.getAsBoolean()
                                && ((IslandSession) queue.sink.target).isActive()) {
                            String notificationKey = record.notification.getKey();
                            IslandSession owner = (IslandSession) queue.sink.target;
                            boolean current = owner.isActive() && FloatingNotifService.isTracked(notificationKey);
                            if (current) {
                                queue.sink.handleNotificationRanking(record.notification, record.rankingMap, record.owner);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            case 25: {
                SourceDispatchTask sourceTask = (SourceDispatchTask) target;
                // An inactive registry cancels the task before any classification happens.
                if (!sourceTask.registry.isActive()) {
                    sourceTask.cancel();
                    return;
                }
                SourceAdmission adapter;
                try {
                    NotifController notifController = new NotifController(
                            new Container(sourceTask.source, sourceTask.registry, sourceTask.timestamp, sourceTask.retained));
                    NotifEvent entry = sourceTask.entry;
                    adapter = notifController.classify(entry.notification, entry.service.getCurrentRanking(), new ConditionCheck(sourceTask, 20), new ErrorDispatcher(sourceTask, 10));
                } catch (Exception | LinkageError error) {
                    sourceTask.cancel();
                    NotifIntake.logFailure("admission", error);
                    return;
                }
                boolean turnFinished;
                synchronized (sourceTask.source.lock) {
                    // Under the source lock, the turn counts as finished if the task already
                    // finished, or if it was deferred, is not cancelled and is no longer current.
                    sourceTask.deferred = adapter.request != null;
                    turnFinished = sourceTask.finished || sourceTask.deferred && !sourceTask.cancelled && !sourceTask.isCurrent();
                    // A cancelled task never stores the adapter as pending.
                    if (!sourceTask.cancelled) {
                        sourceTask.pending = adapter;
                    }
                }
                // A finished turn discards both the adapter and the task. Only a deferred request
                // continues to dispatchNext.
                if (turnFinished) {
                    adapter.cancel();
                    sourceTask.cancel();
                    if (adapter.request != null) {
                        sourceTask.dispatchNext();
                        return;
                    }
                    return;
                }
                return;
            }
            case 26: {
                SerialExecutor executor = (SerialExecutor) target;
                // workerThread names the draining thread for the whole loop and is reset in
                // finally however the loop exits.
                executor.workerThread = Thread.currentThread();
                try {
                    while (true) {
                        Runnable next;
                        synchronized (executor.queue) {
                            if (executor.closed) {
                                executor.running = false;
                                return;
                            }
                            next = (Runnable) executor.queue.pollFirst();
                            if (next == null) {
                                executor.running = false;
                                return;
                            }
                        }
                        try {
                            next.run();
                        } catch (Exception | LinkageError failure) {
                            NotifIntake.logFailure("input-dispatch", failure);
                        }
                    }
                } finally {
                    executor.workerThread = null;
                }
            }
            case 27:
                ((NotchPresenter2) target).host.layoutUpdater.request();
                return;
            case 28:
                ((NotchMusicController) target).startTask();
                return;
            default: {
                NotchGeometryOwner geometry = (NotchGeometryOwner) target;
                // Once the owner is closed, the layout update is skipped.
                if (!geometry.closed) {
                    geometry.updateBigViewLayout();
                }
            }
        }
    }
}
