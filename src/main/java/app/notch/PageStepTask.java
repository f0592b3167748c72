/*
 * Runs one step on a SmallWeatherController, chosen by step. Step 0 hides the small weather, step
 * 1 hides the weather view, and step 2 opens a music scope on the controller's host. Any other
 * value shows the weather with both flags false. Every step works with the same
 * ScopedContinuation.
 */
package app.notch;

import java.util.Objects;

public final class PageStepTask implements Runnable {
    public final int step;
    public final SmallWeatherController controller;
    public final ScopedContinuation continuation;
    
    public PageStepTask(final SmallWeatherController controller, final ScopedContinuation continuation, final int step) {
        this.step = step;
        this.controller = controller;
        this.continuation = continuation;
    }
    
    @Override
    public final void run() {
        switch (this.step) {
            default: {
                this.controller.showWeather(this.continuation, false, false);
                return;
            }
            case 1: {
                this.controller.hideWeatherView(this.continuation);
                return;
            }
            case 0: {
                this.controller.hideSmallWeather(this.continuation);
                return;
            }
            case 2: {
                final SmallWeatherController controller = this.controller;
                final IslandContext host = controller.host;
                // The host must be set; a null host stops the step with NullPointerException
                // before the continuation is touched.
                Objects.requireNonNull(host);
                final ScopedContinuation continuation = this.continuation;
                final ActionConsumer4 task = new ActionConsumer4(controller, continuation, 1);
                // A cancelled continuation starts no scope and keeps its generation unchanged.
                if (!continuation.cancelled) {
                    // The generation goes up by one, e.g. from 4 to 5, and the new value travels
                    // with the ResultDispatcher together with the follow-up ActionConsumer4.
                    final long generation = continuation.generation + 1L;
                    continuation.generation = generation;
                    final Cancelable handle = host.newMusicScope(new ResultDispatcher(continuation, generation, task, 11));
                    // keep the handle only if nothing newer was scheduled meanwhile
                    if (!continuation.cancelled && continuation.generation == generation) {
                        continuation.delegate = handle;
                    }
                }
                return;
            }
        }
    }
}
