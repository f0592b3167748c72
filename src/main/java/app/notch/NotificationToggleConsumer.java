/*
 * Consumer whose fields mean different things per kind. Kind 0 posts a DeferredAction3 on a
 * NativeReturnOwner with the consumed Boolean. Kind 1 swaps a single-notification block icon for a
 * Lottie ring or silent animation based on the Boolean in value. It then either queues a follow-up
 * StepRunnable 500 ms later on the TaskGroup or detaches the group. Kind 2, built by the second
 * constructor, calls PendingTaskSet.startWithMode again with the attempt count plus one.
 */
package app.notch;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.function.Consumer;

/**
 * Consumer whose behaviour is selected by {@code kind}: queue a deferred action, update the
 * notification sound toggle, or schedule the next task attempt.
 */
public final class NotificationToggleConsumer implements Consumer {

    public final int kind;
    /**
     * accept casts target, value and state to the types its kind expects, so a kind that does not
     * match the constructor arguments fails with ClassCastException.
     */
    public final AutoCloseable target;
    public final Object value;
    /**
     * extra is the tint colour for kind 1, an int forwarded to DeferredAction3 for kind 0, and the
     * attempt count for kind 2.
     */
    public final int extra;
    public final Object state;

    public NotificationToggleConsumer(
            AutoCloseable target, Object value, int extra, Object state, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
        this.state = state;
    }

    public NotificationToggleConsumer(
            PendingTaskSet target, MainThreadSubscriber value, NotifOptions state, int attempt) {
        this.kind = 2;
        this.target = target;
        this.value = value;
        this.state = state;
        this.extra = attempt;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void accept(Object resource) {
        switch (kind) {
            case 0: {
                // Only kind 0 reads the consumed value; kind 1 takes its flag from value, and kind
                // 2 expects Void.
                final Boolean isPinned = (Boolean) resource;
                final NativeReturnOwner owner = (NativeReturnOwner) target;
                owner.post(new DeferredAction3(owner, (PendingTransition) value, extra, (TouchSequenceState) state, isPinned, 1));
                break;
            }
            case 1: {
                SingleNotifController ctrl = (SingleNotifController) target;
                ImageView img = (ImageView) ctrl.findView(com.telrevia.cook.R.id.imgSingleNotifBlock, ImageView.class);
                Boolean isPinned = (Boolean) value;
                if (img != null) {
                    img.setImageResource(isPinned
                        ? com.telrevia.cook.R.drawable.ic_notification_on
                        : com.telrevia.cook.R.drawable.ic_notification_silent);
                    // The tint is applied only in the ring state and cleared for silent; the image
                    // is then hidden while the Lottie view plays.
                    img.setImageTintList(isPinned ? ColorStateList.valueOf(extra) : null);
                    img.setVisibility(View.GONE);
                }
                LottieAnimationView lottie = (LottieAnimationView) ctrl.findView(com.telrevia.cook.R.id.lottieSingleNotifBlock, LottieAnimationView.class);
                if (lottie != null) {
                    lottie.setVisibility(View.VISIBLE);
                    lottie.setAnimation(isPinned
                        ? com.telrevia.cook.R.raw.notification_ring_json
                        : com.telrevia.cook.R.raw.notification_silent_json);
                    // The animation plays once, at double speed.
                    lottie.setRepeatCount(0);
                    lottie.setSpeed(2.0f);
                    lottie.playAnimation();
                }
                final TaskGroup group = (TaskGroup) state;
                // isPinned unboxes here on every call, so a null value throws
                // NullPointerException. The wrapper is added to group.runnables before it is
                // posted on the owner's main handler.
                if (isPinned.booleanValue()) {
                    // Run the follow-up step 500 ms later on the group's main handler.
                    Runnable hide = new StepRunnable(ctrl, group, 3);
                    DispatchRunnable3 wrapper = new DispatchRunnable3(group, 1, hide);
                    group.runnables.add(wrapper);
                    group.owner.mainHandler.postDelayed(wrapper, 500L);
                } else {
                    // In the silent state the group is detached immediately, and no follow-up step
                    // is scheduled.
                    group.detach();
                }
                break;
            }
            default: {
                // The cast to Void accepts only null; the retry passes extra + 1, e.g. attempt 2
                // restarts as attempt 3.
                Void ignored = (Void) resource;
                ((PendingTaskSet) target).startWithMode(
                        (MainThreadSubscriber) value, (NotifOptions) state, extra + 1);
            }
        }
    }
}
