/*
 * Runs one job for an ExpandedWeatherOwner, chosen by kind. The jobs are: refreshing its Lottie
 * state on the main thread, showing or hiding the expanded weather layout, a guarded refresh,
 * re-posting the owner's refresh runnable, and pausing the big animation. The guarded refresh
 * syncs the host's state and then hides the weather, cancels the request or delivers a snapshot.
 */
package app.notch;

import android.os.Handler;
import android.view.View;

public final class WeatherTask implements Runnable {
    public final int kind;
    public final ExpandedWeatherOwner owner;

    public WeatherTask(ExpandedWeatherOwner caller, int kind) {
        this.kind = kind;
        this.owner = caller;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ExpandedWeatherOwner expandedWeatherOwner = this.owner;
                expandedWeatherOwner.getClass();
                ExpandedWeatherOwner.assertMainThread();
                expandedWeatherOwner.refreshLottieState();
                return;
            case 1:
                this.owner.host.state.setExpandedVisibility(LayoutType.WEATHER, View.VISIBLE);
                return;
            case 2:
                ExpandedWeatherOwner expandedWeatherOwner2 = this.owner;
                expandedWeatherOwner2.getClass();
                expandedWeatherOwner2.host.state.setExpandedVisibility(LayoutType.WEATHER, View.GONE);
                return;
            case 3:
                ExpandedWeatherOwner expandedWeatherOwner3 = this.owner;
                if (!expandedWeatherOwner3.isActive()) {
                    return;
                }
                try {
                    expandedWeatherOwner3.host.syncState();
                    // Checked in order after syncState: weather not allowed hides it; no content
                    // presenter, or an inactive owner, cancels the request; otherwise a snapshot
                    // is delivered.
                    if (!expandedWeatherOwner3.canShowWeather()) {
                        expandedWeatherOwner3.hideWeather();
                        return;
                    } else if (expandedWeatherOwner3.contentPresenter == null || expandedWeatherOwner3.inactive) {
                        expandedWeatherOwner3.cancelRequest();
                        return;
                    } else {
                        expandedWeatherOwner3.deliverSnapshot();
                        return;
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException during the refresh is passed to the owner's failure
                    // handler instead of leaving run.
                    expandedWeatherOwner3.onFailure(e);
                    return;
                }
            case 4:
                ExpandedWeatherOwner expandedWeatherOwner4 = this.owner;
                if (!expandedWeatherOwner4.isClosed) {
                    Handler handler = expandedWeatherOwner4.handler;
                    WeatherTask weatherTask = expandedWeatherOwner4.refreshRunnable;
                    // Removing first leaves at most one refresh pending, however often this runs.
                    handler.removeCallbacks(weatherTask);
                    // Handler.post returns false when its looper is quitting, and that is turned
                    // into an exception.
                    if (!handler.post(weatherTask)) {
                        throw new IllegalStateException("Weather setting dispatch rejected");
                    }
                    return;
                }
                return;
            default:
                ExpandedWeatherOwner expandedWeatherOwner5 = this.owner;
                expandedWeatherOwner5.bigLottie.pauseAnimation();
                // Cleared together with the pause, so the flag matches the stopped animation.
                expandedWeatherOwner5.animating = false;
                return;
        }
    }
}
