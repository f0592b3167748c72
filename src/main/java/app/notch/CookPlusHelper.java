package app.notch;

/**
 * The membership state change a RewardedAdCallback reports, handed to its CallbackJob on the main
 * thread (kind 0). Only a loaded state that really holds the entitlement completes the job; a
 * loaded state without it fails the job, and a refresh still under way leaves it waiting.
 */
public final class CookPlusHelper implements Runnable {
    public final CallbackJob job;
    public final boolean dataLoaded;
    public final boolean isRefreshing;
    public final int kind;

    public CookPlusHelper(CallbackJob job, boolean dataLoaded, boolean isRefreshing, int kind) {
        this.job = job;
        this.dataLoaded = dataLoaded;
        this.isRefreshing = isRefreshing;
        this.kind = kind;
    }

    @Override
    public void run() {
        CallbackJob job = this.job;
        if (job.cancelled || job.controller.released) {
            return;
        }
        if (!job.isActive()) {
            job.abandon();
            return;
        }
        if (!dataLoaded || isRefreshing) {
            return;
        }
        // complete() checks the entitlement again before turning anything on.
        if (job.isLoaded()) {
            job.complete();
        } else {
            job.fail();
        }
    }
}
