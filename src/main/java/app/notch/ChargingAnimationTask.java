/*
 * Runnable for the charging animation's recovery path, picked by mode. Mode 1 runs the mode 0 step
 * through the guarded task's runGuarded. Mode 0 drops the previous delegate, hides the charging
 * view, schedules a fallback deadline and starts a new transport task. Any other mode marks the
 * owner idle and fails the task when the owner is no longer listed.
 */
package app.notch;

import android.view.View;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.Objects;

public final class ChargingAnimationTask implements Runnable {
    public final int mode;
    public final GuardedTask task;
    public final String label;

    public ChargingAnimationTask(GuardedTask target, String str, int i) {
        this.mode = i;
        this.task = target;
        this.label = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                GuardedTask recoveryTask = this.task;
                // The count rises twice per run, here and again for the new token: from 4 it
                // becomes 5 here, and the new task gets 6.
                recoveryTask.attemptCount++;
                Cancelable cancelable = recoveryTask.delegate;
                if (cancelable != null) {
                    cancelable.cancel();
                    recoveryTask.delegate = null;
                }
                recoveryTask.removeListeners();
                ChargingNotchController owner = recoveryTask.owner;
                owner.chargingView.stop();
                owner.reset();
                FlexibleRelativeLayout flexibleRelativeLayout = owner.root;
                flexibleRelativeLayout.setVisibility(View.GONE);
                NativeScene host = owner.host;
                host.state.setSmallVisibility(NotchLayoutType.CHARGING_ANIMATION, 8);
                host.views.smallScroller.applyPageChange(1, flexibleRelativeLayout, new ChargingCheckTask(recoveryTask, 3), true);
                host.idleTimer.requestHideCheck();
                ChargingCheckTask fallbackRunnable = new ChargingCheckTask(recoveryTask, 4);
                recoveryTask.timeoutRunnable = fallbackRunnable;
                // The fallback fires after 1800 ms; if the handler refuses the post, the run
                // throws rather than go on without a deadline.
                if (!owner.handler.postDelayed(fallbackRunnable, 1800L)) {
                    throw new IllegalStateException("Charging fallback deadline rejected");
                }
                NotchPresentGate transportOwner = host.transportOwner;
                Objects.requireNonNull(transportOwner);
                FallbackCompletionConsumer completionConsumer = new FallbackCompletionConsumer(recoveryTask, this.label, 1);
                long token = recoveryTask.attemptCount + 1;
                recoveryTask.attemptCount = token;
                ScheduledTask3 taskSubscription = transportOwner.newTask(new ResultDispatcher(recoveryTask, token, completionConsumer, 0));
                // The subscription becomes the delegate only if the task is still current and no
                // other attempt has moved the count since the token was taken.
                if (!recoveryTask.isCurrent() || token != recoveryTask.attemptCount) {
                    return;
                }
                recoveryTask.delegate = taskSubscription;
                return;
            case 1:
                GuardedTask guardedTask = this.task;
                guardedTask.runGuarded(new ChargingAnimationTask(guardedTask, this.label, 0));
                return;
            default:
                GuardedTask targetHost = this.task;
                ChargingNotchController owner2 = targetHost.owner;
                if (!owner2.isListed()) {
                    owner2.state = "idle:" + this.label;
                    // The failure carries no cause; only the owner's state string records the
                    // label.
                    targetHost.fail(null);
                    return;
                }
                return;
        }
    }
}
