/*
 * Keeps a screen's list of feature rows showing "on" or "off" in step with stored settings and
 * granted permissions. The constructor opens four SharedPreferences files, attaches one shared
 * change listener to each distinct file through registerPrefs, and runs refreshStatusTexts once.
 * refreshStatusTexts walks the FEATURES table, reads each row's flag from the file chosen by
 * prefsFor, and for enabled rows applies that row's permission check. close detaches the listener,
 * forgets the view and activity, and removes the pending refreshTask from the root view, after
 * which refreshStatusTexts does nothing.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserManager;
import android.view.View;
import android.widget.TextView;

import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView;
import com.telrevia.cook.R;
import com.telrevia.cook.feature.home.MainActivity;

import java.util.ArrayList;
import java.util.Objects;

public final class FeatureStatusBinder implements AutoCloseable {
    /**
     * Rows of the status screen. refreshStatusTexts reads entries 0 to 8 by index, so this array
     * must hold at least nine; the last entry uses the no-argument constructor.
     */
    public static final EventModeConfig[] FEATURES;

    /**
     * Every SharedPreferences the listener is registered on, compared by identity so each instance
     * appears once; close unregisters from each and then empties the list.
     */
    public final ArrayList<SharedPreferences> listeners = new ArrayList<>();
    /**
     * Runnable tied to this binder; close removes any pending post of it from the root view.
     */
    public final DispatchRunnable2 refreshTask = new DispatchRunnable2(this, 4);
    /**
     * One listener instance is shared by all registered files, so unregistering needs only this
     * reference.
     */
    public final PreferenceChangeListener prefChangeListener = new PreferenceChangeListener(this, 10);
    public final SharedPreferences defaultPrefs;
    public final SharedPreferences timePrefs;
    public final SharedPreferences privacyPrefs;
    public final SharedPreferences duoPrefs;
    /**
     * Volatile and read once into a local in both refreshStatusTexts and close; close sets it to
     * null so any later refresh returns at its first check.
     */
    public volatile View rootView;
    public MainActivity activity;

    static {
        FEATURES = new EventModeConfig[]{
                new EventModeConfig(R.id.tv_notification, ModuleKind.GEOMETRY, "isNotifEnabled", false, PanelType.SERVICES),
                new EventModeConfig(R.id.tv_quickcontrol, ModuleKind.BEHAVIOR, "key_show_control_panel", false, PanelType.SAVED),
                new EventModeConfig(R.id.tv_call, ModuleKind.GEOMETRY, "isCallEnabled", false, PanelType.CALLS),
                new EventModeConfig(R.id.tv_notchweather, ModuleKind.BEHAVIOR, "key_weather_in_notch", false, PanelType.SAVED),
                new EventModeConfig(R.id.tv_bluetooth, ModuleKind.BLUETOOTH, "key_show_bluetooth", false, PanelType.BLUETOOTH),
                new EventModeConfig(R.id.tv_music, ModuleKind.GEOMETRY, "isMusicEnabled", true, PanelType.SERVICES),
                new EventModeConfig(R.id.tv_notchcharginganim, ModuleKind.BEHAVIOR, "key_small_charging_connect_popup", false, PanelType.SAVED),
                new EventModeConfig(R.id.tv_flashy_border, ModuleKind.BEHAVIOR, "key_flashy_border_enabled", false, PanelType.SAVED),
                new EventModeConfig()};
    }

    public FeatureStatusBinder(MainActivity activity, View root) {
        this.activity = activity;
        Objects.requireNonNull(root);
        this.rootView = root;
        UserManager userManager = activity.getSystemService(UserManager.class);
        // Before the user unlocks the device, credential-encrypted storage is unavailable, so
        // settings come from device-protected storage; once unlocked, the activity's own storage
        // is used.
        Context storage = userManager != null && userManager.isUserUnlocked()
                ? activity : activity.createDeviceProtectedStorageContext();
        defaultPrefs = storage.getSharedPreferences("mySmartPreference", 4);
        timePrefs = storage.getSharedPreferences("time_pref_key", 0);
        storage.getSharedPreferences("cook_privacy_indicator_preferences", 0);
        // privacyPrefs comes from a helper, and duoPrefs always comes from the activity's own
        // storage, whichever storage was chosen above.
        privacyPrefs = CompatHelper.getTimePrefs(activity);
        duoPrefs = activity.getSharedPreferences("cook_duo_status", 0);
        // registerPrefs skips null and repeated instances, so if two of these fields refer to the
        // same object the listener is attached to it only once.
        registerPrefs(defaultPrefs);
        registerPrefs(timePrefs);
        registerPrefs(privacyPrefs);
        registerPrefs(duoPrefs);
        // Fills the texts at once so the rows are correct before any preference change arrives.
        refreshStatusTexts();
    }

    /**
     * Registration is idempotent per instance: the identity scan returns early for a file already
     * listed, and a null file is ignored, so the listener is never attached twice to one object.
     */
    public final void registerPrefs(SharedPreferences prefs) {
        if (prefs != null) {
            int n = this.listeners.size();
            for (int i = 0; i < n; i++) {
                if (this.listeners.get(i) == prefs) {
                    return;
                }
            }
            this.listeners.add(prefs);
            prefs.registerOnSharedPreferenceChangeListener(this.prefChangeListener);
        }
    }

    /**
     * Chooses by ordinal alone: ordinals 0 to 3 give defaultPrefs, timePrefs, privacyPrefs and
     * duoPrefs in that order, and any other ordinal throws AssertionError. refreshStatusTexts
     * shows a null result as off.
     */
    public final SharedPreferences prefsFor(ModuleKind moduleKind) {
        int ordinal = moduleKind.ordinal();
        switch (ordinal) {
            case 0:
                return this.defaultPrefs;
            case 1:
                return this.timePrefs;
            case 2:
                return this.privacyPrefs;
            case 3:
                return this.duoPrefs;
            default:
                throw new AssertionError(moduleKind);
        }
    }

    public final void refreshStatusTexts() {
        View root = this.rootView;
        MainActivity activity = this.activity;
        // Returns without touching views once close has cleared either reference, or while the
        // activity is finishing or destroyed.
        if (root == null || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        EventModeConfig[] features = FEATURES;
        // Permission results are computed at most once per refresh and shared by all rows.
        Boolean bluetoothReady = null;
        Boolean actionsReady = null;
        Boolean notifReady = null;

        for (int index = 0; index < 9; index++) {
            EventModeConfig feature = features[index];
            String statusKey = feature.statusKey;
            TextView statusView;
            // A row with no statusKey is found by the view id in version and read as a boolean
            // with the row's enabled default. A row with a statusKey is found by that tag and
            // counts as enabled only when its stored int is exactly 1, so a missing key, read as
            // 0, shows off.
            if (statusKey == null) {
                statusView = root.findViewById(feature.version);
            } else {
                statusView = (TextView) root.findViewWithTag(statusKey);
            }
            // Rows whose view isn't in this layout are skipped without reading settings.
            if (statusView == null) {
                continue;
            }
            SharedPreferences prefs = prefsFor(feature.duoMode);
            // active starts false, so a null settings file or a disabled flag shows off without
            // any permission check.
            boolean active = false;
            if (prefs != null) {
                boolean enabledFlag = feature.statusKey == null
                        ? prefs.getBoolean(feature.eventKey, feature.enabled)
                        : prefs.getInt(feature.eventKey, 0) == 1;
                if (enabledFlag) {
                    PanelType state = feature.saveState;
                    // The check is chosen by the row's PanelType ordinal. 0 needs nothing, 1 needs
                    // both AppSupport checks, 2 needs those plus the call checks below, and 3
                    // needs the Bluetooth runtime permissions. Any other ordinal throws
                    // AssertionError.
                    switch (state.ordinal()) {
                        case 0:
                            active = true;
                            break;
                        case 1:
                            if (notifReady == null) {
                                notifReady = AppSupport.isNotifServiceEnabled(activity) && AppSupport.isAccessibilityEnabled(activity);
                            }
                            active = notifReady;
                            break;
                        case 2:
                            if (actionsReady == null) {
                                // Granted only if both AppSupport checks and
                                // canSkipCallScreeningRole pass, the first four CALL_PERMISSIONS
                                // are granted (any result other than 0, PERMISSION_GRANTED,
                                // fails), and the first CONTACTS_PERMISSIONS entry is granted. Any
                                // RuntimeException counts as not granted. For example, three of
                                // four call permissions granted leaves every call-type row off.
                                boolean granted = false;
                                try {
                                    if (AppSupport.isNotifServiceEnabled(activity) && AppSupport.isAccessibilityEnabled(activity)
                                            && ActivityPolicy.canSkipCallScreeningRole(activity)) {
                                        String[] permissions = ActivityPolicy.CALL_PERMISSIONS;
                                        granted = true;
                                        for (int p = 0; p < 4; p++) {
                                            if (activity.checkSelfPermission(permissions[p]) != 0) {
                                                granted = false;
                                                break;
                                            }
                                        }
                                        if (granted && activity.checkSelfPermission(ActivityPolicy.CONTACTS_PERMISSIONS[0]) != 0) {
                                            granted = false;
                                        }
                                    }
                                } catch (RuntimeException e) {
                                    granted = false;
                                }
                                actionsReady = granted;
                            }
                            active = actionsReady;
                            break;
                        case 3:
                            if (bluetoothReady == null) {
                                // From API 31 (S), Bluetooth access is checked with
                                // BLUETOOTH_CONNECT and BLUETOOTH_SCAN; older releases use
                                // BLUETOOTH and BLUETOOTH_ADMIN.
                                bluetoothReady = CookPagePermissions2.hasAllPermissions(activity,
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                                ? new String[]{"android.permission.BLUETOOTH_CONNECT",
                                                "android.permission.BLUETOOTH_SCAN"}
                                                : new String[]{"android.permission.BLUETOOTH",
                                                "android.permission.BLUETOOTH_ADMIN"});
                            }
                            active = bluetoothReady;
                            break;
                        default:
                            throw new AssertionError(state);
                    }
                }
            }

            int textRes;
            if (active) {
                textRes = R.string.on;
            } else {
                textRes = R.string.off;
            }

            // MyLanguageTextView receives the resource id through setResId rather than as resolved
            // text; any other TextView has the string set directly.
            if (statusView instanceof MyLanguageTextView) {
                ((MyLanguageTextView) statusView).setResId(textRes);
            } else {
                statusView.setText(textRes);
            }
        }
    }

    @Override
    public final void close() {
        // The references are cleared first so any later refresh stops at its guard. Every
        // registration is then undone and the list emptied, so a second close has nothing to
        // unregister.
        View root = this.rootView;
        this.rootView = null;
        this.activity = null;
        int index = 0;

        for (int listenerCount = this.listeners.size(); index < listenerCount; ++index) {
            this.listeners.get(index).unregisterOnSharedPreferenceChangeListener(this.prefChangeListener);
        }

        this.listeners.clear();
        if (root != null) {
            root.removeCallbacks(this.refreshTask);
        }

    }

}
