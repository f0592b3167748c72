/*
 * Handles results in a small weather controller's chain of continuations, with the branch chosen
 * by kind. Kind 0 takes fresh weather data, applies the background and, when the weather slot
 * should show, starts a new chain of weather and page steps. Kind 1 opens a source scope on the
 * host and routes its result to a kind 2 consumer. Kind 2, the default, starts a task on the
 * host's transport gate and routes its result to a ValueConsumer. Kinds 1 and 2 share one pattern:
 * bump the callback's generation, start the work, then keep its handle only if nothing changed
 * meanwhile.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;

import android.view.View;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * The kind is fixed at construction and selects the branch that accept runs; every branch reads
 * owner and callback.
 */
public final class ActionConsumer4 implements Consumer {
    public final int kind;
    public final SmallWeatherController owner;
    public final ScopedContinuation callback;

    public ActionConsumer4(final SmallWeatherController callScope, final ScopedContinuation continuation, final int kind) {
        this.kind = kind;
        this.owner = callScope;
        this.callback = continuation;
    }

    @Override
    public final void accept(final Object arg1) {
        switch (this.kind) {
            case 0:
                final SmallWeatherController callScope3 = this.owner;
                final ScopedContinuation scopedContinuation3 = this.callback;
                final CurrentWeather weatherData = (CurrentWeather) arg1;
                callScope3.applyBackground();
                // No new chain starts while the container is listed among the scroller's transient
                // views.
                if (!callScope3.host.views.smallScroller.transientViews.contains(callScope3.container)) {
                    // Continues when the weather slot's visibility state is nonzero or the
                    // container is already visible on screen.
                    if (callScope3.host.state.smallSlot(NotchLayoutType.WEATHER).visibility != 0 || callScope3.container.getVisibility() == View.VISIBLE) {
                        final AccessibilityService service = callScope3.host.service;
                        if (callScope3.isEnabled() && !callScope3.host.shortcutOwner.paused && callScope3.host.config.notchState >= 0) {
                            // The new continuation is built around a WeatherStepTask, and the
                            // PageStepTask then runs inside it through runSafely.
                            final ScopedContinuation weatherContinuation = new ScopedContinuation(callScope3, new WeatherStepTask(callScope3, 8));
                            weatherContinuation.runSafely(new PageStepTask(callScope3, weatherContinuation, 3));
                        }
                    }
                }
                // Reached on every kind 0 path, whether or not a chain started, so the callback
                // always ends through fail with a null error.
                scopedContinuation3.fail(null);
                return;
            case 1:
                final Boolean isEnabled = (Boolean) arg1;
                final SmallWeatherController callScope2 = this.owner;
                final IslandContext host = callScope2.host;
                Objects.requireNonNull(host);
                final app.notch.ActionConsumer4 consumer2 = new app.notch.ActionConsumer4(callScope2, this.callback, 2);
                final ScopedContinuation callbackContinuation2 = this.callback;
                if (!callbackContinuation2.cancelled) {
                    // Example: generation 4 becomes 5 and the dispatcher captures 5, so a result
                    // tied to an older generation can be told apart.
                    final long nextTimeout = callbackContinuation2.generation + 1L;
                    callbackContinuation2.generation = nextTimeout;
                    final ActionState scope2 = host.newSourceScope(new ResultDispatcher(callbackContinuation2, nextTimeout, consumer2, 11));
                    // Re-checked after newSourceScope returns: if the continuation was cancelled
                    // or its generation moved past nextTimeout meanwhile, the new scope is not
                    // stored as the delegate.
                    if (!callbackContinuation2.cancelled && callbackContinuation2.generation == nextTimeout) {
                        callbackContinuation2.delegate = scope2;
                    }
                }
                return;
            // Every kind other than 0 and 1 lands here, including the kind 2 consumer built by the
            // kind 1 branch.
            default:
                final Void void1 = (Void) arg1;
                final NotchPresentGate controller = this.owner.host.transportOwner;
                Objects.requireNonNull(controller);
                final ValueConsumer consumer = new ValueConsumer(this.callback, 1);
                final ScopedContinuation continuation = this.callback;
                if (!continuation.cancelled) {
                    final long nextTimeout2 = continuation.generation + 1L;
                    continuation.generation = nextTimeout2;
                    final ScheduledTask3 startedTask = controller.newTask(new ResultDispatcher(continuation, nextTimeout2, consumer, 11));
                    // Uses the same guard as kind 1: startedTask becomes the delegate only while
                    // the continuation is live and still on nextTimeout2.
                    if (!continuation.cancelled && continuation.generation == nextTimeout2) {
                        continuation.delegate = startedTask;
                    }
                }
                return;
        }
    }
}
