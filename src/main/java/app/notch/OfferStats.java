package app.notch;

import android.os.SystemClock;

/** Counts member offer popups shown in this process. */
public final class OfferStats {
    public static int shownCount;
    public static long lastShownAt;

    private OfferStats() {
    }

    public static synchronized void onBeforeShow() {
        shownCount++;
        lastShownAt = SystemClock.elapsedRealtime();
    }
}
