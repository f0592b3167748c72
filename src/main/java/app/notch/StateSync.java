/*
 * Bridges a notification session and its window owner. It reads the flashy-border preference and
 * decides whether the flashy border counts as active. syncState moves the session's notification
 * queue into a state that matches how many notification windows exist and how many notifications
 * are active.
 */
package app.notch;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class StateSync {
    public final NotificationSession host;
    public final NativeWindowOwner service;

    public StateSync(NotificationSession notificationSession, NativeWindowOwner nativeWindowOwner) {
        this.host = notificationSession;
        this.service = nativeWindowOwner;
    }

    public boolean isFlashyBorderEnabled() {
        // Read from the session's secondary preferences, defaulting to false.
        return ((SharedPreferences) this.host.prefs.secondary).getBoolean("key_flashy_border_enabled", false);
    }

    public boolean isFlashyBorderActive() {
        // getClass throws NullPointerException when host is null, before any border state is
        // touched.
        this.host.getClass();
        MyAccesibilityService accessibilityService = this.service.service;
        AtomicLong sequence = FlashyBorderController.sequence;
        boolean supported = BorderSupport.supported;
        boolean active = false;
        if (supported) {
            boolean enabled = false;
            if (accessibilityService != null) {
                boolean missing = false;
                try {
                    BorderSession session = FlashyBorderController.session;
                    SharedPreferences prefs = session != null ? session.prefs : null;
                    if (prefs != null) {
                        enabled = prefs.getBoolean("key_flashy_border_enabled", false);
                    } else {
                        missing = true;
                    }
                } catch (Throwable th) {
                    enabled = false;
                }
                // Preferences not loaded yet: attach the border controller to the service
                if (missing) {
                    // Attach is done only when no session preferences exist, and this call still
                    // returns false.
                    FlashyBorderController.attach(accessibilityService, false);
                }
            }
            if (enabled) {
                BorderSession session = FlashyBorderController.session;
                BorderOverlay overlay = (BorderOverlay) FlashyBorderController.overlay.get();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                AtomicLong startTime = FlashyBorderController.startTime;
                // The window starts at the first enabled check after a reset; for example, a first
                // check at 1000 ms keeps it open through 1250 ms, and a check at 1300 ms fails
                // until startTime is reset.
                startTime.compareAndSet(0L, elapsedRealtime);
                if (session != null && overlay != null) {
                    try {
                        // Active only within 250 ms of the first check and while the overlay is shown
                        if (elapsedRealtime - startTime.get() <= 250L && overlay.isShowing(session, false) && overlay.visible) {
                            return true;
                        }
                        return active;
                    } catch (Throwable th) {
                        return active;
                    }
                }
                return active;
            }
        }
        // startTime is reset only here, when the border is unsupported or disabled; inactive
        // returns while enabled keep the old start.
        FlashyBorderController.startTime.set(0L);
        return active;
    }

    public void syncState() {
        NotifQueue notifQueue = this.host.dispatchQueue;
        if (notifQueue.isReady()) {
            // Nothing is done when the queue is not ready or a dismiss is pending.
            if (notifQueue.dismissRequested) {
                return;
            }
            notifQueue.cancelTimeout();
            List list = this.service.notificationWindows;
            int size = list == null ? 0 : list.size();
            int count = notifQueue.host.host.notifState.activeCount();
            boolean noActiveNotifications = false;
            if (count == 0) {
                noActiveNotifications = true;
            }
            // With no windows, the queue is emptied and given a new token under the lock with
            // state 5. If nothing is active either, a GuardedRunnable3 holding that token is
            // posted to the main thread; otherwise the queue goes to state 1 and dispatches.
            if (size == 0) {
                Object newToken = new Object();
                notifQueue.lock.lock();
                try {
                    notifQueue.queue.clear();
                    notifQueue.state = 5;
                    notifQueue.activeToken = newToken;
                } finally {
                    notifQueue.lock.unlock();
                }
                if (noActiveNotifications) {
                    notifQueue.postToMain(new GuardedRunnable3(notifQueue, newToken, 0));
                    return;
                }
                notifQueue.state = 1;
                notifQueue.tryDispatch();
                return;
            }
            // When windows exist but nothing is active, state 4 is set and the first window is
            // posted with the current session id.
            if (noActiveNotifications) {
                List windows = this.service.notificationWindows;
                NotificationItem notificationItem = windows != null && !windows.isEmpty() ? (NotificationItem) windows.get(0) : null;
                if (notificationItem != null) {
                    notifQueue.lock.lock();
                    try {
                        notifQueue.state = 4;
                    } finally {
                        notifQueue.lock.unlock();
                    }
                    notifQueue.postToMain(new CallErrorUpdate(notifQueue, notificationItem, notifQueue.sessionId, 6));
                    return;
                }
            }
            // In all other cases the queue returns to state 1 and tries to dispatch.
            notifQueue.state = 1;
            notifQueue.tryDispatch();
        }
    }
}
