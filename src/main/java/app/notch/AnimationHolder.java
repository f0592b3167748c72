package app.notch;

import java.util.ArrayList;

/**
 * The one listener an AnimationSet puts on each of its view animators: it reports the group's
 * start once, when the first animator starts, and the group's end once, when the last one ends,
 * to the set's gate; the set then counts as stopped.
 */
public final class AnimationHolder implements RunStep {
    public final AnimationSet set;
    public boolean started;
    public int endCount;

    public AnimationHolder(AnimationSet set) {
        this.set = set;
    }

    @Override
    public void update() {
        if (started) {
            return;
        }
        started = true;
        if (set.gate != null) {
            ((RunStep) set.gate).update();
        }
    }

    @Override
    public void invalidate() {
        endCount++;
        if (endCount != ((ArrayList) set.items).size()) {
            return;
        }
        if (set.gate != null) {
            ((RunStep) set.gate).invalidate();
        }
        endCount = 0;
        started = false;
        set.running = false;
    }

    /** A cancelled animator still reports its end, so cancellation needs no step of its own. */
    @Override
    public void reset() {
    }
}
