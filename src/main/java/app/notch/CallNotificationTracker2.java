/*
 * Recognises call notifications from two specific packages and keeps per-call state for them.
 * states() parses a notification into the shared NotificationViews held by store: answer and
 * hang-up intents, icons, texts and content intent. It then reports whether the notification looks
 * incoming, ongoing, both or neither. matches() and accepts() filter which notifications are
 * handled at all, and accepts() narrows to the tag remembered from the last incoming call.
 * onCallEvent() records state, key, tag, title and a commit-counter stamp, which decide() later
 * compares against; every method that changes state first enforces the main thread.
 */
package app.notch;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CallNotificationTracker2 implements CallHandler, CallListener {

    /**
     * Its info object is the one NotificationViews that states() mutates and provider() returns,
     * so callers always read the most recently parsed notification.
     */
    public final CallNotificationParser store = new CallNotificationParser(1);
    public VoipState callState = VoipState.UNKNOWN;
    public String key;
    /**
     * Volatile and copied into a local once in accepts(), which unlike the state-changing methods
     * does not call ensureMainThread; empty means no tag filter.
     */
    public volatile String tag = "";
    /**
     * COMMIT_COUNTER value captured at the last accepted event, or -1 after reset.
     */
    public long timestamp = -1;
    public String title = "";

    @Override
    public VoipState[] states(final Context context, final StatusBarNotification sbn) {
        final NotificationViews info = store.info;
        final Notification notification = sbn.getNotification();
        final Notification.Action[] actions = notification.actions;
        // With no actions but a custom content or big content view, only the views are inspected;
        // the intents, icons and texts below are left as they were.
        if (actions == null && (notification.contentView != null || notification.bigContentView != null)) {
            CallLabels.inspectNotificationViews(context, notification);
        } else {
            // Each of the two titles is lowercased with Locale.ROOT and sorted into answer or
            // hang-up by the label lists; a title matching neither group changes no intent, so a
            // value from an earlier notification can remain.
            if (actions != null && actions.length == 2) {
                for (final Notification.Action action : actions) {
                    if (action == null || action.title == null) continue;
                    final String label = action.title.toString().toLowerCase(Locale.ROOT);
                    if (CallLabels.isAllowedApp(label)
                            || CallLabels.matchesHList(label)
                            || CallLabels.matchesIList(label)
                            || CallLabels.matchesJList(label)
                            || CallLabels.matchesVendorList(label)) {
                        info.answerIntent = action.actionIntent;
                    } else if (CallLabels.matchesGList(label)
                            || CallLabels.matchesLList(label)
                            || CallLabels.matchesMList(label)
                            || CallLabels.matchesFList(label)
                            || CallLabels.isBlockedPackage(label)) {
                        info.hangUpIntent = action.actionIntent;
                    }
                }
            }
            // A lone action is taken as hang-up; a null action clears hangUpIntent instead of
            // keeping the old one.
            if (actions != null && actions.length == 1) {
                final Notification.Action action = actions[0];
                info.hangUpIntent = action == null ? null : action.actionIntent;
            }
            final Drawable appIcon = CallLabels.getAppIcon(context, sbn.getPackageName());
            // Notifications with two or more actions show their large icon, others the app icon;
            // appIcon is filled only while it is still null, so the first app icon seen is kept.
            info.icon = actions != null && actions.length > 1 ? CallLabels.getLargeIcon(context, sbn) : appIcon;
            if (info.appIcon == null) {
                info.appIcon = appIcon;
            }
            // For this package the roles swap, with EXTRA_TEXT as primary and EXTRA_TITLE as
            // secondary; elsewhere big text is primary and falls back to the title when empty.
            if ("com.instagram.lite".equals(sbn.getPackageName())) {
                info.primaryText = CallLabels.getBundleText(notification.extras, Notification.EXTRA_TEXT);
                info.secondaryText = CallLabels.getBundleText(notification.extras, Notification.EXTRA_TITLE);
            } else {
                final String bigText = CallLabels.getBundleText(notification.extras, Notification.EXTRA_BIG_TEXT);
                info.primaryText = bigText.isEmpty()
                        ? CallLabels.getBundleText(notification.extras, Notification.EXTRA_TITLE) : bigText;
                info.secondaryText = CallLabels.getBundleText(notification.extras, Notification.EXTRA_TEXT);
            }
            info.contentIntent = notification.contentIntent;
        }

        // The two checks are independent, so the result may be empty, one state, or INCOMING
        // followed by ONGOING.
        final List<VoipState> states = new ArrayList<>(3);
        if (isCallNotification(sbn)) states.add(VoipState.INCOMING);
        if (isSingleActionOngoing(sbn)) states.add(VoipState.ONGOING);
        return states.toArray(new VoipState[0]);
    }

    @Override
    public boolean matches(final StatusBarNotification sbn) {
        // Only the two listed packages pass; a notification that is neither call-shaped nor
        // single-action ongoing still passes if it shows a chronometer or has id 20025, and
        // category "msg" is always rejected.
        final String pkg = sbn.getPackageName();
        final Notification notification = sbn.getNotification();
        if (!"com.instagram.android".equals(pkg) && !"com.instagram.lite".equals(pkg))
            return false;

        if (!isCallNotification(sbn) && !isSingleActionOngoing(sbn)) {
            final BaseBundle extras = notification.extras;
            boolean chronometer = false;
            if (extras != null) {
                // The flag is read both as an object compared by its string form and as a boolean,
                // so a stored "true" string and a Boolean true both count.
                final Object shown = extras.get("android.showChronometer");
                chronometer = shown != null && "true".equals(shown.toString())
                        || extras.getBoolean("android.showChronometer");
            }
            if (!chronometer && sbn.getId() != 20025) {
                return false;
            }
        }
        return !"msg".equals(notification.category);
    }

    @Override
    public boolean accepts(final StatusBarNotification sbn) {
        final String tag = this.tag;
        // Once an incoming call has stored a tag, notifications with any other tag, including a
        // null one, are refused.
        if (tag != null && !tag.isEmpty() && !tag.equals(sbn.getTag())) {
            return false;
        }
        final Notification notification = sbn.getNotification();
        final Notification.Action[] actions = notification.actions;
        if (actions != null && actions.length == 2) {
            final Notification.Action action = actions[1];
            final String label = action != null && action.title != null ? action.title.toString() : null;
            // A two-action notification whose second title contains any callbackWords entry,
            // ignoring case, is refused even when the tag matches.
            if (label != null && CallLabels.containsAnyIgnoreCase(label, CallLabels.callbackWords)) {
                return false;
            }
        }
        // Everything else is accepted only when extras exist, since the parsing in states() reads
        // from them.
        return notification.extras != null;
    }

    @Override
    public void reset() {
        // Restores every per-call field to its initial value, so the next accepts() has no tag
        // filter and decide() cannot match a stale title.
        ensureMainThread();
        callState = VoipState.UNKNOWN;
        key = null;
        timestamp = -1;
        tag = "";
        title = "";
    }

    @Override
    public void rememberKey(final CallEvent call) {
        ensureMainThread();
        key = call.notification.getKey();
    }

    @Override
    public void onCallEvent(final CallEvent call) {
        ensureMainThread();
        // An end event for a different key than the remembered one is ignored, so ending another
        // call does not clear this call; with no key remembered, any end event is taken.
        if (call.state == VoipState.CALL_ENDED &&
                key != null && !key.equals(call.notification.getKey())) {
            return;
        }
        // INCOMING stores the tag that accepts() filters on; ONGOING stores the title that
        // decide() compares.
        if (call.state == VoipState.INCOMING) tag = call.notification.getTag();
        if (call.state == VoipState.ONGOING) {
            final Notification notification = call.notification.getNotification();
            title = CallLabels.getBundleText(notification.extras, Notification.EXTRA_TITLE);
        }
        if (call.state == VoipState.CALL_ENDED) {
            tag = "";
            title = "";
        }
        callState = call.state;
        key = call.notification.getKey();
        // Stamping the current commit count lets decide() tell whether any commit happened between
        // this event and the next.
        timestamp = EditorCommit.COMMIT_COUNTER.get();
    }

    @Override
    public int decide(final CallEvent call) {
        ensureMainThread();
        // Returns 3 only when no commit has happened since the last event, the new event is
        // ONGOING, the prior state was ONGOING, INCOMING or ACTIVE, and the stored non-empty title
        // equals the new title. For example, an ONGOING event right after an INCOMING one gets 1,
        // because INCOMING never sets a title.
        if (timestamp != EditorCommit.COMMIT_COUNTER.get() ||
                call.state != VoipState.ONGOING ||
                (callState != VoipState.ONGOING && callState != VoipState.INCOMING && callState != VoipState.ACTIVE)
                || title.isEmpty() ||
                !title.equals(CallLabels.getBundleText(call.notification.getNotification().extras, Notification.EXTRA_TITLE))) {
            return 1;
        }
        return 3;
    }

    @Override
    public int type() {
        return 9;
    }

    @Override
    public NotificationViews provider() {
        return store.info;
    }

    /**
     * Check if the notification is a call notification: its category is "call", it has exactly two
     * actions and the title of the second one matches one of the known call labels.
     *
     * @param sbn notification object
     * @return whether the notification is a call notification
     */
    public static boolean isCallNotification(final StatusBarNotification sbn) {
        final Notification notification = sbn.getNotification();
        final Notification.Action[] actions = notification.actions;
        // Unlike states(), the second title is matched here in its original case, and only against
        // the vendor, allowed-app and G lists.
        if (actions != null && actions.length == 2 && actions[1].title != null &&
                "call".equals(notification.category)) {
            final String action = actions[1].title.toString();
            return CallLabels.matchesVendorList(action)
                    || CallLabels.isAllowedApp(action)
                    || CallLabels.matchesGList(action);
        }
        return false;
    }

    /**
     * Check if the notification is a single action "ongoing call" notification: it has exactly one
     * action, whose title matches the known labels.
     *
     * @param sbn notification object
     * @return whether the notification is an ongoing call notification
     */
    public static boolean isSingleActionOngoing(final StatusBarNotification sbn) {
        final Notification.Action[] actions = sbn.getNotification().actions;
        // Only the F list is tried here, whereas states() takes any single action as hang-up.
        return actions != null && actions.length == 1 && actions[0].title != null
                && CallLabels.matchesFList(actions[0].title.toString());
    }

    public static void ensureMainThread() {
        // A thread without a looper gets null from myLooper(), so it fails this check as well.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Actual Instagram callback state requires Main");
    }
}
