/*
 * Listener that routes condition checks, results and ready-state changes to one
 * CookDisplayRequest. The condition holds only while the request is current. Results forward their
 * payload as a state change.
 */
package app.notch;

import android.os.Handler;

public final class ReadyStateListener implements NotifCondition, ResultCallback2, StateListener4 {
    public final int variant;
    public final CookDisplayRequest request;

    public ReadyStateListener(CookDisplayRequest cookDisplayRequest, int variant) {
        this.variant = variant;
        this.request = cookDisplayRequest;
    }

    @Override // app.notch.NotifCondition
    public boolean isSatisfied() {
        return this.request.isCurrent();
    }

    @Override // app.notch.ResultCallback2
    public void onResult(TimedRequest source, TaskState payload, Object result) {
        switch (this.variant) {
            case 1:
                this.request.onStateChanged(payload);
                return;
            default:
                this.request.onStateChanged(payload);
                return;
        }
    }

    @Override // app.notch.StateListener4
    public void onStateChanged(boolean ready, boolean finishOnFail, String str) {
        CookDisplayRequest cookDisplayRequest = this.request;
        if (!cookDisplayRequest.isCurrent()) {
            cookDisplayRequest.close();
        } else if (!ready) {
            cookDisplayRequest.finishOnFail = finishOnFail;
            cookDisplayRequest.fail();
        } else {
            cookDisplayRequest.schedule();
            if (!cookDisplayRequest.closed) {
                Handler handler = cookDisplayRequest.handler;
                DeferredAction deferredAction = cookDisplayRequest.timeoutTask;
                handler.removeCallbacks(deferredAction);
                handler.post(deferredAction);
            }
        }
    }
}
