/*
 * Tracks whether the Duo feature is enabled and runs the listener when that state changes. Changes
 * to two preference files mark the state dirty and post a run on the main thread. Each run
 * re-queries the entitlement, notifies, and, while entitled, schedules itself again at the next
 * time boundary read from the membership preferences (capped at one minute). After release, run
 * and the change callback do nothing.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class MembershipWatcher implements Runnable, SharedPreferences.OnSharedPreferenceChangeListener {
    public final Context context;
    public final SharedPreferences membershipPrefs;
    public final SharedPreferences leasePrefs;
    /**
     * Every run is posted to the main looper, so runs and their field updates happen in sequence
     * on one thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable listener;
    public boolean released;
    /**
     * Starting dirty means the first run always calls the listener, even before any state is
     * known.
     */
    public boolean dirty = true;
    public boolean stateKnown;
    public boolean lastEntitled;

    public MembershipWatcher(Context context, Runnable listener) {
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        Context application = context.getApplicationContext();
        this.context = application == null ? context : application;
        this.listener = listener;
        membershipPrefs = this.context.getSharedPreferences("cook_online_membership", Context.MODE_PRIVATE);
        membershipPrefs.registerOnSharedPreferenceChangeListener(this);
        leasePrefs = this.context.getSharedPreferences("cook_capability_lease_v2", Context.MODE_PRIVATE);
        leasePrefs.registerOnSharedPreferenceChangeListener(this);
        handler.post(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Any change in the membership file counts, but in the lease file only the
        // "signed_capability_lease" key does. Removing queued callbacks before posting collapses a
        // burst of changes into one run.
        if (!released && (preferences != leasePrefs
                || "signed_capability_lease".equals(key))) {
            dirty = true;
            handler.removeCallbacks(this);
            handler.post(this);
        }
    }

    @Override
    public void run() {
        if (released) return;
        boolean check = dirty;
        dirty = false;
        long now = System.currentTimeMillis();
        boolean entitled = CookUtils.isDuoFeatureEnabled(context);
        // If the entitlement query itself changed a watched preference, the change callback has
        // set dirty again. That result is then treated as not entitled, and another run is posted
        // below.
        if (dirty) {
            entitled = false;
            check = true;
        }
        // A dirty run notifies even when the value is unchanged. A clean run notifies only on the
        // first run or on a change.
        boolean changed = check || !stateKnown || entitled != lastEntitled;
        stateKnown = true;
        lastEntitled = entitled;
        if (changed && listener != null) {
            listener.run();
        }
        if (released) return;
        handler.removeCallbacks(this);
        // When not entitled and clean, no follow-up is scheduled, and the next run waits for a
        // preference change.
        if (dirty) {
            handler.post(this);
        } else if (entitled) {
            long first = nextBoundaryDelay(now);
            handler.postDelayed(this, Math.max(1L, first));
        }
    }

    /**
     * Returns the smallest time until a future boundary, but no more than 60,000 ms. For example,
     * with no expiry and a verified time of 1,000,000, the rollback boundaries are 87,400,001 and
     * 605,800,001. Once those are far off, the result stays 60,000. Any RuntimeException gives
     * 1,000 ms, so a read failure leads to a prompt retry.
     */
    private long nextBoundaryDelay(long now) {
        long current = System.currentTimeMillis();
        long result = 60_000L;
        try {
            long expires = membershipPrefs.getLong("expires_at_ms", 0L);
            long verified = membershipPrefs.getLong("last_server_verified_at_ms", 0L);
            // A verified time of zero or less disables both rollback boundaries by setting them to
            // 0, which the check below skips.
            long utcRollback = verified > 0 ? verified + 86400001L : 0L;
            long elapsedRollback = verified > 0 ? verified + 604800001L : 0L;
            long[] boundaries = new long[] { expires, utcRollback, elapsedRollback };
            for (long boundary : boundaries) {
                if (boundary > now) {
                    result = Math.min(result, boundary - current);
                }
            }
            // Duo 的到期时间也参与下次检查的排程。
            CapabilityInfo duo = CookUtils.queryMembershipStatus(context, "feature.duo");
            long duoDelay = duo.expiresAt - System.currentTimeMillis();
            if (duoDelay > 0) {
                result = Math.min(result, duoDelay);
            }
        } catch (RuntimeException ignored) {
            result = 1_000L;
        }
        return result;
    }
}
