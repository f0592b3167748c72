/*
 * Holds a playback source together with a mutable selection: its item list, the selected entry and
 * a changed flag.
 */
package app.notch;

import java.util.ArrayList;

public final class SelectionState {
    public final PlaybackSource source;
    public boolean changed;
    public SlideAnimationState selected;
    public final ArrayList items = new ArrayList<>();

    public SelectionState(PlaybackSource platformPlaybackSource) {
        this.source = platformPlaybackSource;
    }
}
