/*
 * Delivers the outcome of an asynchronous step to its ExpandedWeatherOwner, but only while the
 * owner's generation still equals the one captured at construction. The result object is never
 * read. Kind 0 handles errors only; any other kind also clears pendingAnimator and calls
 * onSourceOpening on success.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class FutureCallback implements ResultCallback12 {
    public final int kind;
    public final ExpandedWeatherOwner task;
    public final long generation;

    public FutureCallback(ExpandedWeatherOwner task, long generation, int kind) {
        this.kind = kind;
        this.task = task;
        this.generation = generation;
    }

    @Override  // app.notch.ResultCallback12
    public final void onResult(Object result, Exception error) {
        ExpandedWeatherOwner owner;
        switch(this.kind) {
            case 0: {
                owner = this.task;
                long currentGeneration = owner.generation;
                if(this.generation == currentGeneration && error != null && !(error instanceof CancellationException)) {
                    owner.onFailure(error);
                }

                // Rereads the generation, so if onFailure moved the owner on, the pending callback
                // is left alone; cancellations reach this step but not the one above.
                if(this.generation == owner.generation && error != null && !owner.dismissing) {
                    owner.failPendingCallback(error);
                }

                return;
            }
            default: {
                owner = this.task;
                if(owner.isActive() && owner.generation == this.generation) {
                    owner.pendingAnimator = null;
                    if(error != null) {
                        owner.failPendingCallback(error);
                        owner.onFailure(error);
                        return;
                    }

                    owner.onSourceOpening();
                }

                return;
            }
        }
    }
}
