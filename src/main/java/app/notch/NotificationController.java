/*
 * Carries out notification actions for a NotificationSession: opening a tapped notification,
 * queueing an entry for presentation, expanding the collapsed notch for a notification, and
 * tracking swipes. Swipe flags are mirrored between the SwipeDismissHandler inside the native
 * producer and the session's swipeState. Exceptions from sending an intent or presenting are
 * caught and only tested for CancellationException, so callers never see them.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public final class NotificationController {
    public final NotificationSession host;

    public NotificationController(NotificationSession host) {
        this.host = host;
    }

    public void dismissNotification(NotificationItem notification) {
        // Does nothing unless the reply helper is ready.
        NotificationReplyHelper handlerHolder = this.host.handlerHolder;
        if (handlerHolder.isReady()) {
            long now = System.currentTimeMillis();
            NotchFeatureHelper callbacks = handlerHolder.feature;
            // The last interaction time is read from the feature's controller session, not from
            // this host. A gap of exactly 800 ms still counts as too close; 801 ms passes.
            NotificationSession current = callbacks.controller;
            // ignore taps that follow the last interaction too closely
            if (now - current.notifState.lastInteractionTime > 800L) {
                // the input focus is given up and the content intent fired if the
                // notification has one; an exception from sending is swallowed, so the follow-up
                // task is still scheduled with no delay
                current.reapplyWindowFlags();
                NotificationSession session = callbacks.controller;
                session.currentService();
                try {
                    StatusBarNotification sbn = notification.notification;
                    if (sbn != null) {
                        SingleNotifPresenter.sendPendingIntent(session.currentService(), sbn.getNotification().contentIntent, true,
                                false);
                    }
                } catch (Exception e) {
                    boolean cancelled = e instanceof CancellationException;
                }
                // Task code 10, carrying the notification, is scheduled with no delay even when
                // sending failed.
                handlerHolder.schedule(new TaskDispatcher(handlerHolder, 10, notification), 0L);
            }
        }
    }

    public void setUpdatesPaused(boolean paused) {
        // Only stores the flag on the shared notifState; no other work is done here.
        this.host.notifState.paused = paused;
    }

    public void onError(Exception e) {
        // The exception is only tested for being a cancellation; nothing is rethrown or recorded.
        boolean cancelled = e instanceof CancellationException;
    }

    public ArrayList collectNotificationViews(boolean fallbackOnly) {
        // Alert slot views come first, followed by widget slot views unless fallbackOnly is set.
        // Views are added unchecked, so entries can be null.
        ArrayList views = new ArrayList();
        for (LayoutType type : NotificationSession.alertTypes) {
            views.add(host.visibilityState.expandedSlot(type).view);
        }
        if (!fallbackOnly) {
            for (LayoutType type2 : NotificationSession.widgetTypes) {
                views.add(host.visibilityState.expandedSlot(type2).view);
            }
        }
        return views;
    }

    public void postNotification(NotificationEntry entry, Runnable onComplete) {
        NotificationSession session = host;
        // The single-element array, starting false, is passed to RunnableTask as a mutable flag.
        boolean[] deliveredRef = { false };
        RunnableTask deliverRunnable = new RunnableTask(deliveredRef, 3, onComplete);
        try {
            NotificationPresenter coordinator = session.notifCoordinator;
            AccessibilityService service = session.currentService();
            NotificationItem item = entry.notification;
            // True only for a preempting entry whose key equals the key of the
            // StatusBarNotification it already carries.
            boolean updatingVisible = entry.preempting && item != null
                    && item.notification != null
                    && entry.key.equals(item.notification.getKey());
            NotifOptions llNotifOptions = new NotifOptions(
                    entry.ongoing, false, entry.dismissable, updatingVisible, entry.extra);
            NotificationItem identityKey = entry.notification;
            TaskCallback3 callback = new TaskCallback3(this, deliverRunnable, entry, 5);
            // The thread check runs before the closed check. A closed coordinator throws, and the
            // catch below turns that into running deliverRunnable.
            NotificationPresenter.checkMainThread();
            if (coordinator.host == null) {
                throw new IllegalStateException("Notification coordinator is closed");
            }
            PresentationController controller = new PresentationController(
                    coordinator, service, llNotifOptions, identityKey, deliverRunnable, callback);
            // The controller is registered in pendingTasks before runIfCurrent starts PresentTask
            // 0.
            coordinator.pendingTasks.add(controller);
            controller.runIfCurrent(new PresentTask(controller, 0));
        } catch (Exception e) {
            boolean cancelled = e instanceof CancellationException;
            // On any exception, deliverRunnable, which wraps onComplete, still runs.
            deliverRunnable.run();
        }
    }

    public void tryShowNotification() {
        NativeScene host = this.host.scene;
        // Returns early unless the scene's service is the active one.
        if (!host.isActiveService(host.service)) {
            return;
        }
        ViewVisibilityOwner state = host.state;
        NotchLayoutType type = NotchLayoutType.NOTIFICATION;
        View small = state.smallSlot(type).view;
        SharedPreferences prefs = (SharedPreferences) host.prefs.primary;
        // Chooses which dimension, width or height, is compared with the target size below.
        boolean useWidth = false;
        // The notification pref must be on and the slot marked visible (0). Its view must be
        // VISIBLE and among the scroller's visible pages, the island must be on, the windows
        // attached, and the scroller allowed.
        if (prefs.getBoolean("isNotifEnabled", false) && host.state.smallSlot(type).visibility == 0 && small != null
                && small.getVisibility() == View.VISIBLE && host.views.smallScroller.visiblePages.contains(small)
                && host.prefs.isIslandEnabled() && host.config.areWindowsAttached() && host.lockGate.canShowNotchScroller()) {
            ScreenLifecycle policy = host.screenLifecycle;
            // Also required: no padlock or pending unlock, not waiting for the lock screen, not
            // the current NotchState host, the lock and face-unlock slots not visible, and no size
            // animation on either icon.
            if ((policy == null || (!policy.padlockActive && !policy.unlockPending)) && !host.weatherLifecycle.waitingForLockScreen
                    && !NotchState.isCurrentHost()
                    && host.state.smallSlot(NotchLayoutType.SCREEN_LOCK).visibility != 0
                    && host.state.smallSlot(NotchLayoutType.FACE_UNLOCK_ANIMATION).visibility != 0
                    && SizeAnimator.findFor(host.views.realIcon) == null
                    && SizeAnimator.findFor(host.views.emptyIcon) == null) {
                if (NotchOrientation.isTicketView(host.views.realSmallLayout)) {
                    return;
                }
                // Repeats the blocking flags that NotchLayoutGate.needsRelayout checks, here
                // requiring each to be clear. It also requires notchState strictly above 0 and no
                // resize pending.
                if (!host.transition.resizePending && host.config.notchState > 0 && !host.shortcutOwner.paused
                        && !host.restricted && !host.lockGate.isFeatureActive(false)
                        && !IslandOverlayController.overlayAttached && !IslandOverlayController.isOverlayActive()
                        && !IslandSuppressor.suppressed && !NotchViewRegistry.isAttached(host.views.smallScroller)
                        && !ViewHelperCache.isActive(host.views.realIcon)
                        && !ViewHelperCache.isActive(host.views.emptyIcon)
                        && !ViewHelperCache.isActive(host.views.realCollapsedLayout)) {
                    // Width is compared when the rotation is eligible or the mode is not Fixed;
                    // otherwise height is compared.
                    if (CompatHelper.isEligibleMode(host.config.windowManager.getDefaultDisplay().getRotation())
                            || host.config.notchMode != VisibilityMode.Fixed) {
                        useWidth = true;
                    }
                    // The target is the larger of the notch width and the computed minimum; for
                    // example, a width of 180 with a minimum of 200 gives 200.
                    int max = Math.max(((SharedPreferences) host.prefs.primary).getInt("notchWidth",
                            host.config.getNotchWidthFromConfig()), host.config.computeMinWidth());
                    // already at full size, nothing to expand
                    ViewGroup.LayoutParams layoutParams = host.views.realIcon.getLayoutParams();
                    // Expansion is skipped only if both the requested size and the measured size
                    // reach the target. A layout param at the target with a smaller measured view
                    // still expands.
                    if (layoutParams != null && (useWidth ? layoutParams.width : layoutParams.height) >= max) {
                        View icon = host.views.realIcon;
                        if ((useWidth ? icon.getWidth() : icon.getHeight()) >= max) {
                            return;
                        }
                    }
                    // Asks the transition to show target code 2 for the current service.
                    host.transition.showTarget(host.service, 2, null, true, null);
                }
            }
        }
    }

    public void logFailure(Exception e) {
        if (e != null) {
            boolean cancelled = e instanceof CancellationException;
        }
    }

    public void resetSwipeState() {
        NativeNotificationProducer producer = this.host.nativeOwner;
        if (producer != null) {
            // A closed producer only recycles its tracker and clears its flags. An open one also
            // resets its position and, with swipe-to-remove on, restores the root view of the page
            // the pager is showing.
            if (producer.closed) {
                ((SwipeDismissHandler) producer.producers).recycleVelocityTracker();
                SwipeDismissHandler ka = (SwipeDismissHandler) producer.producers;
                ka.horizontalSwipe = false;
                ka.swiping = false;
            } else {
                producer.checkMainThreadAndActive();
                SwipeDismissHandler ka = (SwipeDismissHandler) producer.producers;
                ka.horizontalSwipe = false;
                ka.swiping = false;
                ka.resetPosition();
                if (ka.recyclerView != null) {
                    NativeNotificationProducer owner = ka.owner;
                    if (((SharedPreferences) owner.host.prefs.secondary).getBoolean("key_swipe_to_remove_notif",
                            false)) {
                        RecyclerView recyclerView = ka.recyclerView;
                        ViewPager2 pager = owner.getNotificationPanel().pager;
                        // A missing pager gives -1, which is clamped to position 0.
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(Math.max(0, pager == null ? -1 : pager.getCurrentItem()));
                        MultiItemHolder itemHolder = holder instanceof MultiItemHolder ? (MultiItemHolder) holder : null;
                        View root = itemHolder != null ? itemHolder.findChildById("rootLayout") : null;
                        if (root != null) {
                            ka.restoreView(root);
                        }
                    }
                }
                // The velocity tracker is recycled last, after any restore.
                ka.recycleVelocityTracker();
            }
        }
        // The session's own flags are cleared in every case, even when there is no producer.
        AnimState swipeState = this.host.swipeState;
        swipeState.horizontalSwipe = false;
        swipeState.swiping = false;
    }

    /** An upward dismiss swipe has begun on the panel: the session's swipe flags record it. */
    public void onSwipeStarted() {
        AnimState swipeState = this.host.swipeState;
        swipeState.swiping = true;
        swipeState.horizontalSwipe = false;
    }

    public void dispatchSwipeTouch(RecyclerView recyclerView, MotionEvent event) {
        NotificationSession host = this.host;
        NativeNotificationProducer producer = host.requireOwner("ki$s0 actual enabled multi swipe");
        AnimState swipeTouchState = host.swipeState;
        SwipeDismissHandler ka = (SwipeDismissHandler) producer.producers;
        try {
            producer.dispatchPagerTouch(recyclerView, event);
        } finally {
            // Runs in finally, so the session copies the handler's flags even when dispatch
            // throws, keeping both in step.
            swipeTouchState.swiping = ka.swiping;
            swipeTouchState.horizontalSwipe = ka.horizontalSwipe;
        }
    }

    public boolean isSwipeToRemoveEnabled() {
        // Reads through the scene's getPrefBoolean, defaulting to false.
        return this.host.scene.getPrefBoolean("key_swipe_to_remove_notif", false);
    }

    public boolean isNotificationVisible() {
        // True only when the session is bound, the expanded notification slot is visible (0), and
        // the notification state is not hidden.
        return host.isBound()
                && host.visibilityState.expandedSlot(LayoutType.NOTIFICATION).visibility == 0
                && !host.notifState.hidden;
    }
}
