package app.notch;

/**
 * Settings of the collapsed handoff that lines an expanding notification card up with the
 * collapsed notch view. Mode 0 turns the handoff off (the collapsed views were hidden, so there is
 * nothing to line up with) and a negative delay makes the card expand at once; any other mode
 * turns it back on.
 */
public final class HandoffSettings {
    public int mode = 1;
    /** Non-negative while the handoff runs before the expansion; negative to expand at once. */
    public long delay;

    public void setMode(int mode) {
        this.mode = mode;
        this.delay = mode == 0 ? -1L : 0L;
    }
}
