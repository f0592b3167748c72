/*
 * Bundles three separate cleanup jobs behind AutoCloseable; the constructor picks the mode, and
 * the three Object fields hold different things in each mode. In mode 1, which runs on the main
 * thread, it copies the service's window list, drops matching items, writes the copy back and
 * cancels the matching system notifications through the running listener service. Each step checks
 * that the StateSync session is still bound, and close nulls the session, so later calls do
 * nothing. Failures are reported to the host by stage name rather than thrown.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public final class MainThreadNotificationRemover implements AutoCloseable {
    // 0: dialog views, 1: notification removal, 2: activity resources
    public final int mode;
    /**
     * Mode 0: a Dialog; mode 1: a main-looper Handler; mode 2: the Activity.
     */
    public Object primary;
    /**
     * Mode 0: a TextView; mode 1: the HashSet of posted RefreshJobHandle objects; mode 2:
     * CookPagePermissions2.
     */
    public Object secondary;
    /**
     * Mode 0: a View; mode 1: the StateSync session, nulled by close; mode 2: PermissionDialogs2.
     */
    public Object session;

    /**
     * All three fields start null, so close does nothing until a dialog is stored in primary.
     */
    public MainThreadNotificationRemover() {
        mode = 0;
    }

    public MainThreadNotificationRemover(Activity activity) {
        mode = 2;
        primary = activity;
        secondary = new CookPagePermissions2(activity);
        session = new PermissionDialogs2(activity);
    }

    public MainThreadNotificationRemover(StateSync stateSync) {
        mode = 1;
        primary = new Handler(Looper.getMainLooper());
        secondary = new HashSet<>();
        // Checked before the session is stored, so construction off the main thread throws.
        ensureMainThread();
        session = stateSync;
    }

    /**
     * A thread without a Looper gets null from myLooper and fails this check too.
     */
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification removal requires Main");
        }
    }

    /**
     * Checks both isWhitespace and isSpaceChar, so no-break spaces, which only the latter accepts,
     * are also trimmed. For example, a no-break space, a blank, ab and a tab give ab. Null stays
     * null, and an all-blank string becomes empty.
     */
    public static String trimWhitespace(String text) {
        if (text == null) {
            return null;
        }
        int length = text.length();
        int start = 0;
        while (start < length) {
            char charAt = text.charAt(start);
            if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                break;
            }
            start++;
        }
        // The loop stops at start, so the back scan never crosses the front scan.
        while (length > start) {
            char charAt2 = text.charAt(length - 1);
            if (!Character.isWhitespace(charAt2) && !Character.isSpaceChar(charAt2)) {
                break;
            }
            length--;
        }
        return text.substring(start, length);
    }

    public boolean isSessionActive() {
        StateSync stateSync = (StateSync) session;
        // A null session, as after close in mode 1, counts as inactive.
        return stateSync != null && stateSync.host.isBound();
    }

    /**
     * Removes the first window item whose system key equals key, publishes the shortened list,
     * cancels the notification and possibly its group summary, then posts a refresh job. Each
     * stage has its own catch, so a failed cancel still lets the refresh be posted.
     */
    public void dismissByKey(final String key) {
        ensureMainThread();
        if (isSessionActive()) {
            // work on a copy of the current notifications
            ArrayList<NotificationItem> notifs = ((StateSync) session).service.notificationWindows;
            ArrayList<NotificationItem> arrayList;
            if (notifs == null)
                arrayList = null;
            else
                arrayList = new ArrayList<>(notifs);
            try {
                NotificationItem selected = null;
                if (arrayList != null) {
                    for (NotificationItem notification : arrayList) {
                        StatusBarNotification notif = notification.notification;
                        String k = (notif == null) ? null : notif.getKey();
                        // Objects.equals lets a null key match an item whose notification or key
                        // is null.
                        if (Objects.equals(k, key)) {
                            selected = notification;
                            break;
                        }
                    }
                }
                // Nothing is removed or cancelled when no item matched or the session is no longer
                // bound.
                if (selected == null || !isSessionActive()) {
                    return;
                }
                arrayList.remove(selected);
                ((StateSync) session).service.setNotificationWindows(arrayList);

                try {
                    StatusBarNotification sbn = selected.notification;
                    String packageName = selected.packageName;
                    // Null parts become empty strings because cancelGroupEntries calls equals on
                    // packageName and groupKey.
                    if (packageName == null) {
                        packageName = "";
                    }
                    String selectedKey;
                    if (sbn == null || (selectedKey = sbn.getKey()) == null) {
                        selectedKey = "";
                    }
                    String groupKey = "";
                    if (sbn != null) {
                        String sbnGroupKey = sbn.getGroupKey();
                        if (sbnGroupKey != null) {
                            groupKey = sbnGroupKey;
                        }
                    }
                    cancelGroupEntries(packageName, selectedKey, groupKey);
                } catch (Exception e) {
                    logFailure("cancel-selected", e);
                }

                try {
                    if (!isSessionActive()) {
                        return;
                    }
                    // The handle goes into the set so close can cancel it.
                    RefreshJobHandle refreshJobHandle = new RefreshJobHandle(this);
                    ((HashSet) this.secondary).add(refreshJobHandle);
                    // Handler.post returns false when the main looper is quitting; the job is then
                    // finished with an exception instead of being left pending.
                    if (!((Handler) this.primary).post(refreshJobHandle.timeoutTask)) {
                        refreshJobHandle.finish(new IllegalStateException("Cannot post actual ki$q0 continuation"));
                    }
                } catch (Exception e) {
                    logFailure("remove-accepted", e);
                }

            } catch (Exception e) {
                logFailure("remove-accepted", e);
            }
        }
    }

    /**
     * Returns null when there is no service instance or it is not connected, so callers skip the
     * system call.
     */
    private NotificationListenerService runningNotifs() {
        NotificationListenerService service = FloatingNotifService.instance;
        if (service == null || !FloatingNotifService.state.connected) {
            return null;
        }
        return service;
    }

    /**
     * Does nothing when the session has ended or the listener is unavailable.
     */
    public void cancelNotification(String key) {
        if (isSessionActive()) {
            NotificationListenerService notifs = runningNotifs();
            if (notifs != null) {
                notifs.cancelNotification(key);
            }
        }
    }

    /**
     * Counts the active non-summary notifications with the same package and group, and remembers
     * the summary's key. Below two members the summary is cancelled too: a summary plus the
     * selected item gives a count of 1, so both go, while three members leave the summary in
     * place. The selected key is cancelled last.
     */
    public void cancelGroupEntries(final String packageName, final String selectedKey, final String groupKey) {
        int activeMemberCount = 0;
        String token = "";

        try {
            StatusBarNotification[] activeNotifications;
            NotificationListenerService notifs = runningNotifs();
            if (notifs != null)
                activeNotifications = notifs.getActiveNotifications();
            else
                activeNotifications = null;

            if (activeNotifications != null) {
                for (StatusBarNotification sbn : activeNotifications) {
                    // Returns without cancelling anything once the session ends.
                    if (!isSessionActive()) {
                        return;
                    }
                    try {
                        Objects.requireNonNull(sbn, "sbn");
                        // 0x200 is the group summary flag
                        boolean isSummary = sbn.isGroup() && (sbn.getNotification().flags & 0x200) != 0;
                        String groupKey2 = sbn.getGroupKey();
                        String packageName2 = sbn.getPackageName();
                        String key2 = sbn.getKey();
                        if (packageName.equals(packageName2) && groupKey.equals(groupKey2) && isSummary) {
                            token = key2;
                        } else if (packageName.equals(packageName2) && groupKey.equals(groupKey2) && !isSummary) {
                            activeMemberCount++;
                        }
                    } catch (Exception e) {
                        // A failing entry cancels the selected notification at once; it is
                        // cancelled again after the scan.
                        logFailure("group-entry", e);
                        cancelNotification(selectedKey);
                    }
                }
            }
        } catch (Exception e) {
            logFailure("group-snapshot", e);
        }
        if (isSessionActive()) {
            // drop the group summary as well when the group is about to be empty
            if (activeMemberCount < 2)
                cancelNotification(token);
            if (isSessionActive())
                cancelNotification(selectedKey);
        }
    }

    /**
     * Cancels every window item matching the given one on package, content, template, id and tag,
     * and writes the reduced list back. A missing item or notification throws
     * NullPointerException, and a call off the main thread throws IllegalStateException, before
     * the session is checked.
     */
    public void cancelMatching(final NotificationItem notificationData) {
        Objects.requireNonNull(notificationData, "notificationData");
        StatusBarNotification statusBarNotification = notificationData.notification;
        Objects.requireNonNull(statusBarNotification, "statusBarNotification");
        ensureMainThread();
        if (isSessionActive()) {
            try {
                ArrayList<NotificationItem> notifs = ((StateSync) session).service.notificationWindows;

                ArrayList<NotificationItem> snapshot = null;
                if (notifs != null) {
                    snapshot = new ArrayList<>(notifs);
                }

                String packageName = notificationData.packageName;
                String category = trimWhitespace(notificationData.groupKey);
                String text = trimWhitespace(notificationData.text);

                String template = null;
                Notification notif = statusBarNotification.getNotification();

                if (notif != null) {
                    BaseBundle bundle = notif.extras;
                    if (bundle != null)
                        template = bundle.getString("android.template");
                }

                ArrayList<NotificationItem> matches = new ArrayList<>();
                if (snapshot != null) {
                    for (NotificationItem other : snapshot) {
                        // A category that trims to the word null, in any letter case, counts as
                        // missing; for example, a groupKey of "  NULL " falls back to comparing
                        // text.
                        String otherText = trimWhitespace(other.text);
                        String otherCategory = trimWhitespace(other.groupKey);
                        // compare by category when there is one, else by text
                        boolean sameContent = (category != null && !category.equalsIgnoreCase("null"))
                                ? Objects.equals(otherCategory, category)
                                : Objects.equals(otherText, text);
                        StatusBarNotification otherSbn = other.notification;
                        if (Objects.equals(other.packageName, packageName) && sameContent) {
                            Notification otherNotif = (otherSbn == null) ? null : otherSbn.getNotification();
                            String otherTemplate = null;
                            if (otherNotif != null) {
                                BaseBundle bundle = otherNotif.extras;
                                if (bundle != null)
                                    otherTemplate = bundle.getString("android.template");
                            }
                            // otherSbn must be non-null for the id and tag checks; a null template
                            // matches only a null template.
                            if (Objects.equals(otherTemplate, template) && otherSbn != null
                                    && otherSbn.getId() == statusBarNotification.getId()
                                    && Objects.equals(otherSbn.getTag(), statusBarNotification.getTag())) {
                                matches.add(other);
                            }
                        }
                    }
                    // Matches are collected first and removed afterwards, so snapshot is not
                    // changed while it is being iterated.
                    for (NotificationItem match : matches) {
                        if (!isSessionActive()) {
                            // Returning here skips writing the snapshot back; notifications
                            // already cancelled stay cancelled.
                            return;
                        }
                        snapshot.remove(match);
                        try {
                            StatusBarNotification matchSbn = match.notification;
                            String matchKey = matchSbn == null ? null : matchSbn.getKey();
                            if (matchKey != null) {
                                try {
                                    cancelNotification(matchKey);
                                } catch (Exception e) {
                                    logFailure("cancel-key", e);
                                }
                            }
                        } catch (Exception e) {
                            logFailure("cancel-matched", e);
                        }

                    }
                }
                // If the service list was null, snapshot is still null and null is written back.
                if (isSessionActive()) {
                    ((StateSync) session).service.setNotificationWindows(snapshot);
                }
            } catch (Exception e) {
                logFailure("remove-matching", e);
            }
        }
    }

    /**
     * Does nothing without a session, so failures after close go unreported.
     */
    public void logFailure(String stage, Exception e) {
        StateSync stateSync = (StateSync) session;
        if (stateSync != null) {
            String simpleName = e.getClass().getSimpleName();
            NotificationSession.reportState(stateSync.host, stage, simpleName);
        }
    }

    @Override
    public final void close() {
        switch (mode) {
            case 0: {
                // The dismiss listener is removed before dismiss so it does not run; the nulled
                // fields make a second close a no-op.
                Dialog dialog = (Dialog) primary;
                if (dialog != null) {
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                    TextView textView = (TextView) secondary;
                    if (textView != null) {
                        textView.setOnClickListener(null);
                    }
                    View view = (View) session;
                    if (view != null) {
                        view.setOnClickListener(null);
                    }
                    primary = null;
                    secondary = null;
                    session = null;
                }
                return;
            }
            case 1:
                // Throws off the main thread. Jobs are cancelled from a copy of the set, and
                // nulling session makes later calls and a second close skip this work.
                ensureMainThread();
                if (session != null) {
                    ArrayList jobs = new ArrayList<>((HashSet) secondary);
                    for (Object job : jobs) {
                        ((RefreshJobHandle) job).cancel();
                    }
                    session = null;
                }
                return;
            // Mode 2 releases both permission helpers and drops the Activity reference.
            default:
                ((CookPagePermissions2) secondary).close();
                ((PermissionDialogs2) session).release();
                primary = null;
                return;
        }
    }
}
