package app.notch;

/**
 * Small mutable state shared by the island's views and dialogs. The two-value form holds a pair of
 * settings (location and Bluetooth, or a Bluetooth switch's enabled and permitted states) in first
 * and second; the empty form starts with every flag cleared for its owner to set.
 */
public final class AnimState {
    public boolean first;
    public boolean second;

    public boolean enabled;
    public boolean armed;
    public boolean ready;
    public boolean swiping;
    public boolean horizontalSwipe;
    public boolean canSwipe;
    public boolean atEnd;

    public AnimState() {
    }

    public AnimState(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
