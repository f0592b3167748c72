package app.notch;

import android.os.Handler;
import android.os.SystemClock;

/**
 * mode 0 aborts the request. Any other mode aborts it only if it is invalid; otherwise it
 * registers the request and arms its timeout.
 */
public final class DelayedRequestRunnable implements Runnable {
    public final int mode;
    public final PresentationRequest task;

    public DelayedRequestRunnable(PresentationRequest presentationRequest, int mode) {
        this.mode = mode;
        this.task = presentationRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.task.abort();
                return;
            default:
                PresentationRequest presentationRequest = this.task;
                if (!presentationRequest.isValid()) {
                    presentationRequest.abort();
                    return;
                } else {
                    CallHandoff.pending.add(presentationRequest);
                    Handler handler = CallHandoff.mainHandler;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long j = presentationRequest.deadline;
                    // deadline uses the elapsedRealtime clock. The delay is at least 1 ms even
                    // when the deadline has already passed.
                    handler.postDelayed(presentationRequest.abortTask, Math.max(1L, j - elapsedRealtime));
                    presentationRequest.schedule();
                    return;
                }
        }
    }
}
