package app.notch;

import android.app.Activity;
import android.os.SystemClock;

/**
 * The pending switch of the small charging popup: it asks the settings store for the current
 * state, then verifies membership, and applies the switch only when the member entitlement is
 * really held. Every other outcome (timeout, refusal, lost activity) leaves the setting as it was.
 * Main thread only.
 */
public final class CallbackJob implements Runnable {
    /** How long the store request and the verification may take together. */
    public static final long TIMEOUT_MS = 8000L;

    public final ChargingSettingObserver controller;
    /** The popup state when the click came; the job switches it to the opposite. */
    public final boolean wasEnabled;
    public final long version;
    /** elapsedRealtime at which the job gives up. */
    public final long deadline;
    /** Posted at the deadline; runs this job's timeout. */
    public final Runnable runnable = new DeferredAction(this, 18);
    public TimedRequest pendingRequest;
    public boolean cancelled;
    public boolean running;
    public boolean retried;
    public boolean armed;
    /** True while a verification result is being shown to the user. */
    public boolean showing;

    public CallbackJob(ChargingSettingObserver controller, boolean wasEnabled) {
        this.controller = controller;
        this.wasEnabled = wasEnabled;
        this.version = controller.version;
        this.deadline = SystemClock.elapsedRealtime() + TIMEOUT_MS;
    }

    /** True once the member entitlement is already held, so no request is needed. */
    public final boolean isReady() {
        return isLoaded();
    }

    public final boolean hasDeadline() {
        return !this.cancelled && this.deadline > SystemClock.elapsedRealtime();
    }

    /** The real entitlement: a lifetime membership stored for this install, not restricted. */
    public final boolean isLoaded() {
        Activity activity = this.controller.activityRef.get();
        return activity != null && !CookLauncherUtils.isRestricted(activity) && AvatarCache.isLifetimeMember(activity);
    }

    /** Still the observer's pending job, for the same settings version, with the page shown. */
    public final boolean isActive() {
        return !this.cancelled && this.controller.pendingTask == this && this.controller.version == this.version
                && this.controller.isActive();
    }

    public final boolean isRunning() {
        return this.running && !this.cancelled;
    }

    public final boolean isShowing() {
        return this.showing;
    }

    /** Sends the store request; its result comes back to a RewardedAdCallback for this job. */
    public final void start() {
        if (this.cancelled || this.running) {
            return;
        }
        Activity activity = this.controller.activityRef.get();
        if (activity == null) {
            abandon();
            return;
        }
        this.running = true;
        RewardedAdCallback callback = new RewardedAdCallback(this);
        this.pendingRequest = SettingsHelper.request(activity, callback, callback,
                this.deadline - SystemClock.elapsedRealtime());
    }

    /** The deadline: a job still unfinished fails. */
    @Override
    public final void run() {
        if (this.cancelled) {
            return;
        }
        if (isActive()) {
            fail();
        } else {
            abandon();
        }
    }

    public final void cancel() {
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        this.running = false;
        this.controller.mainHandler.removeCallbacks(this.runnable);
        TimedRequest request = this.pendingRequest;
        this.pendingRequest = null;
        if (request != null) {
            request.cancel();
        }
        if (this.controller.pendingTask == this) {
            this.controller.pendingTask = null;
        }
    }

    /** Drops the job without touching the page (it is no longer shown). */
    public final void abandon() {
        cancel();
    }

    /** Ends the job with the setting unchanged; the page is redrawn from the stored state. */
    public final void fail() {
        boolean active = isActive();
        cancel();
        if (active) {
            this.controller.refreshAction.run();
        }
    }

    /** Applies the switch; turning the popup on needs the entitlement to be really held. */
    public final void complete() {
        if (this.cancelled) {
            return;
        }
        if (!isActive() || (!this.wasEnabled && !isLoaded())) {
            fail();
            return;
        }
        cancel();
        this.controller.setEnabled(!this.wasEnabled);
    }
}
