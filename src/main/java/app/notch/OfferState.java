package app.notch;

/** What PrefStore keeps about the member offer popup: how often and when it was last shown. */
public final class OfferState {
    public final int shownCount;
    /** SystemClock.elapsedRealtime() of the last show, 0 when never shown. */
    public final long lastShownAt;
    /** Day (elapsed days) the count belongs to; a new day starts a new count. */
    public final long day;

    public OfferState(int shownCount, long lastShownAt, long day) {
        this.shownCount = shownCount;
        this.lastShownAt = lastShownAt;
        this.day = day;
    }
}
