package app.notch;

/**
 * Holds one HtuPageViewHolder, which is set only at construction.
 */
public final class StateHolder2 {
    public final HtuPageViewHolder state;

    public StateHolder2(HtuPageViewHolder state) {
        this.state = state;
    }
}
