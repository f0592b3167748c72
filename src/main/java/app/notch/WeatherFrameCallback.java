package app.notch;

import java.util.concurrent.CancellationException;

/**
 * The end of a weather return's frame wait (PreDrawHandler kind 9), for the generation it was
 * made with. Kind 0: the frame with the returned content was drawn (posted on animation, frame
 * commit, or the pinned receipt's start), so the return completes. Kind 1: the pinned receipt was
 * retired before that, so the return starts over on the next pre-draw pass.
 */
public final class WeatherFrameCallback implements Runnable {
    public final WeatherReturn owner;
    public final long generation;
    public final int kind;

    public WeatherFrameCallback(WeatherReturn owner, long generation, int kind) {
        this.owner = owner;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public final void run() {
        WeatherReturn owner = this.owner;
        // A stopped return, or one that moved to a newer generation, ignores this wait.
        if (owner.stopped || owner.generation != generation) {
            return;
        }
        if (kind == 0) {
            if (owner.offsetBottom < Integer.MAX_VALUE) {
                owner.offsetBottom++;
            }
            if (!owner.isReady()) {
                owner.contentPhase = 2;
                owner.checkAndFail(new CancellationException("Weather return owner changed before content frame"));
                return;
            }
            // Success: tabState 3 is kept by cancel(), which removes the listeners and the pin.
            owner.contentPhase = 8;
            owner.tabState = 3;
            owner.cancel();
            owner.params.completeIfCurrent();
            return;
        }
        owner.resetForRetry(true);
    }
}
