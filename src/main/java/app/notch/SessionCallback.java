/*
 * Routes an asynchronous result back into a ChargingAlertController, and does nothing once the
 * controller is inactive. Kinds 0, 3 and 4 pass only failures on. Kind 2 hands the exception to
 * the host's reportError, even when it is null. Kind 1 may play an admission-denied animation on
 * success. Any other kind refreshes the battery state and may start charging verification.
 */
package app.notch;

import java.util.concurrent.atomic.AtomicLongArray;

// kind выбирает действие; результат учитывается, только если поколение не сменилось.
public final class SessionCallback implements ResultCallback12 {
    public final int kind;
    public final ChargingAlertController presenter;
    public final long token;

    public SessionCallback(ChargingAlertController payload, long packet, int reason) {
        kind = reason;
        presenter = payload;
        token = packet;
    }

    @SuppressWarnings("unused")
    public SessionCallback(ChargingAlertController payload, long packet, long reason) {
        kind = 3;
        presenter = payload;
        token = packet;
    }

    @Override
    public void onResult(Object item, Exception exception) {
        long packet = token;ChargingAlertController this_ = presenter;
        switch (kind) {
            case 0 -> {
                if(this_.isActive()&&packet==this_.generation&&exception!=null)this_.handleFailure(exception);
            }
            case 1 -> {
                // On success, the animation plays only when the scheduler state does not start
                // with "shown-" or hasProof is false, and isAnimationShown is true. jobCounter is
                // compared after playAnimation, so pendingJob is stored only if no other job
                // started in between. The animation's own callback uses kind 4 with the same
                // generation.
                if(this_.isActive()&&packet==this_.generation){if(exception!=null)this_.handleFailure(exception);else if(!this_.alertScheduler.state.startsWith("shown-")||!this_.hasProof())if(this_.alertScheduler.isAnimationShown()){long id=++this_.jobCounter;GuardedTask job=this_.alertScheduler.playAnimation("admission-denied",new SessionCallback(this_,packet,4));if(id==this_.jobCounter)this_.pendingJob=job;}}
            }
            case 2 -> {
                if(this_.isActive()&&packet==this_.generation)this_.host.reportError(exception);
            }
            case 3 -> {
                if(this_.isActive()&&packet==this_.generation&&exception!=null)this_.handleFailure(exception);
            }
            case 4 -> {
                if(this_.isActive()&&packet==this_.generation&&exception!=null)this_.handleFailure(exception);
            }
            default -> {
                BillingPrefs power=this_.powerSource;
                if(this_.isActive()&&packet==this_.generation){if(exception!=null)this_.handleFailure(exception);
            else try{BatteryState2 state=BatteryState2.fromContext(this_.host.context);this_.updatePowerState(state);if(packet!=this_.generation)return;
                // Verification starts only while charging with the small popup and continuous
                // animation both enabled. lastProofToken records the commit counter at that
                // moment, and any exception here goes to handleFailure.
                if(state.charging&&power.isSmallPopupEnabled()&&power.isAnimationContinuous()){AtomicLongArray slots=SettingsHelper.counters;this_.lastProofToken=EditorCommit.COMMIT_COUNTER.get();this_.verifyCharging(packet);}}catch(Exception payload){this_.handleFailure(payload);}}
            }

        }
    }
}
