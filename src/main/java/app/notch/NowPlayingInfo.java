package app.notch;

/** What is playing now: the player's package, the track title, and whether the island may show it. */
public final class NowPlayingInfo {
    public final String packageName;
    public final String title;
    public final boolean canShow;

    public NowPlayingInfo(String packageName, String title, boolean canShow) {
        this.packageName = packageName;
        this.title = title;
        this.canShow = canShow;
    }
}
