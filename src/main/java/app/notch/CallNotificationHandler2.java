/*
 * Recognises call notifications from one fixed package and turns each into a list of VoipState
 * events, remembering the last recorded event to judge later ones. states() fills the shared
 * NotificationViews from the notification's actions, extras and icons, then reports ACTIVE,
 * INCOMING and ONGOING as the static tests find them. onCallEvent, rememberKey, reset and decide
 * share lastKey, state and sessionId, and each throws unless called on the main thread. decide
 * returns 2 or 3 only while sessionId still equals the current EditorCommit counter, so a counter
 * change since the last recorded event makes every event fall back to 1.
 */
package app.notch;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Classifies Google Meet call notifications.
 */
public final class CallNotificationHandler2 implements CallHandler, CallListener {
    // Static Methods
    public static boolean hasChronometer(Bundle extra) {
        // The flag counts as set if its value prints as "true", which covers a string value, or if
        // the boolean lookup returns true.
        if (extra == null) return false;
        Object v = extra.get("android.showChronometer");
        return (v != null && "true".equals(v.toString()))
            || extra.getBoolean("android.showChronometer");
    }

    public static boolean isIncomingCall(StatusBarNotification call) {
        Notification n = call.getNotification();
        Notification.Action[] a = n.actions;
        if (a == null) return false;

        // An explicit callType of 1 wins; otherwise exactly two actions are needed, and the second
        // action's title must pass isAllowedApp.
        if (n.extras != null
                && n.extras.getInt("android.callType") == 1) {
            return true;
        }

        if (a.length == 2) {
            CharSequence t = a[1].title;
            return t != null && CallLabels.isAllowedApp(t.toString());
        }

        return false;
    }

    public static boolean isOngoingCall(StatusBarNotification call) {
        Notification n = call.getNotification();
        Notification.Action[] a = n.actions;
        if (a == null) return false;

        // callType 2 counts as ongoing only without a chronometer; failing that, a single action
        // whose title matches the F list decides.
        if (n.extras != null
                && n.extras.getInt("android.callType") == 2
                && !hasChronometer(n.extras)) {
            return true;
        }

        if (a.length == 1) {
            CharSequence t = a[0].title;
            return t != null && CallLabels.matchesFList(t.toString());
        }

        return false;
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Actual Meet callback state requires Main");
    }

    public final CallNotificationParser history = new CallNotificationParser(2);
    /** Key of the last recorded notification; null after reset. */
    public String lastKey;
    public long sessionId = -1L;
    public VoipState state = VoipState.UNKNOWN;
    /** Time of the last notification that showed a chronometer. */
    public long lastTime;

    // Overrides — CallHandler
    @Override
    public NotificationViews provider() {
        return history.info;
    }

    @Override
    public VoipState[] states(Context context, StatusBarNotification statusBarNotification) {
        NotificationViews t = history.info;
        // Throws NullPointerException here if the parser holds no views, before any field is
        // written.
        t.getClass();
        Notification n = statusBarNotification.getNotification();
        // Views are refreshed when there are actions, or when the notification has no custom
        // content views at all.
        if (n.actions != null || (n.contentView == null && n.bigContentView == null)) {
            if (n.actions != null && n.actions.length == 2) {
                // Each titled action is lowercased and checked against two groups of label lists:
                // a match in the first group sets answerIntent, in the second hangUpIntent, and
                // unmatched actions are ignored; a later match overwrites an earlier one.
                for (Notification.Action a : n.actions) {
                    if (a.title == null) continue;
                    String s = a.title.toString().toLowerCase(Locale.ROOT);
                    if (CallLabels.isAllowedApp(s) || CallLabels.matchesHList(s) || CallLabels.matchesIList(s) || CallLabels.matchesJList(s) || CallLabels.matchesVendorList(s)) t.answerIntent = a.actionIntent;
                    else if (CallLabels.matchesGList(s) || CallLabels.matchesLList(s) || CallLabels.matchesMList(s) || CallLabels.matchesFList(s) || CallLabels.isBlockedPackage(s)) t.hangUpIntent = a.actionIntent;
                }
            }
            // With a single action, that action's intent becomes hangUpIntent.
            if (n.actions != null && n.actions.length == 1) {
                Notification.Action a = n.actions[0];
                t.hangUpIntent = a != null ? a.actionIntent : null;
            }
            Drawable d = CallLabels.getAppIcon(context, statusBarNotification.getPackageName());
            t.picture = CallLabels.loadNotificationBitmap(context, statusBarNotification);
            // The icon is set only while empty, so the first app icon is kept across
            // notifications, while picture, title, text and contentIntent are replaced every time.
            if (t.icon == null) t.icon = d;
            t.title = CallLabels.getBundleText(n.extras, "android.title");
            t.contentIntent = n.contentIntent;
            t.text = CallLabels.getBundleText(n.extras, "android.text");
        }
        List<VoipState> eventTypes = new ArrayList<>(3);
        if (hasChronometer(statusBarNotification.getNotification().extras)) {
            long notificationTime = System.currentTimeMillis();
            long temp = lastTime;
            lastTime = notificationTime;
            // Chronometer updates repeated within 1.6 s yield no events.
            if (temp != 0L && notificationTime - temp <= 1_600L) return new VoipState[0];
            eventTypes.add(VoipState.ACTIVE);
        }
        if (isIncomingCall(statusBarNotification)) eventTypes.add(VoipState.INCOMING);
        if (isOngoingCall(statusBarNotification)) eventTypes.add(VoipState.ONGOING);
        return eventTypes.toArray(new VoipState[0]);
    }

    @Override
    public boolean accepts(StatusBarNotification statusBarNotification) {
        return true;
    }

    @Override
    public void onCallEvent(CallEvent callEvent) {
        checkMainThread();
        // CALL_ENDED is recorded only when no key is remembered or it belongs to the remembered
        // notification; endings for other notifications leave the state untouched.
        if (callEvent.state != VoipState.CALL_ENDED || lastKey == null || lastKey.equals(callEvent.notification.getKey())) {
            state = callEvent.state;
            lastKey = callEvent.notification.getKey();
            // Stamps the event with the current commit counter so decide can tell whether later
            // events belong to the same session.
            sessionId = EditorCommit.COMMIT_COUNTER.get();
        }
    }

    @Override
    public boolean matches(StatusBarNotification statusBarNotification) {
        // Matches only the fixed package, and then only when the notification is in the call
        // category or passes any of the three static call tests.
        return "com.google.android.apps.tachyon".equals(statusBarNotification.getPackageName())
            && ("call".equals(statusBarNotification.getNotification().category)
            || isIncomingCall(statusBarNotification)
            || isOngoingCall(statusBarNotification)
            || hasChronometer(statusBarNotification.getNotification().extras));
    }

    @Override
    public void reset() {
        checkMainThread();
        state = VoipState.UNKNOWN;
        lastKey = null;
        sessionId = -1L;
    }

    @Override
    public void rememberKey(CallEvent callEvent) {
        checkMainThread();
        lastKey = callEvent.notification.getKey();
    }

    @Override
    public int decide(CallEvent callEvent) {
        checkMainThread();
        if (sessionId == EditorCommit.COMMIT_COUNTER.get()) {
            // Within the same session, INCOMING after INCOMING gives 2 and ONGOING after ONGOING
            // or ACTIVE gives 3; every other case gives 1.
            if (callEvent.state == VoipState.INCOMING && state == VoipState.INCOMING) return 2;
            if (callEvent.state == VoipState.ONGOING && (state == VoipState.ONGOING || state == VoipState.ACTIVE)) return 3;
        }
        return 1;
    }

    @Override
    public int type() {
        return 7;
    }
}
