/*
 * Manages the notch's hidden state while auto-hide is available: the service is active, the
 * controller is not closed, and the preference holder's NotchMorePage is active. autoShow puts the
 * notch into the hidden layout and sets autoHidden. autoHide restores a visible target and clears
 * that flag, and close restores the layout if autoHidden is still set. Delayed and posted work
 * goes through MainThreadSubscriber tasks, made by createTask on a main-looper handler and
 * recorded in tasks, so close can cancel all of them.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.ArrayList;
import java.util.HashSet;

public final class NotchAutoHideController implements AutoCloseable {
    public final NativeWindowOwner notchState;
    public final NativeScene notchManager;
    public final ConditionCheck prefsHolder;
    /**
     * True after autoShow hid the notch; close uses it to decide whether to restore.
     */
    public boolean autoHidden;
    /**
     * Consulted only by close: when it is set and the orientation state is -1, the circle size is
     * resynced.
     */
    public boolean needsSync;
    public boolean closed;
    /**
     * The single delayed task from scheduleAutoHide. It is cancelled before a new one replaces it.
     */
    public MainThreadSubscriber pendingTask;
    public ValueAnimator animator;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every task made by createTask, so close can cancel any that are still outstanding.
     */
    public final HashSet<MainThreadSubscriber> tasks = new HashSet<>();

    public NotchAutoHideController(NativeWindowOwner notchState, NativeScene notchManager,
                                   ConditionCheck prefsHolder) {
        this.notchState = notchState;
        this.notchManager = notchManager;
        this.prefsHolder = prefsHolder;
    }

    public boolean isAutoHideAvailable() {
        // Requires isServiceReady and, in addition, an active NotchMorePage on the preference
        // holder.
        return isServiceReady() && ((NotchMorePage) this.prefsHolder.target).isActive();
    }

    public boolean isServiceReady() {
        // Returns false once closed, whatever the service state.
        if (!this.closed) {
            MyAccesibilityService service = this.notchState.service;
            if (notchManager.isActiveService(service)) {
                return true;
            }
        }
        return false;
    }

    public MainThreadSubscriber createTask() {
        // A one-element array lets the completion callback be handed the task before the
        // constructor has returned it.
        MainThreadSubscriber[] taskRef = {null};
        taskRef[0] = new MainThreadSubscriber(notchManager, handler,
                new ConditionCheck(this, 11),
                new TaskCompletionCallback(this, 8, taskRef));
        tasks.add(taskRef[0]);
        return taskRef[0];
    }

    public void scheduleAutoHide() {
        if (isAutoHideAvailable() && notchState.isNotDisplayed()) {
            // The previous pending task is cancelled, so at most one delayed kind 2 run exists; it
            // fires after 1000 ms.
            if (pendingTask != null) {
                pendingTask.cancel();
            }
            pendingTask = createTask();
            pendingTask.schedule(
                    new RunnableTask2(this, pendingTask, 2),
                    1000L);
        }
    }

    public void autoHide(boolean z) {
        // With z true only the service must be ready. This lets close restore the layout even when
        // the page is no longer active.
        if (z ? isServiceReady() : isAutoHideAvailable()) {
            if (notchState.isNotDisplayed()) {
                notchState.configChanged = false;
                notchManager.views.realCollapsedLayout.animate().cancel();
                notchManager.views.realCollapsedLayout.setAlpha(0f);
                notchState.layoutMode = 0;
                SizeAnimator sa = SizeAnimator.findFor(notchManager.views.realIcon);
                if (sa != null) sa.cancel(false);
                if (
                        notchState.checkAllFeatures() &&
                                notchState.isAutoHideUnused() &&
                                SettingsHelper.checkAllowed(notchState.service, 5)
                ) {
                    int expandMode;
                    // Expand mode is 4 when the clickable-while-auto-hide preference is on,
                    // otherwise 9. isAnimating then chooses between refreshing the target and only
                    // resizing it.
                    if (((SharedPreferences)notchState.preferences.secondary).getBoolean("key_clickable_while_auto_hide", false)) {
                        expandMode = 4;
                    } else{
                        expandMode = 9;
                    }
                    if (notchState.isAnimating()) {
                        notchState.clearStaleSlots();
                        notchState.applyConfiguration(notchState.service, true);
                        notchManager.transition.refreshTarget(notchState.service, expandMode, true);
                    } else{
                        notchManager.transition.resizeForTarget(notchState.service, expandMode);
                    }
                } else{
                    notchState.applyConfiguration(notchState.service, true);
                    int targetMode;
                    // Target mode is 6 when not animating. When animating it is 2 if auto-expand
                    // and the island are both enabled, otherwise 1.
                    if (!notchState.isAnimating()) {
                        targetMode = 6;
                    } else if (notchState.shouldAutoExpand() && notchState.featureController.prefs.isIslandEnabled()) {
                        targetMode = 2;
                    } else{
                        targetMode = 1;
                    }
                    notchManager.transition.showTarget(notchState.service, targetMode, null, false, null);
                }
                // Cleared only on the not-displayed path; otherwise autoHidden keeps its value.
                autoHidden = false;
            }
        }
    }

    public void autoShow() {
        if (isAutoHideAvailable() && notchState.isNotDisplayed()) {
            // Unlike scheduleAutoHide, the pending task is also dropped here, so no delayed kind 2
            // run follows.
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }
            ResidentWindowPresenter panelController =
                    this.notchManager.panelController;
            ResidentWindowPresenter.ensureMainThread();
            panelController.cancelPending();
            notchManager.views.realCollapsedLayout.animate().cancel();
            notchManager.views.realCollapsedLayout.setAlpha(0f);
            notchState.layoutMode = 0;
            SizeAnimator sa = SizeAnimator.findFor(notchManager.views.realIcon);
            if (sa != null) sa.cancel(false);
            notchState.syncCircleSize();
            notchState.configChanged = true;
            notchState.flagA = true;
            notchManager.views.emptyCollapsedLayout.setVisibility(View.VISIBLE);
            notchState.setKeyguardState(0);
            // realIcon is shrunk to 0x0 only when isFeatureActive(true) returns false.
            if (!notchManager.lockGate.isFeatureActive(true)) {
                // Zero width and height hide the real icon; the panel then resizes the notch to
                // match.
                ViewGroup.LayoutParams realParams =
                        notchManager.views.realIcon.getLayoutParams();
                realParams.width = 0;
                realParams.height = 0;
                notchManager.views.realIcon.setLayoutParams(realParams);
                notchState.featureController.panelController.resizeNotch();
            }
            notchState.setOrientationState(-1);
            notchState.setOrientation(-1);
            autoHidden = true;
        }
    }

    public void onContentToggle(boolean state) {
        if (isAutoHideAvailable()) {
            // Stores the toggle, then stops any idle-hide timer under that controller's lock
            // before acting on the toggle.
            notchState.autoHideUnused = state;
            IdleHideController isv = notchManager.idleTimer;
            synchronized (isv) {
                IdleHideController.checkMainThread();
                if (!isv.closed) {
                    isv.handler.removeCallbacksAndMessages(null);
                    // -1 marks the idle token as not started.
                    isv.idleToken.startMillis = -1L;
                    isv.logState("cancelled");
                }
            }
            // A true toggle only closes the page owner; no task is posted.
            if (state) {
                notchState.featureController.session.pageOwner.close();
                return;
            }
            if (notchState.isNotDisplayed()) {
                if (notchState.isNotDisplayed()) {
                    // When animating, the target is restored to 2 or 1 using the same auto-expand
                    // rule as autoHide.
                    if (notchState.isAnimating()) {
                        SizeAnimator lastAnimator =
                                SizeAnimator.findFor(notchManager.views.realIcon);
                        if (lastAnimator != null) {
                            lastAnimator.cancel(false);
                        }
                        notchManager.transition.showTarget(
                                notchState.service,
                                notchState.shouldAutoExpand() &&
                                        notchState.featureController.prefs.isIslandEnabled() ?
                                        2 :
                                        1,
                                null, false, null);
                    } else {
                        // With the never-disappear preference on and notification windows open, a
                        // kind 3 task is posted instead of resizing to mode 6.
                        if (((SharedPreferences)notchState.preferences.secondary).getBoolean("key_never_notch_content_disappear",false) &&
                                !notchState.notificationWindows.isEmpty()) {
                            if (isAutoHideAvailable()) {
                                MainThreadSubscriber t = createTask();
                                t.post(new RunnableTask2(this, t, 3));
                                notchState.featureController.session.pageOwner.close();
                            }
                        } else {
                            SizeAnimator lastAnimator =
                                    SizeAnimator.findFor(notchManager.views.emptyIcon);
                            if (lastAnimator != null) {
                                lastAnimator.cancel(false);
                            }
                            notchManager.transition.resizeForTarget(notchState.service, 6);
                        }
                    }
                }
                // Posted after every false toggle while not displayed, whichever branch ran above.
                MainThreadSubscriber t = createTask();
                t.post(new RunnableTask2(this, t, 1));
            }
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Iterates over a copy, so a cancel that changes the set cannot disturb the loop.
        for (MainThreadSubscriber task : new ArrayList<>(tasks)) {
            task.cancel();
        }
        tasks.clear();
        notchState.circleSizePercent = null;
        // The restore happens before closed is set, because isServiceReady returns false once
        // closed.
        if (isServiceReady() && notchState.isNotDisplayed()) {
            if (autoHidden) {
                autoHide(true);
            } else if (needsSync && notchState.orientationState == -1) {
                notchState.syncCircleSize();
            }
        }
        closed = true;
        // Drops anything still queued on this controller's own handler.
        handler.removeCallbacksAndMessages(null);
    }
}
