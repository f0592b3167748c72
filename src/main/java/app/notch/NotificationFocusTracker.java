/*
 * Tracks one notification's focus session on the notch scroller and schedules its timeout. The
 * constructor snapshots the accessibility service, the controller's generation and epoch and the
 * current scroller, and registers for the scroller's detach. attachPreDraw requests focus once on
 * the main thread and hooks onPreDraw into the scroller's view tree. Each later pre-draw re-checks
 * the snapshot through isFocusValid and arms or cancels a delayed ShowSuccessTask. State is shared
 * with NotchFocusController through activeFocus: a stale tracker that is still active resets that
 * controller state.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import java.util.function.BooleanSupplier;

public final class NotificationFocusTracker implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    /**
     * Captured at construction; isFocusValid compares it with the controller's current service to
     * detect a change.
     */
    public final AccessibilityService accessibilityService = NotchFocusController.service;
    public final BooleanSupplier focusCondition;
    public final BooleanSupplier focusGate;
    /**
     * Snapshot of NotchFocusController.generation, as focusEventDelay is of epoch; if either
     * counter changes later, isFocusValid returns false.
     */
    public final long focusStartDelay;
    public final long focusEventDelay;
    public long focusStartTime;
    public long focusDuration;
    public final NotificationItem notificationHolder;
    public final Object notificationKey;
    public final BooleanSupplier notchFocusState;
    public final DynamicNotchScroller notchScroller;
    public final FlexibleRelativeLayout notchLayout;
    public Object focusOwner;
    /**
     * A fresh object each time a timeout is armed; cleared together with pendingTimeout.
     */
    public Object timeoutToken;
    public VersionedRef focusListener;
    public ShowSuccessTask pendingTimeout;
    /**
     * Elapsed-realtime millisecond when the armed timeout is due, equal to focusStartTime plus the
     * delay.
     */
    public long timeoutDeadline;
    public ViewTreeObserver preDrawObserver;
    public long lastFocusEvent;
    public boolean hasPendingFocus;
    public boolean focusSettled;
    public boolean attached;
    public boolean focusLocked;
    public boolean focusRequested;
    public final TimeoutSupplier durationSource;
    public final StatusBarNotification statusNotification;

    /**
     * Requires a current scroller, since it reads the target page from it and registers this
     * tracker as its attach-state listener.
     */
    public NotificationFocusTracker(StatusBarNotification statusNotification, NotificationItem notificationHolder, Object notificationKey, BooleanSupplier notchFocusState, BooleanSupplier focusGate, BooleanSupplier focusCondition, TimeoutSupplier durationSource) {
        this.focusStartDelay = NotchFocusController.generation;
        this.focusEventDelay = NotchFocusController.epoch;
        this.notchScroller = NotchPageManager.getCurrentScroller();
        this.notchLayout = NotchPageManager.getTargetPage(this.notchScroller);
        this.statusNotification = statusNotification;
        this.notificationHolder = notificationHolder;
        this.notificationKey = notificationKey;
        this.notchFocusState = notchFocusState;
        this.focusGate = focusGate;
        this.focusCondition = focusCondition;
        this.durationSource = durationSource;
        this.notchScroller.addOnAttachStateChangeListener(this);
    }

    /**
     * True only while this tracker is still the controller's active focus and every snapshot
     * (service, scroller, generation, epoch) is unchanged. The key must also still be the
     * controller's lockToken by identity, the scroller must still have a live service, and the
     * focus-state supplier must pass safeCheck.
     */
    public boolean isFocusValid() {
        return NotchFocusController.activeFocus == this
                && this.accessibilityService == NotchFocusController.service
                && this.notchScroller == NotchPageManager.getCurrentScroller()
                && this.focusStartDelay == NotchFocusController.generation
                && this.focusEventDelay == NotchFocusController.epoch
                && this.notificationKey == NotchFocusController.lockToken
                && NotchFocusController.hasLiveService(this.notchScroller)
                && NotchFocusController.safeCheck(this.notchFocusState);
    }

    public void attachPreDraw() {
        boolean skipRequest;
        View anchor = this.notchScroller;
        if (!isFocusValid()) {
            if (NotchFocusController.activeFocus == this) {
                NotchFocusController.resetFocusState();
                return;
            }
            return;
        }
        if (!this.attached) {
            return;
        }
        // Focus is requested at most once per tracker, and only when focusGate passes; the request
        // is posted to the main thread as a MultiTaskRunnable2 carrying the notification, the key
        // and a ConditionCheck for this tracker.
        if (!this.focusRequested) {
            skipRequest = !NotchFocusController.safeCheck(this.focusGate);
        }else{
            skipRequest = true;
        }
        if (!skipRequest) {
            this.focusRequested = true;
            ConditionCheck check = new ConditionCheck(this, 0);
            MultiTaskRunnable2 task = new MultiTaskRunnable2(statusNotification, notificationKey, check, 0);
            NotchFocusController.runOnMain(task);
        }
        // Keeps at most one live observer: a missing or dead one is replaced, and invalidate
        // forces a draw so onPreDraw runs without waiting for other changes.
        if (this.preDrawObserver == null || !this.preDrawObserver.isAlive()) {
            try {
                ViewTreeObserver observer = anchor.getViewTreeObserver();
                this.preDrawObserver = observer;
                // An observer may already be dead; then nothing is registered, and the next
                // attachPreDraw tries again because the field is null.
                if (!this.preDrawObserver.isAlive()) {
                    this.preDrawObserver = null;
                    return;
                }
                this.preDrawObserver.addOnPreDrawListener(this);
                anchor.invalidate();
            } catch (RuntimeException e) {
                Log.w("CookNotificationFocus", "Notification pre-draw unavailable", e);
                if (NotchFocusController.activeFocus == this) {
                    NotchFocusController.resetFocusState();
                }
            }
        }
    }

    /**
     * Removes the posted task from the main handler and clears the task and its token; when
     * nothing is pending it only clears the fields, so repeated calls do nothing more.
     */
    public void cancelPendingTimeout() {
        if (this.pendingTimeout != null) {
            NotchFocusController.mainHandler.removeCallbacks(this.pendingTimeout);
        }
        this.pendingTimeout = null;
        this.timeoutToken = null;
    }

    @Override
    public boolean onPreDraw() {
        if (!isFocusValid()) {
            if (NotchFocusController.activeFocus == this) {
                NotchFocusController.resetFocusState();
                return true;
            }
            return true;
        }
        if (!NotchFocusController.isNotifEnabled()) {
            cancelPendingTimeout();
            return true;
        }
        // While focusCondition holds, no timeout may run. If one was running, the session is
        // marked interrupted (hasPendingFocus) and its settled and locked flags are cleared, so a
        // new timeout is armed only after both are set true again.
        if (NotchFocusController.safeCheck(this.focusCondition)) {
            boolean hadPending = this.pendingTimeout != null;
            cancelPendingTimeout();
            if (hadPending) {
                this.hasPendingFocus = true;
                this.focusSettled = false;
                this.focusLocked = false;
            }
        } else if (this.focusRequested && ((!this.hasPendingFocus || (this.focusSettled && this.focusLocked)) && this.pendingTimeout == null && NotchFocusController.safeCheck(this.focusGate) && NotchFocusController.isFullscreenPage6())) {
            this.pendingTimeout = new ShowSuccessTask(this, 15);
            long delay;
            try {
                // A negative duration is clamped to 0, which posts the task at once; if the
                // supplier throws, 5000 ms is used. For example, a start at 10000 ms elapsed with
                // delay 3000 gives a deadline of 13000.
                delay = this.durationSource.getAsLong();
                if (delay < 0) {
                    delay = 0;
                }
            } catch (RuntimeException e) {
                Log.w("CookNotificationFocus", "Small duration unavailable", e);
                delay = 5000;
            }
            this.focusStartTime = SystemClock.elapsedRealtime();
            this.focusDuration = delay;
            this.timeoutToken = new Object();
            this.timeoutDeadline = this.focusStartTime + delay;
            NotchFocusController.mainHandler.postDelayed(this.pendingTimeout, delay);
            DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
            if (scroller != null) {
                View page = scroller.getCurrentPageView();
                boolean liveService = NotchFocusController.hasLiveService(scroller);
                boolean updating = NotchPageManager.canUpdatePages(scroller);
                boolean animating = SizeAnimator.hasActiveAnimation();
                int dynamicPage = NotchFocusController.dynamicFunctionOf(scroller.getCurrentPageView());
                boolean scrollerVisible = IslandSuppressor.isVisibleOnScreen(scroller);
                boolean pageVisible = IslandSuppressor.isVisibleOnScreen(page);
                boolean rootVisible = IslandSuppressor.isVisibleOnScreen(scroller.getRootView());
                int pageWidth = page != null ? page.getWidth() : 0;
                int pageHeight = page != null ? page.getHeight() : 0;
                int width = scroller.getWidth();
                int height = scroller.getHeight();
                if (page != null) {
                    StringBuilder sb = new StringBuilder();
                    for (View v = page; v != null; ) {
                        String reason = null;
                        if (v.getVisibility() != View.VISIBLE) {
                            reason = "gone";
                        } else if (v.getAlpha() <= 0.01f) {
                            reason = "alpha";
                        } else if (v.isLayoutRequested()) {
                            reason = "layoutReq";
                        }
                        if (reason != null) {
                            if (sb.length() > 0) sb.append(',');
                            sb.append(v.getClass().getSimpleName()).append('#').append(v.getId()).append(':').append(reason);
                        }
                        ViewParent parent = v.getParent();
                        v = (parent instanceof View) ? (View) parent : null;
                    }
                    sb.length();
                }
            }
        }
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (NotchFocusController.activeFocus == this) {
            NotchFocusController.runOnMain(new SessionOptions(0));
        }
    }
}
