package app.notch;

/**
 * Condition and answer of the feature request a PresentationRequest waits on: the request stays
 * wanted while the presentation is valid, and its outcome resolves or aborts the presentation.
 */
public final class FeatureRequestCallback implements NotifCondition, ResultCallback2 {
    public final PresentationRequest owner;

    public FeatureRequestCallback(PresentationRequest owner) {
        this.owner = owner;
    }

    @Override
    public boolean isSatisfied() {
        return owner.isValid();
    }

    @Override
    public void onResult(TimedRequest request, TaskState state, Object details) {
        PresentationRequest presentation = this.owner;
        // An answer to a request that was replaced or dropped meanwhile is ignored.
        if (presentation.pendingRequest != request) {
            return;
        }
        presentation.pendingRequest = null;
        if (state == TaskState.READY) {
            // resolve reads the setting and the feature again before granting.
            presentation.resolve(true);
        } else if (state == TaskState.REJECTED || state == TaskState.UNAVAILABLE) {
            presentation.resolve(false);
        } else {
            presentation.abort();
        }
    }
}
