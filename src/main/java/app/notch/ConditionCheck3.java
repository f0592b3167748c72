package app.notch;

import android.app.Activity;
import android.view.View;

import java.util.function.BooleanSupplier;

/**
 * A condition chosen by kind over an owner and one more value: it holds while the owner is still
 * live and the value's own test passes.
 */
public final class ConditionCheck3 implements BooleanSupplier {
    public final Object owner;
    public final int kind;
    public final Object value;

    public ConditionCheck3(Object owner, int kind, Object value) {
        this.owner = owner;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (kind) {
            case 1:
                // A clock launch is wanted only while the manager is live and its event holds.
                return ((SpecialClockManager) owner).isActive() && ((NotifEvent) value).isValid();
            case 2:
                return ((SpecialClockManager) owner).isActive() && ((BooleanSupplier) value).getAsBoolean();
            case 3:
                return ((MusicScene) owner).isActive() && ((BooleanSupplier) value).getAsBoolean();
            case 4: {
                MusicController controller = (MusicController) owner;
                return !controller.closed && controller.host.isActiveService(controller.host.service)
                        && ((BooleanSupplier) value).getAsBoolean();
            }
            case 7: {
                // The notification slot must still be visible while focus is held.
                ViewVisibilityOwner visibility = (ViewVisibilityOwner) value;
                return visibility.smallSlot(NotchLayoutType.NOTIFICATION).visibility == View.VISIBLE;
            }
            case 8: {
                // The highlight animates only while its page is still on screen.
                Activity activity = (Activity) owner;
                View container = (View) value;
                return !activity.isFinishing() && !activity.isDestroyed()
                        && container.isAttachedToWindow() && container.isShown();
            }
            case 11:
            case 12:
                return ((RecordingBindings) owner).isAvailable() && ((BooleanSupplier) value).getAsBoolean();
            case 15: {
                PendingTaskSet set = (PendingTaskSet) owner;
                if (set.closed || !set.owner.isActiveService(set.owner.service)) {
                    return false;
                }
                // A gesture-started request lasts only while its gesture target does.
                Object payload = ((NotifOptions) value).payload;
                return !(payload instanceof GestureSnapshot) || ((GestureSnapshot) payload).isAttachedAndValid();
            }
            case 17:
                // A VoIP permission prompt is wanted only while its call packet stays current.
                return ((CallEvent) owner).isValid() && ((BooleanSupplier) value).getAsBoolean();
            default:
                throw new IllegalStateException("Unknown condition kind " + kind);
        }
    }
}
