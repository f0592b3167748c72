/*
 * Captures a session, its activity and a settings object when constructed, along with the commit
 * counter's value at that moment as sessionId, so later counter changes do not alter it; tracker
 * is the only non-final field and the constructor leaves it null.
 */
package app.notch;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicLongArray;

public final class ContextSnapshot {
    public final Activity activity;
    public final long sessionId;
    public TimedRequest tracker;
    public final SwitchId listener;
    public final LiveAlertsSession parent;

    public ContextSnapshot(LiveAlertsSession session, SwitchId settings) {
        this.parent = session;
        this.activity = session.activity;
        AtomicLongArray counters = SettingsHelper.counters;
        this.sessionId = EditorCommit.COMMIT_COUNTER.get();
        this.listener = settings;
    }
}
