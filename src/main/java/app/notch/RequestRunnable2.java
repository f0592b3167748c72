/*
 * Runs one of two steps for a RequestScheduler entry. Mode 0 is a timeout check that cancels
 * pending work, completes the entry as TIMED_OUT if it is still the active running request past
 * its deadline, and then pumps the scheduler. Any other mode resolves the entry's payload, may
 * prepare it, and posts a RequestRunnable carrying the result, the error and the queued flag
 * through the timer.
 */
package app.notch;

public final class RequestRunnable2 implements Runnable {

    public final int mode;

    public final RequestScheduler owner;

    public final RequestEntry request;

    public RequestRunnable2(RequestScheduler owner, RequestEntry request, int mode) {

        this.mode = mode;

        this.owner = owner;

        this.request = request;
    }

    @Override
    public void run() {

        switch (mode) {

            case 0:

                owner.cancelPending();

                // All three conditions must hold. A timeout whose request was replaced, already
                // finished or not yet due falls through to pump without completing anything.
                if (owner.activeRequest == request
                        && request.token.getState() == TaskState.RUNNING
                        && owner.timer.elapsedRealtime() >= this.request.token.deadline) {

                    owner.completeRequest(
                            this.request,
                            TaskState.TIMED_OUT,
                            null
                    );
                }

                owner.pump();

                break;


            default:

                RequestEntry request = this.request;
                RequestScheduler owner = this.owner;

                Object result = null;

                boolean queued = false;

                Throwable callbackError = null;

                ScheduledTask2 requestCallback = null;

                DialogBuilder descriptor = null;

                try {

                    requestCallback = request.token;

                    descriptor = owner.resolveResult(requestCallback.payload);

                } catch (Throwable error) {

                    callbackError = error;
                }

                // Status 3 marks the request as queued. Only status 1 with an overdue token is
                // prepared, so other statuses post a null result.
                if (callbackError == null) {

                    int status = descriptor.status;

                    if (status == 3) {

                        queued = true;
                    }

                    try {

                        if (requestCallback.isOverdue() && status == 1) {

                            result = owner.config.prepareRequest(requestCallback);
                        }

                    } catch (Throwable error) {

                        callbackError = error;
                    }
                }

                // Errors from resolving or preparing travel inside the posted runnable rather than
                // being thrown here.
                owner.timer.post(new RequestRunnable(

                        this,

                        result,

                        callbackError,

                        queued
                ));
        }
    }
}
