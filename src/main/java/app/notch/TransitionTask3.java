/*
 * Dispatches one NotificationExpander step per run. Step 0 starts expansion, step 1 hides other
 * views and plays the MotionLayout to its end, step 2 reports a failure with a null cause, and
 * step 3 requests an operation. Step 4 prepares the full expand transition, and any other step
 * chooses between loading settings and requesting an operation. Steps 1, 4 and the default return
 * at once when canExpand is false. Step 4 shows the panel, resolves its background layout and
 * icon, configures a 300 ms transition and posts a TaskDispatcher. It then starts a watchdog and
 * installs a transition listener before expanding.
 */
package app.notch;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrevia.cook.R;

import java.util.List;

/**
 * Runs one step of the notification expand sequence, chosen by {@code step}.
 */
public final class TransitionTask3 implements java.lang.Runnable {

    public final int step;
    public final NotificationExpander owner;

    public TransitionTask3(NotificationExpander owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0 -> owner.startExpansion();
            case 1 -> {
                NotificationExpander expander = owner;
                if (!expander.canExpand()) {
                    return;
                }
                try {
                    // An exception from hiding views or from transitionToEnd is routed to failWith
                    // rather than thrown.
                    expander.hideOtherViews();
                    expander.motionLayout.transitionToEnd();
                } catch (Exception e) {
                    expander.failWith(e);
                }
            }
            case 2 -> owner.notifyFailure(null);
            case 3 -> owner.requestOperation();
            case 4 -> {
                NotificationExpander expander = owner;
                ScopedResources scope = expander.context;
                if (!expander.canExpand()) {
                    return;
                }
                try {
                    MultiNotifPage data = expander.notifData;
                    ScopedResources stateContext = expander.context;
                    // Without a MultiNotifPage the single-notification layout is shown; otherwise
                    // showNotification is called.
                    if (data == null) {
                        ((IslandAnimationController) stateContext.source).showSingleNotification();
                    } else {
                        ((IslandAnimationController) stateContext.source).showNotification();
                    }
                } catch (Exception failure) {
                    // A failure while showing stops step 4 before any layout, icon or transition
                    // state is touched.
                    expander.failWith(failure);
                    return;
                }
                MultiNotifPage data = expander.notifData;
                View motionView;
                try {
                    if (data != null) {
                        View icon = data.iconView;
                        if (icon != null) {
                            // The multi-notification icon is made fully opaque before the
                            // transition.
                            icon.setAlpha(1.0F);
                        }
                    }
                    IslandAnimationController controller = (IslandAnimationController) scope.source;
                    // The popup's translation is reset unless freezing is both enabled in options
                    // and currently active, so a frozen popup keeps its offset.
                    if (!controller.sceneController.controller.scene.options.freezeEnabled || !controller.isFrozen()) {
                        View popup = expander.popupLayout;
                        if (popup != null) {
                            // Each setter runs only when that translation is not already 0.
                            if (popup.getTranslationX() != 0.0F) {
                                popup.setTranslationX(0.0F);
                            }
                            if (popup.getTranslationY() != 0.0F) {
                                popup.setTranslationY(0.0F);
                            }
                        }
                    }
                    IslandAnimationController hostController = (IslandAnimationController) scope.source;
                    int state = hostController.host.notchState;
                    hostController.preferences.getClass();
                    RelativeLayout layout;
                    // In the single case, views are looked up in the panel only when its
                    // rootLayout exists, otherwise null; in the multi case they come from the
                    // page.
                    if (data == null) {
                        NotificationPanelView panel = ((IslandAnimationController) scope.source).layoutHost;
                        layout = panel.rootLayout == null ? null
                                : (RelativeLayout) panel.findView(R.id.visibleSingleNotifLayout, RelativeLayout.class);
                    } else {
                        layout = data.previewLayout;
                    }
                    expander.backgroundLayout = layout;
                    ImageView iconView;
                    if (data == null) {
                        NotificationPanelView panel = ((IslandAnimationController) scope.source).layoutHost;
                        iconView = panel.rootLayout == null ? null
                                : (ImageView) panel.findView(R.id.imgLeftBigIconSingleProfileNotif, ImageView.class);
                    } else {
                        iconView = data.iconView;
                    }
                    expander.iconView = iconView;
                    // stateFlag records the visibility of the matching slot: the expanded
                    // single-notification slot, or the small notification slot for multi.
                    expander.stateFlag = data == null ? ((IslandAnimationController) scope.source).pageStates.expandedSlot(LayoutType.SINGLE_NOTIFICATION).visibility : ((IslandAnimationController) scope.source).pageStates.smallSlot(NotchLayoutType.NOTIFICATION).visibility;
                    ViewStateTracker.refreshView(expander.motionLayout);
                    // The transition is configured only when a motion layout and a current page
                    // both exist; otherwise the checks below finish step 4 as NOT_STARTED.
                    if (expander.motionLayout != null && ((IslandAnimationController) scope.source).pageStates.current() != null) {
                        IslandAnimationController timingController = (IslandAnimationController) scope.source;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // expandedAt uses elapsedRealtime, a monotonic clock unaffected by
                        // wall-clock changes.
                        timingController.expandedAt = elapsedRealtime;
                        expander.updateVisibility();
                        expander.motionLayout.setTransition(R.id.start, R.id.end);
                        ((IslandAnimationController) scope.source).preferences.getClass();
                        // Progress is reset to 0 with a 300 ms duration, so every expand starts
                        // from the start state.
                        expander.motionLayout.setProgress(0.0F);
                        expander.motionLayout.setTransitionDuration(300);

                        // Takes any rect saved under "Notification", possibly null, and hands it
                        // to the TaskDispatcher posted below.
                        RectF pendingRect = SiriSettings.consumePendingRect("Notification");

                        TaskDispatcher task = new TaskDispatcher(expander, 28, pendingRect);
                        expander.layoutRunnable = task;
                        // View.post returns false when the runnable cannot be queued; this is
                        // turned into an exception so failWith handles it and the watchdog never
                        // starts.
                        if (!expander.motionLayout.post(task)) {
                            throw new IllegalStateException("MotionLayout rejected transition");
                        }
                        expander.startWatchdog();
                    }
                    motionView = expander.motionLayout;
                } catch (Exception failure) {
                    expander.failWith(failure);
                    return;
                }

                AutoScrollState notStarted = AutoScrollState.NOT_STARTED;
                try {
                    if (motionView != null) {
                        // The motion view's current layer type is saved on the expander before the
                        // listener is installed.
                        expander.layerType = motionView.getLayerType();
                        ResidentInputHandler transitionTracker = new ResidentInputHandler(expander, 16);
                        expander.transitionTracker = transitionTracker;
                        // The listener is installed before expand or startLoading runs, so it is
                        // in place for the transition.
                        expander.motionLayout.setTransitionListener(transitionTracker);
                    } else {
                        // Without a motion view the expand ends as NOT_STARTED with no error.
                        expander.complete(notStarted, null);
                        return;
                    }
                    if (((IslandAnimationController) scope.source).pageStates.current() == null) {
                        expander.complete(notStarted, null);
                        return;
                    }
                    IslandAnimationController controller = (IslandAnimationController) scope.source;
                    Boolean mirrorFlag = controller.host.autoHideUnused;
                    // A non-null autoHideUnused expands directly; when it is null the value is
                    // fetched through SettingSupplier and delivered to BooleanConsumer.
                    if (mirrorFlag != null) {
                        expander.expand(mirrorFlag);
                        return;
                    }
                    expander.startLoading(new SettingSupplier(controller, 2), new BooleanConsumer(expander, 1));
                } catch (Exception e) {
                    expander.failWith(e);
                }
            }
            default -> {
                NotificationExpander expander = owner;
                if (expander.canExpand()) {
                    List pending = ((IslandAnimationController) expander.context.source).host.notificationWindows;
                    // Loading runs only when the expanded notification slot is not visible,
                    // islands are not suppressed, and the list of notification windows is
                    // non-empty; otherwise requestOperation runs directly.
                    if (((IslandAnimationController) expander.context.source).pageStates.expandedSlot(LayoutType.NOTIFICATION).visibility != View.VISIBLE
                            && !IslandSuppressor.suppressed
                            && pending != null
                            && !pending.isEmpty()) {
                        IslandAnimationController controller = (IslandAnimationController) expander.context.source;
                        expander.startLoading(new SettingSupplier(controller, 0), new BooleanConsumer(expander, 0));
                    } else {
                        expander.requestOperation();
                    }
                }
            }
        }
    }
}
