/*
 * Presents notifications in the notch. It decides whether an item may be shown, builds a focus
 * tracker for it, times the popup's auto-dismiss on a main-looper Handler, and watches the
 * scroller's pre-draw pass. The constructor, close, the popup methods and cancelPreDraw call
 * checkMainThread and throw when called from any other thread. host serves as the open flag:
 * close() clears it first, cancels pending tasks, handlers, the pre-draw watcher and the executor,
 * and nulls the other collaborators; startPopupTimeout and runIfAttached do nothing once host is
 * null.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class NotificationPresenter implements AutoCloseable {

    public static final LayoutType[] watchedTypes = new LayoutType[]{
            LayoutType.NOTIFICATION,
            LayoutType.WELCOME,
            LayoutType.ALARM,
            LayoutType.STOPWATCH,
            LayoutType.TIMER,
            LayoutType.INCOMING_SYSTEM_CALL,
            LayoutType.INCOMING_OTHER_CALL,
            LayoutType.SCREEN_RECORDING,
            LayoutType.VOICE_RECORDING
    };

    /**
     * Created anew by each startPopupTimeout and holds the pending popupTimeout; its whole queue
     * is cleared by resetPopup, close and every new start.
     */
    public Handler popupHandler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single daemon-thread scheduler; setRemoveOnCancelPolicy(true) in the constructor makes
     * cancelled tasks leave its queue at once instead of waiting there until their delay passes.
     */
    public final ScheduledThreadPoolExecutor executor =
            new ScheduledThreadPoolExecutor(1, new NamedDaemonThreadFactory(4));
    /**
     * Holds PresentationController tasks; close() cancels each one, iterating over a copy of the
     * set.
     */
    public final HashSet pendingTasks = new HashSet();
    public PreDrawScheduler preDrawWatcher;
    /**
     * Records whether the last scheduled timeout was for an expanded popup; cancelPopupTimeout
     * removes the timeout only when this is true.
     */
    public boolean expanded;
    public ShowSuccessTask popupTimeout;
    public boolean popupShown;
    public NotificationPanelView service;
    public ViewVisibilityOwner visibilityState;
    public NotificationPresenter2 stateOwner;
    public NotchPresentGate notifier;
    public NotchFeatureHelper host;

    public NotificationPresenter(
            NotificationPanelView service,
            ViewVisibilityOwner visibility,
            NotificationPresenter2 stateOwner,
            NotchPresentGate notifier,
            NotchFeatureHelper host
    ) {
        checkMainThread();
        this.service = service;
        // Only service and host may be null; each of the other three owners fails at once with a
        // NullPointerException that carries the given message.
        Objects.requireNonNull(visibility, "actual visibility/cache owner");
        this.visibilityState = visibility;
        Objects.requireNonNull(stateOwner, "actual ki.s7 owner");
        this.stateOwner = stateOwner;
        Objects.requireNonNull(notifier, "actual ki.o7 owner");
        this.notifier = notifier;
        this.host = host;
        executor.setRemoveOnCancelPolicy(true);
    }

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isVisibleEnough(View view) {
        return view != null && view.isShown() && view.getAlpha() > 0.01F;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification presentation belongs to the main thread");
        }
    }

    /**
     * Runs action only while host's session is bound; an exception from isBound or from the action
     * goes to host.handleException instead of propagating, and a null host skips everything.
     */
    public static void runIfAttached(NotificationPresenter presenter, Runnable action) {
        NotchFeatureHelper helper = presenter.host;
        if (helper != null) {
            try {
                NotificationSession session = helper.controller;
                if (session.isBound()) {
                    action.run();
                }
            } catch (Exception caught) {
                Exception error = caught;
                presenter.host.handleException(error);
            }
        }

    }

    @Override
    public final void close() {
        checkMainThread();
        // Only the first close does any work: host is cleared up front, so a second call finds it
        // null and returns.
        if (host != null) {
            host = null;
            RuntimeException failure = null;
            // Iterates a copy so a task that changes pendingTasks while cancelling cannot break
            // the loop. The first RuntimeException is kept and later distinct ones are added to it
            // as suppressed, so one failing cancel does not stop the rest, and the first failure
            // is rethrown only after all cleanup below.
            Iterator iterator = (new ArrayList(pendingTasks)).iterator();

            while (iterator.hasNext()) {
                PresentationController task = (PresentationController) iterator.next();

                try {
                    task.cancel();
                } catch (RuntimeException caught) {
                    RuntimeException error = caught;
                    if (failure == null) {
                        failure = error;
                    } else if (error != failure) {
                        failure.addSuppressed(error);
                    }
                }
            }

            if (popupHandler != null) {
                popupHandler.removeCallbacksAndMessages((Object) null);
            }

            if (preDrawWatcher != null) {
                preDrawWatcher.cancel();
            }

            popupHandler = null;
            popupTimeout = null;
            preDrawWatcher = null;
            mainHandler.removeCallbacksAndMessages((Object) null);
            // shutdownNow stops the executor for good; a ScheduledThreadPoolExecutor cannot be
            // restarted, so the presenter cannot schedule work after close.
            executor.shutdownNow();
            service = null;
            visibilityState = null;
            stateOwner = null;
            notifier = null;
            if (failure != null) {
                throw failure;
            }
        }

    }

    /**
     * Builds the item's conditions (ConditionSupplier2 as the session check, GuardedCondition,
     * ConditionCheck3 and a TimeoutSupplier) and hands them to NotchFocusController.acquireFocus.
     * Without a snapshot, focus is acquired at once. With one, focus is acquired only when the
     * notice exists, the snapshot matches the current session, scroller and epoch, and the session
     * state is ready for the notice's key; in every other case the result is null.
     */
    public final NotificationFocusTracker buildPresentation(
            NotificationItem item,
            AccessibilityService service,
            Object state,
            ScrollSnapshot snapshot
    ) {
        var host = this.host;
        var visibility = this.visibilityState;
        var session = new ConditionSupplier2(this, host, visibility, item, service);
        var tracker = new GuardedCondition(this, host, visibility, 2);
        var masked = new ConditionCheck3(this, 7, visibility);
        var notice = item.notification;
        var timeout = new TimeoutSupplier(host, 0);
        if (snapshot == null) {
            return NotchFocusController.acquireFocus(
                    notice,
                    item,
                    state,
                    session,
                    tracker,
                    masked,
                    timeout,
                    null
            );
        }
        var mainHandler = NotchFocusController.mainHandler;
        if (notice != null) {
            var current = NotchSessionState.INSTANCE;
            var page = NotchPageManager.getCurrentScroller();
            var epoch = NotchFocusController.epoch;
            if (!current.matchesSession(snapshot, page, epoch)) {
                return null;
            }
            if (!current.isReady(snapshot, notice.getKey(), notice)) {
                return null;
            }
            return NotchFocusController.acquireFocus(
                    notice,
                    item,
                    state,
                    session,
                    tracker,
                    masked,
                    timeout,
                    snapshot
            );
        }
        return null;
    }

    public final void cancelPreDraw() {
        checkMainThread();
        if (preDrawWatcher != null) {
            preDrawWatcher.cancel();
        }

        preDrawWatcher = null;
    }

    /**
     * The timeout of a collapsed popup is left running here.
     */
    public final void cancelPopupTimeout() {
        checkMainThread();
        if (expanded && popupHandler != null && popupTimeout != null) {
            popupHandler.removeCallbacks(popupTimeout);
        }

    }

    /**
     * The popup ended or will not show: its timeout (collapsed or expanded) is dropped and no popup
     * counts as shown.
     */
    public final void resetPopup() {
        checkMainThread();
        if (popupHandler != null) {
            popupHandler.removeCallbacksAndMessages(null);
        }
        popupTimeout = null;
        popupShown = false;
    }

    /**
     * Rejects null input, ongoing notifications (checked through isOngoing and the flag bit),
     * notifications without a package, and those posted by the accessibility service's own
     * package. Remaining items go to a fresh ConditionSupplier2, the same check buildPresentation
     * uses for its session condition.
     */
    public final boolean shouldPresent(AccessibilityService accessibilityService, NotificationItem item) {
        var present = false;
        if (item != null && accessibilityService != null) {
            StatusBarNotification notice = item.notification;
            if (notice != null && notice.getNotification() != null && !notice.isOngoing() && (notice.getNotification().flags & 2 /* FLAG_ONGOING_EVENT */) == 0 && notice.getPackageName() != null && !notice.getPackageName().equals(accessibilityService.getPackageName())) {
                NotchFeatureHelper helper = host;
                ViewVisibilityOwner visibility = visibilityState;
                present = (new ConditionSupplier2(this, helper, visibility, item, accessibilityService)).getAsBoolean();
            }
        }

        return present;
    }

    /**
     * Works only when host reports isAutoNotchContentDisappear. A live watcher is kept; a new
     * PreDrawScheduler replaces it only when none exists, or the current one is cancelled,
     * finished or no longer matches the layout.
     */
    public final void schedulePreDraw() {
        if (host.isAutoNotchContentDisappear()) {
            PreDrawScheduler current = preDrawWatcher;
            if (current == null || current.cancelled.get() || preDrawWatcher.finished || !preDrawWatcher.matchesCurrentLayout()) {
                if (preDrawWatcher != null) {
                    preDrawWatcher.cancel();
                }

                PreDrawScheduler scheduler = new PreDrawScheduler(this, host);
                preDrawWatcher = scheduler;
                View scroller = scheduler.scroller;
                // A new scheduler with no scroller, a layout mismatch or a dead ViewTreeObserver
                // is cancelled but stays in preDrawWatcher, so the next call sees it cancelled and
                // tries again.
                if (scroller == null || !scheduler.matchesCurrentLayout()) {
                    scheduler.cancel();
                    return;
                }

                ViewTreeObserver observer = scroller.getViewTreeObserver();
                scheduler.observer = observer;
                if (!observer.isAlive()) {
                    scheduler.cancel();
                    return;
                }

                // Registers for pre-draw and attach-state changes; invalidate() then forces a draw
                // so the pre-draw callback fires without waiting for another change.
                scheduler.observer.addOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) scheduler);
                scroller.addOnAttachStateChangeListener((View.OnAttachStateChangeListener) scheduler);
                scroller.invalidate();
            }
        }

    }

    /**
     * Replaces any earlier timeout: the old handler's queue is cleared, then a new main-looper
     * Handler and ShowSuccessTask are made. The reply layout is looked up only when the registry
     * has a root layout.
     */
    public final void startPopupTimeout(boolean expanded) {
        checkMainThread();
        NotchFeatureHelper helper = this.host;
        if (helper != null) {
            if (this.popupHandler != null) {
                this.popupHandler.removeCallbacksAndMessages((Object) null);
            }

            this.expanded = expanded;
            this.popupHandler = new Handler(Looper.getMainLooper());
            this.popupTimeout = new ShowSuccessTask(this, 29);
            NotificationPanelView registry = helper.controller.viewRegistry;
            View replyLayout;
            RelativeLayout rootLayout = registry.rootLayout;
            if (rootLayout == null) {
                replyLayout = null;
            } else {
                replyLayout = registry.findView(R.id.relSingleNotifReplyLayout, View.class);
            }

            // A visible reply field keeps a collapsed popup open.
            if (!expanded && replyLayout != null && replyLayout.getVisibility() == View.VISIBLE) {
                // The new popupTimeout stays stored but is never posted, so the popup has no
                // deadline until the next reset or start.
                this.popupHandler.removeCallbacksAndMessages((Object) null);
                return;
            }

            Handler handler = this.popupHandler;
            NotificationSession controller = helper.controller;
            controller.getClass();
            long delay;
            long duration;
            try {
                // getLong throws when the stored value has another type; that case and a missing
                // key both give 5000 ms. Negative values are clamped to 0, so -200 posts the
                // timeout immediately.
                duration = ((SharedPreferences) controller.prefs.secondary).getLong("key_expanded_popup_duration", 5000L);
            } catch (Exception e) {
                duration = 5000L;
            }

            delay = Math.max(0L, duration);
            boolean posted = handler.postDelayed((Runnable) this.popupTimeout, delay);
            // postDelayed returns false when the main looper is quitting; this is raised as
            // IllegalStateException instead of leaving the popup with no deadline.
            if (!posted) {
                throw new IllegalStateException("Cannot schedule actual popup deadline");
            }
        }

    }
}
