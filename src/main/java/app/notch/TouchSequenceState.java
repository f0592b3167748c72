/*
 * Mutable per-owner touch sequence state: a listener list, a pending animation state, an active
 * flag and a timestamp.
 */
package app.notch;

import java.util.ArrayList;

public final class TouchSequenceState {
    public final PlaybackSource owner;
    public final ArrayList listeners = new ArrayList<>();
    public AnimationState pending;
    public boolean active;
    public long timestamp;

    public TouchSequenceState(PlaybackSource owner) {
        this.owner = owner;
    }
}
