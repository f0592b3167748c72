/*
 * Acts as a timeout condition and result callback tied to one round of a target, either a
 * FaceUnlockController or an IdleSettingsRequest. The token captured at construction is compared
 * with the target's counter, cancelCount or closeCount, so callbacks from an earlier round do
 * nothing. isSatisfied treats the target as a FaceUnlockController whatever the kind, while
 * onResult picks the target type by kind.
 */
package app.notch;

import android.app.Activity;

public final class TimeoutCallback implements NotifCondition, ResultCallback2 {
    public final int kind;
    public final AutoCloseable target;
    public final long token;

    public TimeoutCallback(AutoCloseable target, long token, int kind) {
        this.kind = kind;
        this.target = target;
        this.token = token;
    }

    @Override
    public final boolean isSatisfied() {
        FaceUnlockController faceUnlock = (FaceUnlockController) this.target;
        // True only while face unlock is active and sampling, the token is current, the deadline
        // has not passed and the screen is off. The screen check is asserted to run on the main
        // thread.
        if (faceUnlock.isActive() && faceUnlock.sampling && this.token == faceUnlock.cancelCount && System.currentTimeMillis() < faceUnlock.deadline) {
            ScreenLifecycle.assertMainThread();
            if (!ScreenLifecycle.screenOn) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onResult(TimedRequest timedRequest, TaskState state, Object payload) {
        switch (this.kind) {
            case 1:
                FaceUnlockController faceUnlock = (FaceUnlockController) this.target;
                // Kind 1: the pending timer is cleared. A READY state that passes checkCached then
                // runs the episode check, and any other outcome cancels it.
                if (faceUnlock.isActive() && this.token == faceUnlock.cancelCount && faceUnlock.sampling) {
                    faceUnlock.pendingTimer = null;
                    if (state == TaskState.READY && SettingsHelper.checkCached(faceUnlock.host.context, -1)) {
                        faceUnlock.runEpisodeCheck();
                        return;
                    } else {
                        faceUnlock.cancelCheck();
                        return;
                    }
                }
                return;
            default:
                IdleSettingsRequest request = (IdleSettingsRequest) this.target;
                // ignore results that belong to an earlier request
                if (this.token == request.closeCount) {
                    request.pendingAction = null;
                    // A request that cannot run is closed, and one that is already allowed is
                    // closed and has its cancelAction run. Otherwise the first result marks it
                    // released and calls runIfReady only when verifyMembership returns false,
                    // while later results call runIfReady directly.
                    if (!request.canRun()) {
                        request.close();
                        return;
                    }
                    Activity activity = request.activity;
                    if (SettingsHelper.checkAllowed(activity, 5)) {
                        request.close();
                        request.cancelAction.run();
                        return;
                    } else if (!request.released) {
                        request.released = true;
                        if (!Preconditions.verifyMembership(activity, new StateAdapter(request))) {
                            request.runIfReady();
                            return;
                        }
                        return;
                    } else {
                        request.runIfReady();
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
