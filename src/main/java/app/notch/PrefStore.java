package app.notch;

import android.content.Context;
import android.content.SharedPreferences;

/** The member offer popup's stored state (mode 0: the "cook_member_offer" prefs). */
public final class PrefStore {
    public final SharedPreferences prefs;

    public PrefStore(Context context, int mode) {
        Context app = context.getApplicationContext();
        this.prefs = (app != null ? app : context).getSharedPreferences("cook_member_offer", 0);
    }

    public final OfferState readOfferState() {
        return new OfferState(prefs.getInt("offer_shown_count", 0), prefs.getLong("offer_last_shown", 0L),
                prefs.getLong("offer_day", -1L));
    }

    /** Counts one more show at nowElapsed; the count restarts on a new day. */
    public final void recordShow(OfferState state, long nowElapsed) {
        long day = nowElapsed / OfferRules.DAY_MS;
        int count = state.day == day ? state.shownCount + 1 : 1;
        prefs.edit().putInt("offer_shown_count", count).putLong("offer_last_shown", nowElapsed)
                .putLong("offer_day", day).apply();
    }
}
