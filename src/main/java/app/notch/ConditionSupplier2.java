/*
 * Answers a yes-or-no question whose meaning depends on kind, using four untyped slots that are
 * cast to the types each kind expects. Kind 0 checks that a floating notification still matches
 * what was shown, and kind 1 defers to PageManager. Kind 2 checks that a display snapshot and its
 * task are still current. Every other kind checks that an accessibility window and activity are
 * still the live ones. Callers must fill the slots with the types the chosen kind casts to, or
 * getAsBoolean throws ClassCastException.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.List;
import java.util.function.BooleanSupplier;

public final class ConditionSupplier2 implements BooleanSupplier {
    public final int kind;
    public final Object owner;
    public final Object subject;
    public final Object state;
    public final Object target;

    public ConditionSupplier2(Object owner, Object subject, Object state, Object target, int kindIn) {
        this.kind = kindIn;
        this.owner = owner;
        this.subject = subject;
        this.state = state;
        this.target = target;
    }

    /**
     * Fixes kind 0; the accessibilityService argument is not stored.
     */
    public ConditionSupplier2(NotificationPresenter notificationPresenter, NotchFeatureHelper notchFeatureHelper, ViewVisibilityOwner visibilityState, NotificationItem oldItem, AccessibilityService accessibilityService) {
        this.kind = 0;
        this.owner = notificationPresenter;
        this.subject = notchFeatureHelper;
        this.state = visibilityState;
        this.target = oldItem;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (this.kind) {
            case 0:
                {
                    NotificationPresenter presenter = (NotificationPresenter) this.owner;
                    NotchFeatureHelper helper = (NotchFeatureHelper) this.subject;
                    boolean result = false;
                    // A null helper makes the result false without any further checks.
                    if (helper != null) {
                        if (presenter.host == helper && helper.controller.isBound() && presenter.visibilityState == (ViewVisibilityOwner) this.state) {
                            List list = helper.getNotifications();
                            NotificationItem first;
                            // Only the first notification in the helper's list is compared against
                            // oldItem; an empty or null list gives false.
                            if (NotificationPresenter.isNullOrEmpty(list)) {
                                first = null;
                            } else {
                                first = (NotificationItem) list.get(0);
                            }
                            if (first != null) {
                                NotificationItem oldItem = (NotificationItem) this.target;
                                boolean sameArrival = NotificationItem.sameArrival(first, oldItem);
                                StatusBarNotification sbn = first.notification;
                                // Passes when the first item has the same arrival as oldItem, or
                                // wraps the very same StatusBarNotification object and is equal to
                                // it, and its key is tracked by the floating service. On the lock
                                // screen it also needs key_allow_small_notif_in_lock (default
                                // true) and not key_hide_in_lockscreen (default false): a locked
                                // device with defaults passes, but with hide set to true it fails.
                                if ((sameArrival || sbn == oldItem.notification && first.equals(oldItem)) && FloatingNotifService.isTracked(sbn.getKey()) && (!helper.controller.scene.isKeyguardLocked()
                                        || helper.controller.scene.getPrefBoolean("key_allow_small_notif_in_lock", true)
                                        && !helper.controller.scene.getPrefBoolean("key_hide_in_lockscreen", false))) {
                                    result = true;
                                }
                            }
                        }
                    } else {
                        presenter.getClass();
                    }
                    return result;
                }
            case 1:
                return PageManager.isAttachedTopPage((Activity) this.owner, (FrameLayout) this.subject, (View) this.state, (NotchFeatureState) this.target);
            case 2:
                {
                    // Beyond the snapshot fields, the result needs the task open and active, the
                    // dynamic state current, and the expanded layout allowed with at least one
                    // visible function page. The host must not be dismissed and there must be no
                    // blocking content. An unlocked keyguard is required only when
                    // callback.enabled is set. The && chain stops at the first failing test.
                    TaskHandle task = (TaskHandle) this.owner;
                    // maxSize must equal the larger of the saved item height and the current
                    // minimum width, so a height of 80 with a minimum width of 100 expects 100.
                    DisplaySnapshot snapshot = (DisplaySnapshot) this.subject;
                    DynamicState dynamicState = (DynamicState) this.state;
                    FlexibleRelativeLayout layout = (FlexibleRelativeLayout) this.target;
                    // Still valid only while nothing about the display has changed since the snapshot.
                    return !task.closed && task.active && snapshot.frameId == snapshot.source.callback.version && snapshot.rootId == NotchOrientation.transitionState.version
                            && snapshot.itemHeight == snapshot.source.callback.getSavedNotchWidth()
                            && snapshot.maxSize == Math.max(snapshot.itemHeight, snapshot.source.scheduler.computeMinWidth())
                            && snapshot.topInset == snapshot.source.scheduler.computeDensityHeight()
                            && snapshot.rotation == snapshot.source.scheduler.windowManager.getDefaultDisplay().getRotation()
                            && snapshot.isFolded == snapshot.source.callback.isRotationAllowed() && dynamicState.isCurrent() && task.callback.canShowExpanded(layout)
                            && task.callback.countVisibleFunctionPages() > 0 && !task.host.isDismissed() && (!task.callback.enabled || !task.host.isKeyguardLocked())
                            && !task.callback.hasBlockingContent(false, layout, true);
                }
            // Any kind outside 0 to 2 lands here, negatives included. It is true only while the
            // service's static instance is still this service, its native window owner is
            // unchanged, the guard passes and CallLabels allows the activity.
            default:
                {
                    MyAccesibilityService service = (MyAccesibilityService) this.owner;
                    NativeWindowOwner windowOwner = (NativeWindowOwner) this.subject;
                    ActivityGuard guard = (ActivityGuard) this.state;
                    Activity activity = (Activity) this.target;
                    return MyAccesibilityService.instance == service && service.nativeWindows == windowOwner && guard.getAsBoolean() && CallLabels.canShowActivity(activity);
                }
        }
    }
}
