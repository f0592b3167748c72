/*
 * Reads call notifications from one app package (category "call") and turns each into a list of
 * VoipState values, while keeping the call state last reported through onCallEvent. states() first
 * checks post time with isNewer, then fills the shared holder's NotificationViews. It reads them
 * either from an inflated custom layout or from the actions, icon, title and text. It then derives
 * ACTIVE, INCOMING and ONGOING from the chronometer flag and the sub-type extra. The callback
 * methods must run on the main thread, and decide treats a stored state as stale once the
 * EditorCommit counter has moved past the value recorded with it.
 */
package app.notch;

import android.app.Notification;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class CallNotificationTracker implements CallHandler, CallListener, NotificationFilter4, EndableCallHandler {
    /**
     * Matches two digits, a colon and two digits, as in 05:42.
     */
    public static final Pattern TIME_PATTERN = Pattern.compile("\\d{2}:\\d{2}");

    public final ViewTextFinder notificationHolder = new ViewTextFinder(5);
    public volatile VoipState callState = VoipState.UNKNOWN;
    /**
     * Set to a notification only when states() reaches its end, and cleared at the start of
     * accepts and states; isDuplicate needs it to be the same instance.
     */
    public volatile StatusBarNotification activeNotification;
    /**
     * Newest notification that passed isNewer; its post time is the floor for later ones.
     */
    public volatile StatusBarNotification lastNotification;
    public String callKey;
    /**
     * Id that accepts() last let through; the next states() pass for that id with any call signal
     * consumes it and returns no states.
     */
    public final AtomicInteger pendingId = new AtomicInteger();
    /**
     * Counter value captured by onCallEvent; -1 after reset.
     */
    public volatile long stateVersion = -1;
    /**
     * Time of the last CALL_ENDED, used by states() for its one-second window.
     */
    public volatile long lastCallEndTime;

    /**
     * Depth-first walk that appends the text of each non-empty TextView in child order; null or
     * empty text is skipped, and views that are neither TextView nor ViewGroup add nothing.
     */
    public static void collectText(View view, ArrayList<String> output) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                return;
            }
            output.add(text.toString());
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                collectText(group.getChildAt(index), output);
            }
        }
    }

    /**
     * Throws IllegalStateException when the caller is not on the main looper's thread.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Actual Zalo callback state requires Main");
        }
    }

    @Override
    public int type() {
        return 11;
    }

    @Override
    public boolean matches(StatusBarNotification notification) {
        // Needs both the exact package name and category "call"; a null category fails the equals
        // check without throwing.
        return "com.zing.zalo".equals(notification.getPackageName())
                && "call".equals(notification.getNotification().category);
    }

    @Override
    public NotificationViews provider() {
        return notificationHolder.results;
    }

    /**
     * An equal post time passes here, unlike in states(); the id is kept so the first parse of
     * this notification returns no states.
     */
    @Override
    public boolean accepts(StatusBarNotification notification) {
        if (isNewer(notification, false)) {
            activeNotification = null;
            pendingId.set(notification.getId());
            return true;
        }

        return false;
    }

    /**
     * True only for the very instance already recorded as both last and active, still using a
     * custom layout without actions, when the stored state is not ACTIVE or its counter value is
     * stale.
     */
    public boolean isDuplicate(StatusBarNotification notification) {
        Notification javaNotification = notification.getNotification();
        return lastNotification == notification
                && activeNotification == notification
                && (stateVersion != EditorCommit.COMMIT_COUNTER.get() || callState != VoipState.ACTIVE)
                && javaNotification.actions == null
                && (javaNotification.contentView != null || javaNotification.bigContentView != null);
    }

    @Override
    public VoipState[] states(Context context, StatusBarNotification notification) {
        // Here an equal post time is rejected, so re-posting at the same time yields no states.
        if (!isNewer(notification, true)) {
            return new VoipState[0];
        }

        // While null, isDuplicate returns false; it stays null if the pending-id check below
        // returns early.
        activeNotification = null;

        ViewTextFinder holder = notificationHolder;
        Notification javaNotification = notification.getNotification();
        Notification.Action[] actions = javaNotification.actions;
        NotificationViews views = holder.results;

        // Notifications with a custom layout and no actions are read from the inflated view
        if (actions == null && (javaNotification.contentView != null || javaNotification.bigContentView != null)) {
            // bigContentView takes precedence; the layout is inflated into a new FrameLayout and
            // its texts go to the holder.
            RemoteViews remoteViews = javaNotification.bigContentView != null
                    ? javaNotification.bigContentView
                    : javaNotification.contentView;
            View view = remoteViews.apply(context, new FrameLayout(context));
            views.appName = CallLabels.resolveAppName(context, notification);
            views.contentIntent = javaNotification.contentIntent;
            holder.collectTextViews(view);
        } else {
            // Only a two-action notification updates intents: the first is kept once set, the
            // second is replaced on every pass.
            if (actions != null && actions.length == 2) {
                if (views.firstActionIntent == null) {
                    Notification.Action first = actions[0];
                    views.firstActionIntent = first == null ? null : first.actionIntent;
                }
                Notification.Action second = actions[1];
                views.secondActionIntent = second == null ? null : second.actionIntent;
            }
            views.icon = CallLabels.getLargeIcon(context, notification);
            if (views.appName == null) {
                views.appName = CallLabels.resolveAppName(context, notification);
            }
            views.title = CallLabels.getBundleText(javaNotification.extras, "android.title");
            views.text = CallLabels.getBundleText(javaNotification.extras, "android.text");
            views.contentIntent = javaNotification.contentIntent;
        }

        ArrayList<VoipState> states = new ArrayList<>(3);
        boolean showsClock = false;
        BaseBundle extras = javaNotification.extras;
        if (extras != null) {
            Object chronometer = extras.get("android.showChronometer");
            // Set when the value prints as "true", such as the String "true" or Boolean true, or
            // when getBoolean reads true.
            showsClock = chronometer != null && "true".equals(chronometer.toString())
                    || extras.getBoolean("android.showChronometer");
        }
        String subType = null;
        if (javaNotification.extras != null) {
            subType = javaNotification.extras.getString("EXTRA_KEY_SUB_TYPE");
        }
        boolean incoming = "incoming_call".equals(subType);
        // in_call counts as ONGOING only without a chronometer; with one, the ACTIVE branch covers
        // it.
        boolean onCall = "in_call".equals(subType) && !showsClock;

        // Id 0 is never consumed, and a notification with no call signal leaves the pending id in
        // place.
        if ((showsClock || incoming || onCall) && notification.getId() != 0 && pendingId.compareAndSet(notification.getId(), 0)) {
            return new VoipState[0];
        }

        // Within one second of an ended call, ACTIVE and ONGOING need a large icon; ended at 10000
        // ms and parsed at 10400 ms without one gives neither. INCOMING is never held back.
        boolean recentlyCalled = callState == VoipState.CALL_ENDED
                && System.currentTimeMillis() - lastCallEndTime < 1_000L;
        if (showsClock && (!recentlyCalled || javaNotification.getLargeIcon() != null)) {
            states.add(VoipState.ACTIVE);
        }

        if (incoming) {
            states.add(VoipState.INCOMING);
        }

        if (onCall && (!recentlyCalled || javaNotification.getLargeIcon() != null)) {
            states.add(VoipState.ONGOING);
        }

        activeNotification = notification;
        return states.toArray(new VoipState[0]);
    }

    /**
     * Rejects an older post time, and an equal one when allowEqual is set and a previous
     * notification exists; with none, 0 is the floor.
     */
    public boolean isNewer(StatusBarNotification notification, boolean allowEqual) {
        StatusBarNotification previous = lastNotification;
        long previousTime = previous == null ? 0 : previous.getPostTime();
        if (notification.getPostTime() < previousTime
                || allowEqual && previous != null && notification.getPostTime() == previousTime) {
            return false;
        }

        lastNotification = notification;
        return true;
    }

    @Override
    public void reset() {
        // lastCallEndTime is left as is, but with callState back at UNKNOWN the window in states()
        // no longer applies.
        checkMainThread();
        callState = VoipState.UNKNOWN;
        stateVersion = -1;
        lastNotification = null;
        activeNotification = null;
        callKey = null;
        pendingId.set(0);
    }

    @Override
    public void onCallEvent(CallEvent event) {
        checkMainThread();
        // A CALL_ENDED event for a key other than the tracked one is ignored; any other state, or
        // an end with no tracked key, is stored.
        if (event.state == VoipState.CALL_ENDED && callKey != null
                && !callKey.equals(event.notification.getKey())) {
            return;
        }

        callState = event.state;
        callKey = event.notification.getKey();
        // decide treats this state as stale once the counter moves on.
        stateVersion = EditorCommit.COMMIT_COUNTER.get();

        if (event.state == VoipState.CALL_ENDED) {
            lastCallEndTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCallEnded(CallEvent event) {
        checkMainThread();
        // Refreshes the end time only for the same key after the call has already ended,
        // restarting the one-second window.
        if (event.state == VoipState.CALL_ENDED && callState == VoipState.CALL_ENDED
                && event.notification.getKey().equals(callKey)) {
            lastCallEndTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns 1 when the state is stale or nothing matches, 2 for INCOMING after INCOMING, and 3
     * for ACTIVE after ACTIVE or ONGOING after ONGOING, INCOMING or ACTIVE; stored INCOMING with
     * an ONGOING event gives 3.
     */
    @Override
    public int decide(CallEvent event) {
        checkMainThread();
        VoipState currentState = callState;
        if (stateVersion != EditorCommit.COMMIT_COUNTER.get()) {
            return 1;
        }

        if (event.state == VoipState.INCOMING && currentState == VoipState.INCOMING) {
            return 2;
        }

        if (event.state == VoipState.ACTIVE && currentState == VoipState.ACTIVE
                || event.state == VoipState.ONGOING && (
                currentState == VoipState.ONGOING
                || currentState == VoipState.INCOMING
                || currentState == VoipState.ACTIVE)) {
            return 3;
        }

        return 1;
    }

    @Override
    public void rememberKey(CallEvent event) {
        checkMainThread();
        // Changes only the key, so it decides which CALL_ENDED events onCallEvent later accepts.
        callKey = event.notification.getKey();
    }
}
