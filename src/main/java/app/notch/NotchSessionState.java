package app.notch;

import android.content.Context;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.HashMap;

/**
 * Shared state of the notification-focus session: the intake session whose notifications are
 * recorded, one NotificationRecord4 per key, and the counters a ScrollSnapshot copies so that a
 * later check can tell whether anything changed since.
 */
public final class NotchSessionState {
    public static final NotchSessionState INSTANCE = new NotchSessionState();

    public final Object lock = new Object();
    public final HashMap<String, NotificationRecord4> entries = new HashMap<>();
    /**
     * Marks the open session; reset() replaces it, so a snapshot taken before cannot match after.
     */
    public Object session = new Object();
    public IslandSession activeToken;
    public DynamicNotchScroller activeScroller;
    public long sessionId;
    /**
     * Advances on the first SCREEN_OFF of a session.
     */
    public long generation;
    /**
     * Advances on every SCREEN_OFF and padlock reset while a session exists.
     */
    public long resetCount;
    /**
     * Numbers the recorded notifications, so a snapshot knows which ones came before it.
     */
    public long sequence;
    public boolean screenOff;
    public boolean sessionActive;

    /**
     * Drops the session: every record, the active token and scroller. sessionId advances and a new
     * session marker is installed, so no older snapshot matches.
     */
    public void reset() {
        entries.clear();
        activeToken = null;
        activeScroller = null;
        sessionId++;
        screenOff = false;
        sessionActive = false;
        session = new Object();
    }

    /**
     * Only the transition to screen-off advances the generation; turning on just clears the flag.
     */
    public void checkScreenOff(boolean off) {
        if (session == null) {
            return;
        }
        if (off && !screenOff) {
            generation++;
        }
        screenOff = off;
    }

    /**
     * The screen counts as off when the device is not interactive.
     */
    public void checkScreenOff(Context context) {
        PowerManager power = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (power != null) {
            checkScreenOff(!power.isInteractive());
        }
    }

    /**
     * True while the snapshot still describes this session, for the given scroller and epoch:
     * same token, scroller, session id, screen-off generation and reset count.
     */
    public boolean matchesSession(ScrollSnapshot snapshot, DynamicNotchScroller scroller, long epoch) {
        return scroller != null && snapshot != null && snapshot.timestamp == epoch && isSameSession(snapshot)
                && isSameScroller(snapshot, scroller);
    }

    public boolean isSameScroller(ScrollSnapshot snapshot, DynamicNotchScroller scroller) {
        return snapshot != null && scroller != null && snapshot.scroller == activeScroller;
    }

    /**
     * The record for the key, only while it still holds this very notification.
     */
    public NotificationRecord4 findEntry(StatusBarNotification notification, String key) {
        if (key == null) {
            return null;
        }
        NotificationRecord4 entry = entries.get(key);
        if (entry == null || entry.notificationRef.get() != notification) {
            return null;
        }
        return entry;
    }

    /**
     * Ready when the notification was recorded in this session before the snapshot was taken,
     * under the same screen-off generation, and was neither cancelled nor consumed.
     */
    public boolean isReady(ScrollSnapshot snapshot, String key, StatusBarNotification notification) {
        if (snapshot == null || !isSameSession(snapshot)) {
            return false;
        }
        NotificationRecord4 entry = findEntry(notification, key);
        return entry != null && !entry.isCanceled && !entry.isShown
                && entry.sequenceNumber <= snapshot.sequence && entry.startTime == snapshot.docked;
    }

    /**
     * Stale when the notification's record is newer than the snapshot, or the snapshot no longer
     * belongs to this session.
     */
    public boolean isStale(ScrollSnapshot snapshot, String key, StatusBarNotification notification) {
        NotificationRecord4 entry = findEntry(notification, key);
        if (entry == null) {
            return false;
        }
        return snapshot == null || !isSameSession(snapshot) || entry.sequenceNumber > snapshot.sequence;
    }

    public void markConsumed(StatusBarNotification notification, String key) {
        NotificationRecord4 entry = findEntry(notification, key);
        if (entry != null) {
            entry.isShown = true;
            entry.lastShownTime = android.os.SystemClock.elapsedRealtime();
        }
    }

    public void remove(StatusBarNotification notification, String key) {
        NotificationRecord4 entry = findEntry(notification, key);
        if (entry != null) {
            entry.isCanceled = true;
            entries.remove(key);
        }
    }

    private boolean isSameSession(ScrollSnapshot snapshot) {
        return session != null && snapshot.status == lock && snapshot.toggle == activeToken
                && snapshot.wallpaper == sessionId && snapshot.welcome == resetCount
                && snapshot.docked == (screenOff ? generation : 0L);
    }
}
