/*
 * Coordinates hiding and restoring the notch window for one NativeWindowOwner on the main thread.
 * applyIdleHide(true) sets the owner's state to -1, then either waits 60 ms when a visible side
 * window holds content, or goes straight to animateHide. animateHide fades the collapsed layout
 * over 120 ms before posting a follow-up step, or calls hideImmediately. Each hide step checks
 * that the controller is open, the owner is still the current global target and its state is still
 * -1, so steps delayed past a restore or close do nothing. close and cancel remove every pending
 * handler message.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.Objects;

public final class IdleHideController implements AutoCloseable {
    /**
     * Volatile so the checks in animateHide, hideImmediately and isCurrentTarget see close without
     * taking the lock.
     */
    public volatile boolean closed;
    public final Handler handler;
    /**
     * startMillis -1 means no idle period is tracked; close and cancel reset it to -1.
     */
    public final TimeSpan idleToken;
    public final DispatchRunnable2 hideTask;
    /**
     * Last message passed to logState, starting empty, so each change is logged once.
     */
    public String lastLogMessage;
    /**
     * Both are cleared by close; isCurrentTarget treats a null service as not current.
     */
    public volatile NativeWindowOwner target;
    public volatile MyAccesibilityService service;

    /**
     * Must run on the main thread and requires the owner's service and preferences to be non-null,
     * throwing NullPointerException with a message otherwise.
     */
    public IdleHideController(NativeWindowOwner nativeWindowOwner) {
        this.handler = new Handler(Looper.getMainLooper());
        TimeSpan tokenSpan = new TimeSpan();
        tokenSpan.startMillis = -1L;
        this.idleToken = tokenSpan;
        this.hideTask = new DispatchRunnable2(this, 8);
        this.lastLogMessage = "";
        IdleHideController.checkMainThread();
        this.target = nativeWindowOwner;
        MyAccesibilityService accessibilityService = nativeWindowOwner.service;
        Objects.requireNonNull(accessibilityService, "actual accessibility service");
        this.service = accessibilityService;
        Objects.requireNonNull(nativeWindowOwner.preferences, "actual idle-hide preferences");
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Idle-hide coordination requires the main thread");
        }
    }

    public final void applyIdleHide(NativeWindowOwner target, boolean shouldHide) {
        if (shouldHide) {
            target.setOrientationState(-1);
            long animatorDelay = 0L;
            SideWindowManager sideWindowManager = SideWindowManager.instance.get();
            // The side-window check applies only on the main thread and when the side manager
            // exists, is open and shows either side.
            if (sideWindowManager != null && !sideWindowManager.closed && Looper.myLooper() == Looper.getMainLooper() && (sideWindowManager.isSideVisible(0) || sideWindowManager.isSideVisible(1))) {
                sideWindowManager.updateNotch();
                SideWindow[] sideViews = sideWindowManager.sideWindows;
                if (sideViews[0].hasContent || sideViews[1].hasContent) {
                    // The 60 ms wait applies only when a visible side holds content and animators
                    // are enabled; with system animations turned off, the hide runs at once.
                    animatorDelay = ValueAnimator.areAnimatorsEnabled() ? 60L : 0L;

                }
            }
            if (animatorDelay > 0L) {
                this.handler.postDelayed(new DispatchRunnable8(this, target, 0), animatorDelay);

            } else {
                this.animateHide(target);

            }
        } else {
            // Restoring resets the notch size only while it animates, then sets state -2 so any
            // pending hide step fails its -1 check.
            NotchOverlayManager.tryShow();
            if (target.isAnimating()) {
                target.resetNotchSize();

            }
            target.setOrientationState(-2);
            target.clearStaleSlots();
            target.featureController.transition.refreshTarget(target.service, 9, false);
        }
    }

    public final void animateHide(NativeWindowOwner windowOwner) {
        if (this.closed || !this.isCurrentTarget(windowOwner) || windowOwner.notchState != -1) {
            return;
        }
        // The fade runs only when the owner is animating and animators are enabled;
        // pendingAnimation is set and any earlier fade cancelled, and the follow-up is posted
        // after the same 120 ms even without a collapsed layout.
        if (windowOwner.isAnimating() && ValueAnimator.areAnimatorsEnabled()) {
            View animatedView = windowOwner.views.realCollapsedLayout;
            if (animatedView != null) {
                windowOwner.pendingAnimation = true;
                animatedView.animate().cancel();
                animatedView.animate().alpha(0.0f).setDuration(120L).setListener(null).start();

            }
            this.handler.postDelayed(new DispatchRunnable8(this, windowOwner, 1), 120L);
        } else {
            this.hideImmediately(windowOwner);

        }
    }

    @Override
    public final synchronized void close() {
        IdleHideController.checkMainThread();
        if (this.closed) {
            return;

        }
        this.closed = true;
        // A null token removes every callback and message on this handler, including hideTask and
        // delayed fade or hide steps.
        this.handler.removeCallbacksAndMessages(null);
        TimeSpan idleSpan = this.idleToken;
        idleSpan.startMillis = -1L;
        this.target = null;
        this.service = null;
    }

    public final boolean isCurrentTarget(NativeWindowOwner owner) {
        MyAccesibilityService accessibilityService = this.service;
        // Current means open, with the service being the globally held service and the owner being
        // the global orientationOwner, both compared by identity.
        return !this.closed && owner != null && accessibilityService != null && AppHolder.getService() == accessibilityService && AppHolder.orientationOwner == owner;
    }

    public final boolean isHidden() {
        // Returns true only when the tracked owner is current and
        // SettingsHelper.checkAllowed(service, 5) passes.
        int hideDecision = this.isCurrentTarget(this.target) ? (SettingsHelper.checkAllowed(this.service, 5) ? 2 : 3) : 4;
        return hideDecision == 2 || hideDecision == 1;
    }

    public final synchronized void requestHideCheck() {
        if (this.closed) {
            return;

        }
        // Removing before posting keeps at most one hideTask queued, so repeated requests
        // collapse.
        this.handler.removeCallbacks(this.hideTask);
        this.handler.post(this.hideTask);

    }

    /** Drops the pending hide check and any delayed fade or hide step, and stops tracking the idle period. */
    public final synchronized void cancel() {
        if (this.closed) {
            return;
        }
        this.handler.removeCallbacksAndMessages(null);
        this.idleToken.startMillis = -1L;
    }

    public final void hideImmediately(NativeWindowOwner target) {
        if (this.closed || !this.isCurrentTarget(target) || target.notchState != -1) {
            return;

        }
        // An animating owner has stale slots cleared and its circle size synced before a refresh
        // with code 4; otherwise the owner is resized with the same code.
        if (target.isAnimating()) {
            target.clearStaleSlots();
            target.syncCircleSize();
            target.featureController.transition.refreshTarget(target.service, 4, false);
        } else {
            target.featureController.transition.resizeForTarget(target.service, 4);

        }
    }

    public final void logState(String message) {
        // Identical consecutive messages are logged once, under the tag CookIdleHide.
        if (!message.equals(this.lastLogMessage)) {
            this.lastLogMessage = message;
            Log.d("CookIdleHide", message);

        }
    }
}
