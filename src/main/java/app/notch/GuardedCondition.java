/*
 * Each kind reads its three captured objects as different types and returns the AND of its
 * conditions, stopping at the first false. Most kinds compare objects captured when the check was
 * built with the live fields of a controller, so the check turns false once that state has been
 * replaced or hidden. Kinds 5 and default end by asking a nested supplier, which lets checks be
 * chained.
 */
package app.notch;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import cook.display.CookOrientationRootLayout;

import java.util.List;
import java.util.function.BooleanSupplier;

// Checks whether a deferred UI action is still valid; kind selects which captured objects are compared.
public final class GuardedCondition
        implements BooleanSupplier {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public GuardedCondition(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean getAsBoolean() {

        switch (this.kind) {

            // Kind 0: third is a long array whose first element is the expected ticket; the check
            // holds while the subscriber is active and the NoticePanel in welcomeSlot still
            // carries that ticket.
            case 0: {

                MusicController service =
                        (MusicController) this.first;

                return ((MainThreadSubscriber) ((ConditionCheck) this.second).target).isActive()
                        && ((NoticePanel) service.welcomeSlot).ticket
                        == ((long[]) this.third)[0];
            }

            // Kind 1: second and third are the root layout and collapsed view captured earlier.
            // The popup must be the single-notification root when notifData is null, or the
            // notification layout otherwise, and the matching expanded slot must be VISIBLE. A
            // completed expander passes only if its result is END_REACHED.
            case 1: {

                NotificationExpander expander =
                        (NotificationExpander) this.first;

                return expander.canExpand()
                        && (!expander.completed
                        || expander.result == AutoScrollState.END_REACHED)
                        && (expander.popupLayout != null)
                        && (((IslandAnimationController) expander.context.source).getRootLayout()
                        == (CookOrientationRootLayout) this.second)
                        && (((IslandAnimationController) expander.context.source).layouts.realCollapsedLayout
                        == (View) this.third)
                        && (expander.popupLayout
                        == (expander.notifData == null
                        ? ((IslandAnimationController) expander.context.source).layoutHost.rootLayout
                        : ((IslandAnimationController) expander.context.source).getNotificationLayout()))
                        && (expander.notifData == null
                        ? ((IslandAnimationController) expander.context.source).sharedState.visibilityOwner.expandedSlot(LayoutType.SINGLE_NOTIFICATION).visibility
                        : ((IslandAnimationController) expander.context.source).pageStates.expandedSlot(LayoutType.NOTIFICATION).visibility)
                        == 0;
            }

            // Kind 2: list.get(0) is reached only after the emptiness check, and the first
            // notification must be the presenter's current one.
            case 2: {

                NotificationPresenter presenter =
                        (NotificationPresenter) this.first;

                NotchFeatureHelper helper =
                        (NotchFeatureHelper) this.second;

                ViewVisibilityOwner visibility =
                        (ViewVisibilityOwner) this.third;

                List list =
                        helper.getNotifications();

                return visibility.smallSlot(NotchLayoutType.NOTIFICATION).visibility == 0
                        && !NotificationPresenter.isNullOrEmpty(list)
                        && presenter.stateOwner.isCurrent((NotificationItem) list.get(0));
            }

            // Kind 3: both captured layouts must still be the service's own instances, and the
            // layout must be shown while the expanded QUICK slot is VISIBLE.
            case 3: {

                QuickViewController service =
                        (QuickViewController) this.first;

                return service.isOwnerAlive()
                        && service.quickLayout
                        == (RelativeLayout) this.second
                        && service.motionLayout
                        == (MotionLayout) this.third
                        && service.quickLayout.isShown()
                        && service.host
                        .visibilityOwner.expandedSlot(LayoutType.QUICK).visibility == 0;
            }

            // Kind 4: the result is null-checked before resolve, and only Boolean.TRUE passes; a
            // null or FALSE resolution fails.
            case 4: {

                CallOverlayController service =
                        (CallOverlayController) this.first;

                VoipContinuation continuation =
                        (VoipContinuation) this.second;

                return continuation.isCurrent()
                        && service.isCurrent(
                        (CallEvent) this.third)
                        && continuation.result != null
                        && Boolean.TRUE.equals(
                        CallHandoff.resolve(
                                continuation.result));
            }

            // Kind 5: the nested supplier is evaluated only after the continuation and the call
            // event have passed.
            case 5: {

                return ((VoipContinuation) this.first).isCurrent()
                        && ((CallEvent) this.second).isValid()
                        && ((BooleanSupplier) this.third).getAsBoolean();
            }

            // Other kinds: the service must still be the static instance and own the captured
            // window owner before the ActivityGuard is asked.
            default: {

                MyAccesibilityService service =
                        (MyAccesibilityService) this.first;

                return MyAccesibilityService.instance == service
                        && service.nativeWindows
                        == (NativeWindowOwner) this.second
                        && ((ActivityGuard) this.third).getAsBoolean();
            }
        }
    }
}
