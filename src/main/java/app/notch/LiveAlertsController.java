/*
 * Drives the Live Alerts settings UI in one of two modes fixed by the constructor. With an
 * Activity (mode 1) it keeps an AlertPanel in step with the status preferences: readSettings turns
 * stored keys into a DisplayConfig, saveSetting writes one changed value, runs its side effects
 * and refreshes the panel, and preference listeners stay registered until close. With a page root
 * (mode 0) it binds one switch image per SwitchId and two face-style rows to an AlertConfig,
 * passes style changes to the NotchBinding's session and redraws through updateViews. The untyped
 * fields hold different objects in each mode, and close releases whichever set the mode holds.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.telrevia.cook.R;

import java.util.EnumMap;
import java.util.Objects;
import androidx.appcompat.app.AlertDialog;

public final class LiveAlertsController implements AutoCloseable {
    public static final SwitchId[] PRIVACY_KEYS;

    static {
        PRIVACY_KEYS = new SwitchId[]{SwitchId.PRIVACY_INDICATOR, SwitchId.PRIVACY_MICROPHONE_DECOR, SwitchId.PRIVACY_CAMERA_DECOR};
    }

    /**
     * Set once by close; saveSetting, updateViews and selectStyle return at once when it is true.
     */
    public boolean closed;
    /**
     * In mode 1, panel is an AlertPanel, host the Activity, prefs the status SharedPreferences,
     * alertPrefs and statusPrefs the two watched stores, refreshTask a DeferredAction and dialog
     * the border dialog. In mode 0, host is the SwitchId-to-ImageView map, root, prefs and
     * alertPrefs are layout views, statusPrefs and panel the style rows, dialog and refreshTask
     * the tick images, prefListener the NotchBinding and stateListener the current AlertConfig.
     */
    public Object panel;
    public final Object host;
    public Object refreshTask;
    public View root;
    public Object prefs;
    public KeyEvent.Callback dialog;
    public Object prefListener;
    public Object alertPrefs;
    public Object statusPrefs;
    public Object stateListener;
    /**
     * 1 for the Activity constructor and 0 for the page constructor; close branches on it.
     */
    public final int mode;

    public LiveAlertsController(Activity activity, View view) {
        this.mode = 1;
        // This deferred action is taken off root's message queue in close.
        this.refreshTask = new DeferredAction(this, 29);
        // Listener 0 watches the alert and time stores, listener 1 the status store;
        // SharedPreferences keeps listeners only weakly, so these fields keep them reachable until
        // close unregisters them.
        PrefChangeListener2 listener = new PrefChangeListener2(this, 0);
        this.prefListener = listener;
        PrefChangeListener2 stateChangeListener = new PrefChangeListener2(this, 1);
        this.stateListener = stateChangeListener;
        this.host = activity;
        this.root = view;
        SharedPreferences preferences = CompatHelper.getStatusPrefs(activity);
        this.prefs = preferences;
        // Before the first unlock only device-protected storage is readable.
        UserManager userManager = activity.getSystemService(UserManager.class);
        Context storage;
        if (userManager != null && userManager.isUserUnlocked()) {
            storage = activity;
        } else {
            storage = activity.createDeviceProtectedStorageContext();
        }
        // Mode 4 is Context.MODE_MULTI_PROCESS.
        SharedPreferences sharedPrefs = storage.getSharedPreferences("mySmartPreference", 4);
        storage.getSharedPreferences("time_pref_key", 0);
        storage.getSharedPreferences("cook_privacy_indicator_preferences", 0);
        this.alertPrefs = sharedPrefs;
        UserManager userManager1 = activity.getSystemService(UserManager.class);
        Context storage1;
        if (userManager1 != null && userManager1.isUserUnlocked()) {
            storage1 = activity;
        } else {
            storage1 = activity.createDeviceProtectedStorageContext();
        }
        storage1.getSharedPreferences("mySmartPreference", 4);
        SharedPreferences timePrefs = storage1.getSharedPreferences("time_pref_key", 0);
        storage1.getSharedPreferences("cook_privacy_indicator_preferences", 0);
        // The second store picked by the same unlock test is the "time_pref_key" one, watched
        // along with alertPrefs by the same listener.
        this.statusPrefs = timePrefs;
        // The event-end setting is migrated before it is read; when it is in mode one, the flashy
        // border style is reset.
        RenderHelper.migrateEventEndMode(preferences);
        if (RenderHelper.isEventEndModeOne(preferences)) {
            RenderHelper.resetFlashyBorderStyle(activity);
        }
        // Any presenter currently shown is dismissed without the true flag.
        NotchPresenter presenter = NotchPresenter.current;
        if (presenter != null) {
            presenter.dismiss(false);
        }
        // The prewarm runs only while ComplexColor.instance is null, on a daemon thread given the
        // application context rather than the Activity.
        if (ComplexColor.instance == null) {
            Context appContext = activity.getApplicationContext();
            Thread prewarm = new Thread(new ContextRunnable(appContext, 4), "CookDuoVectorPrewarm");
            prewarm.setDaemon(true);
            prewarm.start();
        }
        // The panel starts from the stored settings with divisor 1 and gets the notch info and
        // density before the listeners are registered.
        AlertPanel alertPanel = new AlertPanel(view, readSettings(1), this);
        this.panel = alertPanel;
        alertPanel.setNotchInfo(AvatarCache.getNotchInfo(activity));
        alertPanel.setDensity(GeometryHelper.read(activity));
        sharedPrefs.registerOnSharedPreferenceChangeListener(listener);
        timePrefs.registerOnSharedPreferenceChangeListener(listener);
        preferences.registerOnSharedPreferenceChangeListener(stateChangeListener);
    }

    public LiveAlertsController(View pageRoot, AlertConfig state, NotchBinding callback) {
        this.mode = 0;
        this.host = new EnumMap<>(SwitchId.class);
        // A null root fails here with the message "pageRoot" before any lookup.
        Objects.requireNonNull(pageRoot, "pageRoot");
        this.prefListener = callback;
        SwitchId[] switches = SwitchId.values();
        for (SwitchId key : switches) {
            ((EnumMap<SwitchId, ImageView>) host).put(key, (ImageView) findView(pageRoot, key.viewId));
        }
        root = findView(pageRoot, R.id.layoutFaceUnlockSettings);
        prefs = findView(pageRoot, R.id.layoutScreenRecordingSettings);
        alertPrefs = findView(pageRoot, R.id.cookHonorScreenRecordingCompatibilityNote);
        statusPrefs = findView(pageRoot, R.id.face_layoutStyle1);
        panel = findView(pageRoot, R.id.face_layoutStyle2);
        dialog = (ImageView) findView(pageRoot, R.id.check_faceStyle1);
        refreshTask = (ImageView) findView(pageRoot, R.id.check_faceStyle2);
        SwitchId[] switches1 = SwitchId.values();
        for (SwitchId sid : switches1) {
            ((EnumMap<SwitchId, ImageView>) host).get(sid).setOnClickListener(new ClickDispatcher3(this, 21, sid));
        }
        ((View) statusPrefs).setOnClickListener(new StyleClickListener(this, 0));
        ((View) panel).setOnClickListener(new StyleClickListener(this, 1));
        // Draws the initial state and stores it as the state selectStyle compares against.
        updateViews(state);
    }

    /**
     * Returns the view or throws IllegalStateException carrying the id, so the page constructor
     * fails fast instead of holding null views.
     */
    public static View findView(View parent, int id) {
        View view = parent.findViewById(id);
        if (view == null) {
            throw new IllegalStateException(StringFormatter.format(id, "Missing original Live Alerts view: "));
        }
        return view;
    }

    /**
     * Writes the one setting that changedFlag names from a DisplayConfig, runs its side effects
     * and refreshes the panel from storage; flags 1, 2 and 3 carry extra handling.
     */
    public void saveSetting(DisplayConfig config, int changedFlag) {
        if (closed) {
            return;
        }
        SharedPreferences prefs = (SharedPreferences) this.prefs;
        boolean eventEndOne = RenderHelper.isEventEndModeOne(prefs);
        boolean alertEnabled = prefs.getBoolean("alert_enabled", false);
        AlertPanel panel = (AlertPanel) this.panel;
        Activity activity = (Activity) this.host;
        // Turning on isMuted with flag 2 or isLocked with flag 3 is gated: a null, finishing or
        // destroyed Activity, or no Duo feature, resets the panel to stored values and returns
        // with nothing written.
        if ((changedFlag == 2 && config.isMuted)
                || (changedFlag == 3 && config.isLocked)) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                panel.applyConfig(readSettings(config.divisor));
                return;
            }
            if (!CookUtils.isDuoFeatureEnabled(activity)) {
                // The membership check gets a runnable for the Activity, and the panel shows the
                // old value meanwhile.
                MembershipGuard.verifyMembership(activity, "feature.duo", new ActivityActionRunnable(activity, 3));
                panel.applyConfig(readSettings(config.divisor));
                return;
            }
        }
        // Geometry is applied before the write: flag 2 passes the stored event-end state and the
        // new muted value, and flag 3 applies only when event-end mode is already one.
        if (changedFlag == 2) {
            NotchPageManager.applyManualGeometry(eventEndOne, config.isMuted);
        }
        if (changedFlag == 3 && eventEndOne) {
            NotchPageManager.applyManualGeometry(alertEnabled, config.isLocked);
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The switch picks the key to write through ResourceUtils.toZeroBased(changedFlag); an
        // index outside 0 to 7 writes nothing.
        switch (ResourceUtils.toZeroBased(changedFlag)) {
            case 0:
                editor.putInt("style", config.mode);
                break;
            case 1:
                CompatHelper.collapseCookDuoAnimation();
                editor.putInt("event_end_mode", config.isMuted ? 1 : 0);
                break;
            case 2:
                editor.putBoolean("alert_enabled", config.isLocked);
                break;
            case 3:
                CompatHelper.collapseCookDuoAnimation();
                // The width is stored only when CallLabels.canShowActivity allows it; otherwise
                // the panel returns to the stored width.
                if (CallLabels.canShowActivity(activity)) {
                    editor.putInt("alert_width", config.maxPercent);
                } else {
                    panel.applyConfig(readSettings(config.divisor));
                }
                break;
            case 4:
                CompatHelper.collapseCookDuoAnimation();
                int speed = config.maxCount;
                // Speeds outside 0 to 15 are stored as 7: 20 becomes 7, while 15 is kept.
                editor.putInt("animation_speed_v2", speed < 0 || speed > 15 ? 7 : speed);
                break;
            case 5:
                editor.putBoolean("show_in_lockscreen", config.isVisible);
                break;
            case 6:
                editor.putBoolean("show_clock", config.isSpecial);
                break;
            case 7:
                editor.putBoolean("swap_modules", config.isCompact);
                break;
        }
        // One apply covers whichever key the switch wrote.
        editor.apply();
        if (changedFlag == 2 && config.isMuted) {
            RenderHelper.resetFlashyBorderStyle(activity);
        }
        // With flag 1, mode 1 and a Duo status style of 1, an enabled flashy border is turned off
        // and its restore key removed; any earlier border dialog is dismissed before the new one
        // is stored, so at most one stays referenced.
        if (changedFlag == 1) {
            int mode = config.mode;
            SharedPreferences preferences = CompatHelper.getTimePrefs(activity);
            boolean stylePickerVisible = mode == 1 && activity.getSharedPreferences("cook_duo_status", 0).getInt("style", 0) == 1;
            if (stylePickerVisible && preferences.getBoolean("key_flashy_border_enabled", false)) {
                preferences.edit().putBoolean("key_flashy_border_enabled", false).remove("cook_restore_key_flashy_border_enabled").apply();
                AlertDialog borderDialog = (AlertDialog) dialog;
                if (borderDialog != null) {
                    borderDialog.dismiss();
                }
                dialog = RenderHelper.showBorderModeDialog(activity, false);
            }
        }
        // eventEndOne was read before the write, so the page is told only when the muted value
        // actually changed.
        if (changedFlag == 2 && eventEndOne != config.isMuted) {
            NotchFocusController.dispatchPage(22, config.isMuted);
        }
        if (changedFlag == 2) {
            CompatHelper.resumeCookDuoRuntime();
        }
        // The panel is rebuilt from storage after the writes, keeping the caller's divisor.
        panel.applyConfig(readSettings(config.divisor));
        // The flag 3 notice comes after the refresh and only when the locked value differs from
        // the stored one and event-end mode is one.
        if (changedFlag == 3 && alertEnabled != config.isLocked && eventEndOne) {
            NotchFocusController.dispatchPage(22, config.isLocked);
        }
    }

    /**
     * Defaults when keys are missing: style 0, alert off, width 90, shown on the lock screen and
     * modules not swapped; event end, speed and clock come from helpers. Only mode 1 has prefs as
     * SharedPreferences.
     */
    public DisplayConfig readSettings(int divisor) {
        SharedPreferences prefs = (SharedPreferences) this.prefs;
        return new DisplayConfig(prefs.getInt("style", 0), RenderHelper.isEventEndModeOne(prefs), prefs.getBoolean("alert_enabled", false), prefs.getInt("alert_width", 90), CompatHelper.getAnimationSpeed(prefs), divisor, prefs.getBoolean("show_in_lockscreen", true), CallLabels.shouldShowClock(prefs), prefs.getBoolean("swap_modules", false));
    }

    @Override
    public final void close() {
        // Repeated calls do nothing once closed is set; each branch releases only what its
        // constructor created.
        switch (mode) {
            case 0:
                if (!closed) {
                    closed = true;
                    EnumMap<SwitchId, ImageView> enumMap = (EnumMap<SwitchId, ImageView>) host;
                    for (ImageView imageView : enumMap.values()) {
                        imageView.setOnClickListener(null);
                    }
                    // Listeners are detached before the map is cleared so no switch keeps a
                    // reference back to this controller.
                    enumMap.clear();
                    ((View) statusPrefs).setOnClickListener(null);
                    ((View) panel).setOnClickListener(null);
                    root = null;
                    prefs = null;
                    alertPrefs = null;
                    statusPrefs = null;
                    panel = null;
                    dialog = null;
                    refreshTask = null;
                    prefListener = null;
                    stateListener = null;
                    return;
                }
                return;
            default:
                if (!closed) {
                    closed = true;
                    // The same listener is unregistered from both stores it was added to, and the
                    // state listener from the status store.
                    PrefChangeListener2 prefListener = (PrefChangeListener2) this.prefListener;
                    ((SharedPreferences) alertPrefs).unregisterOnSharedPreferenceChangeListener(prefListener);
                    ((SharedPreferences) statusPrefs).unregisterOnSharedPreferenceChangeListener(prefListener);
                    PrefChangeListener2 stateListener = (PrefChangeListener2) this.stateListener;
                    ((SharedPreferences) prefs).unregisterOnSharedPreferenceChangeListener(stateListener);
                    DeferredAction refreshTask = (DeferredAction) this.refreshTask;
                    // Removing the deferred action from root's queue keeps it from running after
                    // close.
                    root.removeCallbacks(refreshTask);
                    AlertPanel panel = (AlertPanel) this.panel;
                    panel.release();
                    CompatHelper.collapseCookDuoAnimation();
                    AlertDialog borderDialog = (AlertDialog) dialog;
                    if (borderDialog != null) {
                        borderDialog.dismiss();
                    }
                    dialog = null;
                    // The panel is released first and closed last, after the dialog is dismissed.
                    panel.close();
                    return;
                }
                return;
        }
    }

    public void updateViews(AlertConfig state) {
        if (closed) {
            return;
        }
        // The new state is kept so selectStyle can build from it and detect a later replacement.
        stateListener = state;
        SwitchId[] switchIds = SwitchId.values();
        int visible = 0;
        for (SwitchId id : switchIds) {
            ((EnumMap<SwitchId, ImageView>) host).get(id).setImageResource(((AlertConfig) stateListener).isAlertEnabled(id) ? R.drawable.switch_on_new : R.drawable.switch_off_new);
        }
        // The face-unlock and screen-recording option rows are shown only while their switch is
        // on; GONE also removes them from layout.
        root.setVisibility(((AlertConfig) stateListener).isAlertEnabled(SwitchId.FACE_UNLOCK) ? View.VISIBLE : View.GONE);
        ((View) prefs).setVisibility(((AlertConfig) stateListener).isAlertEnabled(SwitchId.SCREEN_RECORDING) ? View.VISIBLE : View.GONE);
        ((View) alertPrefs).setVisibility(!((AlertConfig) stateListener).enabled ? 8 : visible);
        ((ImageView) dialog).setImageResource(((AlertConfig) stateListener).faceStyle == 1 ? R.drawable.tick_blue : R.drawable.untick_blue);
        ((ImageView) refreshTask).setImageResource(((AlertConfig) stateListener).faceStyle == 2 ? R.drawable.tick_blue : R.drawable.untick_blue);
    }

    public void selectStyle(int style) {
        // Style clicks are ignored after close or while face unlock is off.
        if (closed || !((AlertConfig) stateListener).isAlertEnabled(SwitchId.FACE_UNLOCK)) {
            return;
        }
        AlertConfig original = (AlertConfig) stateListener;
        // The new config copies the switch map and enabled flag and replaces only the style.
        AlertConfig modified = new AlertConfig((EnumMap<SwitchId, Boolean>) original.holder, style, original.enabled);
        NotchBinding callback = (NotchBinding) prefListener;
        boolean changed = true;
        // When the Activity is not ready, nothing is saved and the views stay as they are.
        if (!ActivityPolicy.isLiveAlertsReady((Activity) callback.primary)) {
            changed = false;
        } else {
            LiveAlertsSession session = (LiveAlertsSession) callback.secondary;
            // The session saves the difference between its own controller's current state and the
            // new config.
            session.alertModel.saveSettingsDiff((AlertConfig) session.alertHost.stateListener, modified);
        }
        // Views update only if still open, the save ran and no other updateViews replaced the
        // state during the save; e.g. a newer state stored meanwhile is not overwritten by this
        // older one.
        if (!closed && changed && (AlertConfig) stateListener == original) {
            updateViews(modified);
        }
    }
}
