/*
 * Turns call notifications from one messaging app into call states and tracks the current call
 * across events. states() copies the answer and decline intents, texts, caller name and icon into
 * the shared results object and returns the states that the actions and call type suggest.
 * onCallEvent records each new state with its notification key and a snapshot of the commit
 * counter. decide and resolveState then compare later events against that record. The record
 * counts as fresh only while the counter still equals the stored snapshot. Every method that
 * touches the record must run on the main thread.
 */
package app.notch;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Call handler for IMO call notifications: reads the call actions, texts and icon from the
 * notification and tracks the state of the active call.
 */
public final class CallNotificationHandler implements CallHandler, CallListener {

    /**
     * Holder whose results object is both filled by states() and returned by provider(), so
     * callers see the data of the most recently read notification.
     */
    public final ViewTextFinder store = new ViewTextFinder(0);
    /**
     * Last recorded state, its notification key and the commit counter value at that time; reset()
     * restores UNKNOWN, null and -1.
     */
    public VoipState callState = VoipState.UNKNOWN;
    public String activeKey;
    public long stateTick = -1L;

    /**
     * Throws unless called on the main looper; onCallEvent, reset, rememberKey, decide and
     * resolveState call it first, while states() does not.
     */
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Actual IMO callback state requires Main");
        }
    }

    // ── CallHandler ─────────────────────────────────────────────────

    @Override
    public boolean accepts(StatusBarNotification sbn) {
        // Accepts every notification without any check.
        return true;
    }

    @Override
    public NotificationViews provider() {
        return store.results;
    }

    @Override
    public VoipState[] states(Context context, StatusBarNotification sbn) {
        NotificationViews store = this.store.results;
        Notification n = sbn.getNotification();
        Notification.Action[] notificationActions = n.actions;
        // Read the call actions and texts unless the notification only has custom views
        if (notificationActions != null || n.contentView == null && n.bigContentView == null) {
            if (notificationActions != null && notificationActions.length == 2) {
                for (Notification.Action action : notificationActions) {
                    if (action == null || action.title == null) {
                        continue;
                    }
                    String label = action.title.toString().toLowerCase(Locale.ROOT);
                    // The answer list covers answer and accept titles; the decline list covers
                    // decline and reject ones.
                    if (CallLabels.isAllowedApp(label)) {
                        store.answerIntent = action.actionIntent;
                    } else if (CallLabels.matchesGList(label) || CallLabels.matchesFList(label)
                            || CallLabels.matchesLList(label)) {
                        store.declineIntent = action.actionIntent;
                    }
                }
            }
            // A lone action is taken as decline, and a null action clears any earlier decline
            // intent.
            if (notificationActions != null && notificationActions.length == 1) {
                Notification.Action action = notificationActions[0];
                store.declineIntent = action == null ? null : action.actionIntent;
            }
            Drawable appIcon = CallLabels.getAppIcon(context, sbn.getPackageName());
            store.caller = CallLabels.resolveAppName(context, sbn);
            // The icon is set only while empty, so an icon stored by an earlier call wins over the
            // app icon.
            if (store.icon == null) {
                store.icon = appIcon;
            }
            store.text = CallLabels.getBundleText(n.extras, "android.text");
            store.contentIntent = n.contentIntent;
            store.title = CallLabels.getBundleText(n.extras, "android.title");
        }
        // Collects candidate states; with two actions and call type 2 one notification can yield
        // both INCOMING and ONGOING.
        ArrayList<VoipState> actions = new ArrayList<>(3);

        // Incoming call
        if (notificationActions != null && notificationActions.length == 2 && notificationActions[1] != null && notificationActions[1].title != null
                && CallLabels.isAllowedApp(notificationActions[1].title.toString())) {
            actions.add(VoipState.INCOMING);
        }

        // Ongoing call
        BaseBundle extras = n.extras;
        // getInt yields 0 when the key is missing, so a null type only comes from missing extras;
        // both cases fall through to the single-action check.
        Integer callType = extras == null ? null : extras.getInt(Notification.EXTRA_CALL_TYPE);
        if (callType != null && callType != 0) {
            if (notificationActions != null && notificationActions.length == 2) {
                // With two actions and a nonzero call type, ONGOING is added if the second title
                // is on the G list, the type is 2, or the title is on the F list; String.valueOf
                // turns a missing title into "null".
                if (notificationActions[1] != null && CallLabels.matchesGList(String.valueOf(notificationActions[1].title))) {
                    actions.add(VoipState.ONGOING);
                } else if (callType == 2) {
                    actions.add(VoipState.ONGOING);
                } else if (notificationActions[1] != null && CallLabels.matchesFList(String.valueOf(notificationActions[1].title))) {
                    actions.add(VoipState.ONGOING);
                }
            }
        } else if (notificationActions != null && notificationActions.length == 1
                && CallLabels.matchesFList(String.valueOf(notificationActions[0] != null ? notificationActions[0].title : null))) {
            // Single action without a call type
            actions.add(VoipState.ONGOING);
        }

        return actions.toArray(new VoipState[0]);
    }

    @Override
    public boolean matches(StatusBarNotification sbn) {
        // Only notifications from that package posted under the call category are handled.
        return "com.imo.android.imoim".equals(sbn.getPackageName()) && 
               Notification.CATEGORY_CALL.equals(sbn.getNotification().category);
    }

    @Override
    public int type() {
        return 4;
    }

    @Override
    public void onCallEvent(CallEvent event) {
        ensureMainThread();
        // Prevent out-of-order notifications from clearing a different active call
        if (event.state == VoipState.CALL_ENDED && activeKey != null && !activeKey.equals(event.notification.getKey())) {
            return;
        }
        callState = resolveState(event);
        // The key is stored even for CALL_ENDED, so the ended call stays the active one until
        // reset().
        activeKey = event.notification.getKey();
        // Static read triggers class initialization of EditorCommit
        AtomicLongArray counters = SettingsHelper.counters;
        // Snapshot the counter so decide and resolveState can tell whether a commit happened since
        // this event.
        stateTick = EditorCommit.COMMIT_COUNTER.get();
    }

    @Override
    public void reset() {
        ensureMainThread();
        callState = VoipState.UNKNOWN;
        activeKey = null;
        stateTick = -1L;
    }

    @Override
    public void rememberKey(CallEvent event) {
        ensureMainThread();
        // Updates only the key, leaving the state and counter snapshot unchanged.
        activeKey = event.notification.getKey();
    }

    @Override
    public int decide(CallEvent event) {
        ensureMainThread();
        // Static read triggers class initialization of EditorCommit
        AtomicLongArray counters = SettingsHelper.counters;
        boolean fresh = stateTick == EditorCommit.COMMIT_COUNTER.get();

        // A fresh INCOMING record followed by another INCOMING yields 2.
        if (fresh && event.state == VoipState.INCOMING && callState == VoipState.INCOMING) {
            return 2; 
        }

        // Fresh ONGOING yields 3 after ACTIVE, and also after ONGOING on API 31 or lower; every
        // other case, including any stale record, yields 1.
        if (fresh && event.state == VoipState.ONGOING) {
            // On API <= 31 an ONGOING state following ONGOING is treated like ACTIVE.
            if (callState == VoipState.ACTIVE || (Build.VERSION.SDK_INT <= 31 && callState == VoipState.ONGOING)) {
                return 3;
            }
        }

        return 1;
    }

    @Override
    public VoipState resolveState(CallEvent event) {
        ensureMainThread();
        // Static read triggers class initialization of EditorCommit
        AtomicLongArray counters = SettingsHelper.counters;
        boolean fresh = stateTick == EditorCommit.COMMIT_COUNTER.get();
        // Example: INCOMING is recorded, then ONGOING arrives with the counter unchanged and
        // becomes ACTIVE; if the counter moved in between, ONGOING is kept. On API 32 and up
        // ONGOING after ONGOING also becomes ACTIVE, while on 31 and lower it stays ONGOING and
        // decide returns 3 instead.
        if (fresh && event.state == VoipState.ONGOING) {
            // Only convert ONGOING to ACTIVE after INCOMING, or on API above 31 after ONGOING.
            if (callState == VoipState.INCOMING || (Build.VERSION.SDK_INT > 31 && callState == VoipState.ONGOING)) {
                return VoipState.ACTIVE;
            }
        }
        return event.state;
    }
}
