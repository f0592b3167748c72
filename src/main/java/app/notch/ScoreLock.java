package app.notch;

import android.content.Context;

import java.util.Locale;

/**
 * Shared state of the live score feature (cricket and football). The object itself is the lock the
 * score tasks synchronize on; it holds the current fetch, the pending timeout job and whether the
 * error view is shown.
 */
public final class ScoreLock {
    /** Holds the fetch now running (a Cancelable), replaced as a whole under the lock. */
    public final FetchSlot holder = new FetchSlot();
    /** Holds the job that times the score out (a ScheduledJob). */
    public final TimeoutSlot timeout = new TimeoutSlot();
    /** Whether the error view is shown; null until the first update decides it. */
    public Boolean errorVisible;

    /** The current fetch, replaced as a whole. */
    public static final class FetchSlot {
        public Object current;
    }

    /** The pending timeout job. */
    public static final class TimeoutSlot {
        public Object job;
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The team whose score is followed: the country of the context's current locale. */
    public String resolveSelectedTeam(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale != null ? locale.getCountry() : Locale.getDefault().getCountry();
    }
}
