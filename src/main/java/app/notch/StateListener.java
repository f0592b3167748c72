/*
 * Routes a timed request's outcome to its WeatherProofRequest, and reports as satisfied only while
 * that request is valid.
 */
package app.notch;

import kotlin.Unit;

/**
 * Forwards timed request results to a {@link WeatherProofRequest}.
 */
public final class StateListener implements NotifCondition, ResultCallback2 {
    public final WeatherProofRequest owner;

    public StateListener(WeatherProofRequest owner) {
        this.owner = owner;
    }

    @Override
    public boolean isSatisfied() {
        return owner.isValid();
    }

    @Override
    public void onResult(TimedRequest task, TaskState status, Object item) {
        Unit value = (Unit) item;
        // pending is cleared for every status. A first TIMED_OUT reschedules once and sets
        // expired, so a second one cancels; READY completes with bound and admitted, REJECTED
        // completes false.
        owner.pending = null;
        if (!owner.isValid()) {
            owner.cancel();
        } else if (status == TaskState.READY) {
            WeatherProofHost binding = owner.holder;
            owner.complete(binding.isBound() && binding.context.isWeatherAdmitted());
        } else if (status == TaskState.TIMED_OUT && !owner.expired) {
            owner.expired = true;
            owner.schedule();
        } else {
            if (status == TaskState.REJECTED) {
                owner.complete(false);
            } else {
                owner.cancel();
            }
        }
    }
}
