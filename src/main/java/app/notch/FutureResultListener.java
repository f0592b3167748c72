/*
 * Receives an asynchronous result and hands it to a SourceAdmission. The result is recorded under
 * the admission's lock, and the admission is finished outside the lock. Kind 0 delivers a
 * FailureReport through finishWith, and any other kind delivers a Boolean through finishMedia.
 * Each path keeps its own flags and fields, so the two results never overwrite each other.
 */
package app.notch;

public final class FutureResultListener implements CallCallback {
    public final int kind;
    public final SourceAdmission target;

    public FutureResultListener(SourceAdmission target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(Object result, Exception exception) {
        switch (kind) {
            case 0: {
                SourceAdmission admission = target;
                FailureReport outcome = (FailureReport)result;
                synchronized (admission) {
                    // The first callback wins: a later duplicate, or one that arrives after the
                    // admission finished, is dropped.
                    if (admission.finished || admission.resultDeferred) {
                        return;
                    }
                    admission.resultDeferred = true;
                    admission.result = outcome;
                    admission.failure = exception;
                    // While the admission is still starting, the result stays stored in its fields
                    // and finishWith is not called here.
                    if (admission.starting) {
                        return;
                    }
                }
                // Called after the synchronized block ends, so the admission's finishing work does
                // not run while this callback holds its lock.
                admission.finishWith(outcome, exception);
                break;
            }
            default: {
                SourceAdmission admission = target;
                Boolean admitted = (Boolean)result;
                synchronized (admission) {
                    // Same first-result-only rule, with resultReady standing in for resultDeferred
                    // on the media path.
                    if (admission.finished || admission.resultReady) {
                        return;
                    }
                    admission.resultReady = true;
                    admission.mediaResult = admitted;
                    admission.mediaFailure = exception;
                    if (admission.starting) {
                        return;
                    }
                }
                admission.finishMedia(admitted, exception);
                break;
            }
        }
    }
}
