package app.notch;

/** When the member offer popup may still show on a tap, and when the tap opens the offer at once. */
public final class OfferRules {
    public static final long DAY_MS = 86400000L;
    /** Popups per day. */
    public static final int MAX_SHOWS = 3;
    /** A second tap this soon after a popup opens the offer instead of another popup. */
    public static final long REPEAT_MS = 10000L;

    private OfferRules() {
    }

    public static int remainingShows(OfferState state, long nowElapsed) {
        // A count from an earlier day (or a clock that went back after a reboot) no longer counts.
        if (state.day != nowElapsed / DAY_MS || state.lastShownAt > nowElapsed) {
            return MAX_SHOWS;
        }
        return Math.max(0, MAX_SHOWS - state.shownCount);
    }

    /** 1: open the offer directly; 0: show the popup. */
    public static int evaluate(OfferState state, long nowElapsed, PrefStore store) {
        long since = nowElapsed - state.lastShownAt;
        return state.lastShownAt > 0L && since >= 0L && since < REPEAT_MS ? 1 : 0;
    }
}
