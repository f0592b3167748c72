/*
 * Finishes one enter or exit transition of the small weather view on an ExpandedWeatherOwner,
 * guarded by a token taken from the owner's generation. completeIfCurrent applies its result only
 * while the owner still shows the same small state. fail resets the transition fields, reports the
 * error and, for the primary transition, may schedule a reload.
 */
package app.notch;

import android.view.View;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

public final class ViewTransitionTask {

  public final ExpandedWeatherOwner host;
  public final long token;
  public final View target;
  public final SizedLruCache transitionState;
  public final Consumer onError;
  public final Runnable onSuccess;
  public final boolean isPrimary;

  public ViewTransitionTask(final ExpandedWeatherOwner host, final long token, final View target, final SizedLruCache state, final boolean isPrimary, final Runnable onSuccess, final Consumer onError) {
    this.host = host;
    this.token = token;
    this.target = target;
    this.transitionState = state;
    this.isPrimary = isPrimary;
    this.onSuccess = onSuccess;
    this.onError = onError;
  }

  public final void completeIfCurrent() {
    // A transition superseded by a newer state is ignored entirely, and onSuccess is not run.
    if (!host.isSameSmallState(token, target, transitionState)) return;
    // The primary transition clears the enter slot and the pending and content flags; the other
    // one clears only the exit slot.
    if (isPrimary) {
      host.enterReturn = null;
      host.pending = false;
      host.contentShown = false;
    } else host.exitReturn = null;
    onSuccess.run();
  }

  public final void fail(final RuntimeException e) {
    // The field reset happens only for the current generation, but onError is always called.
    if (host.generation == token) {
      host.enterReturn = host.exitReturn = null;
      host.pending = false;
      host.contentShown = true;
    }
    onError.accept(e);
    if (isPrimary) {
      final var currentGeneration = host.generation;
      // The generation is read again after onError, so a reload is posted only if it did not
      // change; cancellations never trigger one. hidden is set even when the state or view is
      // missing and nothing is posted.
      if (token == currentGeneration && !(e instanceof CancellationException) && !host.hidden) {
        host.hidden = true;
        final var currentState = host.smallState;
        final var currentView = host.smallWeatherView;
        if (currentState != null && currentView != null) host.host.views.realSmallLayout.postOnAnimation(new LoadTask(host, currentGeneration, currentState, currentView, 4));
      }
    }
  }
}
