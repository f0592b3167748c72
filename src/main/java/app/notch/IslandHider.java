/*
 * Manages a settings page that hides listed notifications by snoozing them through the running
 * notification listener, and can restore them later. Hidden entries and per-channel rules live in
 * a private preferences file. buildState gathers the listed notifications, app icons, feature
 * flags and an OS label into a NotificationModel, which pushState hands to the panel. start
 * registers a preferences listener and a listener observer and pushes the first state; release
 * undoes those registrations, and close marks the object closed before releasing and closing the
 * panel. Visible actions are gated by canRefresh, and preview mode registers nothing and refuses
 * changes.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Toast;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class IslandHider implements AutoCloseable {

    /** A hidden notification stays snoozed until this page restores it (restoring re-snoozes it for 100 ms). */
    private static final long HIDE_SNOOZE_MS = 365L * 24L * 3_600_000L;

    public final Activity activity;
    public final boolean preview;
    public final InsetsTask callback;
    public final SharedPreferences prefs;
    public final IslandSettingsPanel panel;
    /**
     * Main-looper handler, so delayed refreshes run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ActionRunner refreshTask = new ActionRunner(this, 0);
    public final PrefsChangeListener2 prefsListener = new PrefsChangeListener2(this, 3);

    public ListenerRegistration observer;
    /**
     * closed is permanent once set; attached is cleared by release and can be set again by start.
     */
    public boolean attached;
    public boolean closed;

    public IslandHider(Activity activity, View root, boolean preview,
                       InsetsTask callback) {
        this.activity = activity;
        this.preview = preview;
        this.callback = callback;
        prefs = activity.getSharedPreferences(
                "cook_system_island_hider", Activity.MODE_PRIVATE);
        // State is built before root is checked, so buildState runs even when the constructor then
        // throws.
        NotificationModel initialModel = buildState();
        if (root == null) {
            throw new IllegalArgumentException(
                    "Xiaomi hider activity, root, state and listener are required");
        }
        IslandSettingsPanel createdPanel = null;
        // The panel is created only for a live activity; when it stays null, start does nothing
        // and pushState never binds.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            String[] xiaomiLayouts = {
                    "activity_cook_system_island_hider",
                    "item_cook_system_island_empty",
                    "item_cook_system_island_notification",
                    "dialog_cook_system_island_confirm",
            };
            // Each listed layout name is resolved as a layout resource against the root's context
            // before the panel is built.
            for (String layout : xiaomiLayouts) {
                SiriSettings.getXiaomiResId(
                        root.getContext(), "layout", layout);
            }
            createdPanel = new IslandSettingsPanel(
                    activity, root, initialModel, this);
        }
        panel = createdPanel;
    }

    public final boolean canRefresh() {
        return attached && !closed
                && !activity.isFinishing() && !activity.isDestroyed();
    }

    public final NotificationModel buildState() {
        // Preview mode shows fixed placeholder data: every flag false, the default OS label and no
        // notifications.
        if (preview) {
            return new NotificationModel(
                    false, false, false, false, false, false,
                    "澎湃 OS", Collections.emptyList());
        }

        FloatingNotifService service = FloatingNotifService.instance;
        List<NotificationRecord3> records = new ArrayList<>();
        for (NotificationChannelConfig config : NotchUtils.collectNotifications(activity, service)) {
            Drawable icon = null;
            // config.title is used as the package name for the icon lookup; an unknown package
            // leaves the icon null instead of failing the whole list.
            try {
                icon = activity.getPackageManager()
                        .getApplicationIcon(config.title);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            records.add(new NotificationRecord3(
                    config.channelId,
                    config.title,
                    config.groupName,
                    config.channelName,
                    config.description,
                    icon,
                    config.enabled));
        }

        SharedPreferences hiddenPrefs = NotchUtils.getHiddenPrefs(activity);
        boolean mirrorSettingsEnabled =
                hiddenPrefs.getBoolean("enabled", false);
        // Permission is judged only by whether the listener service currently has a live instance.
        boolean listenerGranted = service != null;
        boolean xiaomiDevice =
                ChargeIslandHelper.isXiaomiIsland(activity);
        boolean nativeChargeHidden =
                ChargeIslandHelper.isNativeChargeHidden(activity);
        boolean mirrorServiceRunning =
                ChargeIslandHelper.service != null;
        boolean rememberHiddenApps =
                NotchUtils.getHiddenPrefs(activity)
                        .getBoolean("remember_apps", false);
        // Example: "v14.0.1 os1.0.7" becomes "V14.0.1 OS1.0.7"; the first "OS" is followed by "1",
        // so " 1" is appended to the default label. With no digits after any "OS", the label stays
        // unchanged.
        String system = (Build.VERSION.INCREMENTAL + " "
                + Build.DISPLAY).toUpperCase(Locale.US);
        String extractedOsVersion = "澎湃 OS";
        // Append the first run of digits that follows an "OS" marker in the build strings
        for (int start = system.indexOf("OS"); start >= 0;
             start = system.indexOf("OS", start + 2)) {
            // Digits need not follow immediately: non-digits are skipped up to the end of the
            // string, so "OS X 12" yields " 12".
            int digitStart = start + 2;
            while (digitStart < system.length()
                    && !Character.isDigit(system.charAt(digitStart))) {
                digitStart++;
            }
            int digitEnd = digitStart;
            while (digitEnd < system.length()
                    && Character.isDigit(system.charAt(digitEnd))) {
                digitEnd++;
            }
            if (digitEnd > digitStart) {
                extractedOsVersion = extractedOsVersion + " "
                        + system.substring(digitStart, digitEnd);
                break;
            }
        }
        return new NotificationModel(
                mirrorSettingsEnabled, listenerGranted, xiaomiDevice,
                nativeChargeHidden, mirrorServiceRunning, rememberHiddenApps,
                extractedOsVersion, records);
    }

    /**
     * Checked before every change; in preview it shows a toast and refuses.
     */
    public final boolean canModify() {
        if (!canRefresh()) {
            return false;
        }
        if (preview) {
            showToast("预览页面不改变系统通知或充电岛设置");
            return false;
        }
        return true;
    }

    /**
     * Returns the number of hidden notifications brought back: 0 when there is no context or
     * nothing stored, and -1 when entries exist but no listener is running.
     */
    private int mirrorRestore(Context context) {
        NotificationListenerService service = FloatingNotifService.instance;
        if (context == null) {
            return 0;
        }
        SharedPreferences prefs = context.getSharedPreferences("cook_system_island_hider",
                Context.MODE_PRIVATE);
        List<String> keys = new ArrayList<>();
        SharedPreferences.Editor clearIds = prefs.edit();
        // Every remembered channel rule is deleted first, even when the later steps return 0 or
        // -1.
        for (Map.Entry<String, ?> item : prefs.getAll().entrySet()) {
            if (item.getKey().startsWith("rule.")) {
                clearIds.remove(item.getKey());
            }
        }
        // apply updates the in-memory preferences at once, so the next getAll already lacks the
        // rule keys.
        clearIds.apply();
        for (Map.Entry<String, ?> item : prefs.getAll().entrySet()) {
            if (!item.getKey().startsWith("hidden.")) continue;
            NotificationChannelConfig entry = NotchUtils.parseHiddenEntry(item.getValue());
            // Only entries that parse and carry a non-empty id are restorable; the others stay
            // stored untouched.
            if (entry != null && !entry.channelId.isEmpty()) {
                keys.add(entry.channelId);
            }
        }
        // When there is nothing to restore, the enabled flag is also switched off.
        if (keys.isEmpty()) {
            StringFormatter.putBoolean(prefs, "enabled", false);
            return 0;
        }
        if (service == null) {
            return -1;
        }
        int removed = 0;
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            try {
                // The stored entry is removed only when the re-snooze call does not throw, so
                // failed items remain stored for the next restore.
                service.snoozeNotification(key, 100L);
                editor.remove(NotchUtils.hiddenPrefKey(key));
                removed++;
            } catch (Throwable ignored) {
            }
        }
        // Stays enabled while some hidden items could not be restored
        editor.putBoolean("enabled", removed != keys.size()).apply();
        return removed;
    }

    /**
     * Hides one listed notification: it is snoozed away and stored as parseHiddenEntry reads it
     * (the channel read off the active notification), with its channel rule when remember_apps is on.
     */
    public final void hideRecord(NotificationRecord3 record) {
        if (!canModify()) {
            return;
        }
        NotificationListenerService service = FloatingNotifService.instance;
        // record.packageName serves as the notification key: it is matched against active
        // notifications, snoozed and used to build the preference key.
        String key = record.packageName;
        // Starts as the failure message and is replaced only when snoozing and storing both
        // succeed.
        String message = "隐藏失败，请先开启通知使用权";
        if (service != null && !key.isEmpty()) {
            try {
                String channel = "";
                StatusBarNotification[] active = service.getActiveNotifications();
                for (StatusBarNotification sbn : active != null ? active : new StatusBarNotification[0]) {
                    // If several active notifications match, the last one's channel wins; with no
                    // match the channel stays empty.
                    if (key.equals(NotchUtils.getNotificationKey(sbn))) {
                        channel = NotchUtils.getChannelId(sbn);
                    }
                }
                // Snoozing comes before the write, so a throw here leaves nothing stored and the
                // failure toast is shown.
                service.snoozeNotification(key, HIDE_SNOOZE_MS);
                JSONObject entry = new JSONObject().put("key", key).put("package", record.title)
                        .put("app", record.text).put("title", record.subText)
                        .put("text", record.channelId).put("channel", channel);
                SharedPreferences.Editor editor = prefs.edit()
                        .putString(NotchUtils.hiddenPrefKey(key), entry.toString());
                // The channel rule is written only when remember_apps is on in these preferences.
                if (prefs.getBoolean("remember_apps", false)) {
                    editor.putBoolean(NotchUtils.buildRuleKey(record.title, channel), true);
                }
                editor.apply();
                message = "已隐藏，可在本页随时恢复";
            } catch (Throwable ignored) {
            }
        }
        showToast(message);
        // A refresh is scheduled whatever the outcome, so the list reflects whatever changed.
        scheduleRefresh(450L);
    }

    /**
     * Debounces the refresh: any pending one is cancelled before posting, e.g. calls at 0 ms and
     * 300 ms with 450 ms give one run at 750 ms. Ignored once detached or closed.
     */
    public final void scheduleRefresh(long delayMillis) {
        if (!canRefresh()) {
            return;
        }
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, delayMillis);
    }

    public final void start() {
        // Returns early on a second start, after close, or when there is no panel; after release
        // without close, start can attach again.
        if (closed || attached || panel == null) {
            return;
        }
        attached = true;
        panel.updateDialogAllowed(true);
        // Preview pages register nothing, so release later finds observer null.
        if (!preview) {
            prefs.registerOnSharedPreferenceChangeListener(
                    prefsListener);
            observer = FloatingNotifService.registerListenerObserver(
                    new ResultDispatcher2(this, 10));
        }
        pushState();
    }

    @Override
    public final void close() {
        if (closed) {
            return;
        }
        // Set before releasing so a repeated or re-entrant close returns immediately; the finally
        // closes the panel even if release throws.
        closed = true;
        try {
            release();
        } finally {
            if (panel != null) {
                panel.close();
            }
        }
    }

    public final void release() {
        attached = false;
        // A null token removes every pending callback and message on this handler, including
        // refreshTask.
        handler.removeCallbacksAndMessages(null);
        prefs.unregisterOnSharedPreferenceChangeListener(
                prefsListener);
        // The field is cleared before releasing, so a later release cannot release the same
        // registration twice, even if this one throws.
        ListenerRegistration currentObserver = observer;
        observer = null;
        if (currentObserver != null) {
            try {
                StringFormatter.release(currentObserver);
            } catch (Exception unregistrationProblem) {
                throw new IllegalStateException(
                        "Cannot release Xiaomi notification observer",
                        unregistrationProblem);
            }
        }
        if (panel != null) {
            panel.updateDialogAllowed(false);
        }
    }

    public final void pushState() {
        // Rebuilds the full model each time, rereading listener state, flags and the notification
        // list.
        if (canRefresh() && panel != null) {
            panel.bindModel(buildState());
        }
    }

    public final void restoreHiddenApps() {
        if (!canModify()) {
            return;
        }
        // The native charge setting is reset before mirrorRestore and counts as one restored item,
        // e.g. 2 restored notifications plus it give 3. When mirrorRestore returns -1, the count
        // stays -1 even though the native setting was already reset.
        boolean nativeHidden =
                ChargeIslandHelper.isNativeChargeHidden(activity);
        if (nativeHidden) {
            ChargeIslandHelper.setNativeChargeHidden(activity, false);
        }
        int restored = mirrorRestore(activity);
        if (restored >= 0 && nativeHidden) {
            restored++;
        }
        // A negative count shows the failure toast, zero the nothing-to-restore toast, and
        // anything else a formatted count.
        showToast(restored < 0 ? "恢复失败，请先开启通知使用权"
                : restored == 0 ? "没有需要恢复的项目"
                : StringFormatter.formatCount(restored, "已恢复 ", " 个隐藏项目"));
        scheduleRefresh(450L);
    }

    public final void showToast(String message) {
        // Toasts are suppressed once the page is detached or closed, or its activity is finishing.
        if (canRefresh()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
