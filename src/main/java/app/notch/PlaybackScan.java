package app.notch;

/** Outcome of a session's playback check: whether a playing source matched. */
public final class PlaybackScan {
    public boolean matched;
}
