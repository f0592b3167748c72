package app.notch;

/**
 * Stored values of the five music island switches (1 music, 2 press-hold volume, 3 album as
 * background, 4 fast forward, 5 only with audio) and whether the two permissions music needs are
 * granted.
 */
public final class MusicSwitchState {
    public final boolean musicEnabled;
    public final boolean accessibilityGranted;
    public final boolean listenerGranted;
    public final boolean secondOption;
    public final boolean albumArt;
    public final boolean fourthOption;
    public final boolean fifthOption;
    /** Set when the panel showing this state closes. */
    public boolean dismissed;

    public MusicSwitchState(boolean musicEnabled, boolean accessibilityGranted, boolean listenerGranted,
                            boolean secondOption, boolean albumArt, boolean fourthOption, boolean fifthOption) {
        this.musicEnabled = musicEnabled;
        this.accessibilityGranted = accessibilityGranted;
        this.listenerGranted = listenerGranted;
        this.secondOption = secondOption;
        this.albumArt = albumArt;
        this.fourthOption = fourthOption;
        this.fifthOption = fifthOption;
    }

    /**
     * The stored value of switch 1 to 5; any other id throws IllegalArgumentException.
     */
    public boolean isSwitchOn(int switchId) {
        switch (switchId) {
            case 1:
                return musicEnabled;
            case 2:
                return secondOption;
            case 3:
                return albumArt;
            case 4:
                return fourthOption;
            case 5:
                return fifthOption;
            default:
                throw new IllegalArgumentException("Unknown music switch: " + switchId);
        }
    }
}
