package app.notch;

/**
 * Process-wide media state the notch's music return reads: the media session found for the
 * current player (null until fetched) and whether media playback is available at all.
 */
public final class NotchOverlay {
    public static volatile Object mediaSession;
    public static volatile boolean mediaAvailable;

    private NotchOverlay() {
    }
}
