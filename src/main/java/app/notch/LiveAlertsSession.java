/*
 * Holds the Live Alerts page state for one activity, from construction until close. The
 * constructor checks its inputs, registers a preferences listener and builds the page controller,
 * the demo panel and the demo button handler. resolveConfig loads the alert settings and
 * applyConfig saves a change and reports each feature whose state flipped. isSessionValid checks
 * an (activity, generation) pair against the current state. close tears everything down once, and
 * after it the session holds no activity, so isSessionValid returns false.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.zentenix.notchscreenview.activity.LiveAlertsActivity;
import com.telrevia.cook.R;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLongArray;

public final class LiveAlertsSession implements AutoCloseable {
    /**
     * True when Build.MANUFACTURER or Build.BRAND, lowercased and trimmed, equals "honor". Every
     * settings load receives this value.
     */
    public final boolean isHonor;
    public final MainThreadNotificationRemover notchBridge;
    public final PreferenceChangeListener prefsListener;
    /**
     * Demo jobs keyed by SwitchId and holding ContextSnapshot values. cancelDemo removes an entry
     * and cancels its tracker.
     */
    public final EnumMap activeJobs;
    /**
     * Incremented once by each close that runs.
     */
    public long generation;
    public Activity activity;
    public LiveAlertsController alertHost;
    public View demoButton;
    public SharedPreferences prefs;
    public AuthorityNode alertModel;
    public UpdatePromptDialog demoPanel;
    public CancelableDeadline demoJob;
    /**
     * True from construction until close runs.
     */
    public boolean active;

    public LiveAlertsSession(Activity activity, View alertView) {
        this.active = true;
        this.activeJobs = new EnumMap(SwitchId.class);
        this.prefsListener = new PreferenceChangeListener(this, 14);
        // The null checks come before any listener is registered or view is touched, so a rejected
        // construction leaves nothing attached.
        if (activity == null) {
            throw new IllegalArgumentException("Live Alerts Activity is required");
        } else if (alertView == null) {
            throw new IllegalArgumentException("Live Alerts page is required");
        } else {
            View playDemoButton = alertView.findViewById(R.id.bigVolumeAlertNotchPlayDemoLayout);
            if (playDemoButton == null) {
                throw new IllegalStateException("Missing Live Alerts demo button: bigVolumeAlertNotchPlayDemoLayout");
            } else {
                this.demoButton = playDemoButton;
                this.activity = activity;
                this.notchBridge = new MainThreadNotificationRemover(activity);
                this.alertModel = new AuthorityNode(activity, 1);
                // Mode 0 is Context.MODE_PRIVATE. The listener registered on the next line stays
                // registered until close unregisters it.
                this.prefs = activity.getApplicationContext().getSharedPreferences("time_pref_key", 0);
                this.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
                // Locale.ROOT keeps the lowercasing independent of the device language, for
                // example the Turkish dotless i.
                this.isHonor = "honor".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT).trim()) || "honor".equals(Build.BRAND.toLowerCase(Locale.ROOT).trim());
                // resolveConfig runs here, so alertModel and isHonor must already be assigned
                // above this line.
                this.alertHost = new LiveAlertsController(alertView, this.resolveConfig(), new NotchBinding(this, activity, false, 23));
                this.demoPanel = new UpdatePromptDialog(activity, alertView);
                this.demoButton.setOnClickListener(new ClickDispatcher5(this, 14));
            }
        }
    }

    /**
     * Returns true only when all of these hold: the activity is the one this session holds,
     * alertHost and alertModel are still set (close has not run), the generation equals the
     * current EditorCommit.COMMIT_COUNTER, that generation is even, and the activity is a
     * LiveAlertsActivity whose own isSessionValid passes. For example, with a counter of 4,
     * passing 4 can succeed, while 3, or any value once the counter moves to 5, fails.
     */
    public boolean isSessionValid(Activity attemptedActivity, long attemptedGeneration) {
        if (this.activity != attemptedActivity) {
            return false;
        } else if (this.alertHost != null && this.alertModel != null) {
            AtomicLongArray counters = SettingsHelper.counters;
            if (attemptedGeneration != EditorCommit.COMMIT_COUNTER.get()) {
                return false;
            } else if ((attemptedGeneration & 1L) != 0L) {
                return false;
            } else {
                return attemptedActivity instanceof LiveAlertsActivity && ((LiveAlertsActivity) attemptedActivity).isSessionValid();
            }
        } else {
            return false;
        }
    }

    /**
     * Maps by ordinal, so reordering SwitchId constants changes the result. Ordinals 9 and 10
     * both map to ScreenR, and unmapped keys give null.
     */
    public static IslandType mapToFeature(SwitchId alert) {
        switch (alert.ordinal()) {
            case 3:
                return IslandType.Alarm;
            case 4:
                return IslandType.Timer;
            case 5:
                return IslandType.StopWatch;
            case 6:
                return IslandType.HotSpot;
            case 7:
                return IslandType.Download;
            case 8:
                return IslandType.VoiceR;
            case 9:
            case 10:
                return IslandType.ScreenR;
            case 11:
                return IslandType.Torch;
            default:
                return null;
        }
    }

    /**
     * The entry is removed before it is cancelled, so a second call for the same id finds nothing
     * and returns. An entry with no tracker is removed only.
     */
    public void cancelDemo(SwitchId alertId) {
        ContextSnapshot demo = (ContextSnapshot) this.activeJobs.remove(alertId);
        if (demo != null && demo.tracker != null) {
            demo.tracker.cancel();
        }

    }

    /**
     * Returns the stored settings, with one exception. On Android R or later, if RECORD_AUDIO is
     * not granted and the voice recorder alert is on, it returns a copy with that alert off and
     * saves the difference, so the stored state matches what is returned.
     */
    public AlertConfig resolveConfig() {
        AlertConfig config = this.alertModel.loadSettings(this.isHonor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !CookPagePermissions2.hasAllPermissions(this.activity, new String[]{"android.permission.RECORD_AUDIO"}) && config.isAlertEnabled(SwitchId.VOICE_RECORDER)) {
            AlertConfig safeConfig = config.withAlert(SwitchId.VOICE_RECORDER, false);
            this.alertModel.saveSettingsDiff(config, safeConfig);
            config = safeConfig;
        }

        return config;
    }

    /**
     * First, if any mapped feature goes from off to on, applyManualGeometry(false, true) is called
     * once; the break stops later features from calling it again.
     */
    public void applyConfig(AlertConfig before, AlertConfig after) {
        for (SwitchId id : SwitchId.values()) {
            IslandType feature = mapToFeature(id);
            if (feature != null && !before.isAlertEnabled(id) && after.isAlertEnabled(id)) {
                NotchPageManager.applyManualGeometry(false, true);
                break;
            }
        }

        this.alertModel.saveSettingsDiff(before, after);
        // The reload after saving means dispatch reflects what was stored, which can differ from
        // the after argument.
        AlertConfig liveConfig = this.alertModel.loadSettings(this.isHonor);
        HashSet changedFeatures = new HashSet();

        for (SwitchId id : SwitchId.values()) {
            IslandType feature = mapToFeature(id);
            if (feature != null) {
                boolean beforeEnabled = before.isAlertEnabled(id);
                boolean afterEnabled = liveConfig.isAlertEnabled(id);
                // changedFeatures removes duplicate feature codes. For example, if both ordinal 9
                // and ordinal 10 flip, each maps to ScreenR, so only the first one dispatches,
                // with its own new state.
                if (beforeEnabled != afterEnabled && changedFeatures.add(feature.code)) {
                    NotchFocusController.dispatchPage(feature.code, afterEnabled);
                }
            }
        }

    }

    @Override
    public void close() {
        // close does nothing when activity is null. Because activity is cleared at the end, a
        // second close is a no-op.
        if (this.activity != null) {
            this.active = false;

            // A RuntimeException from cancelling the demo job is logged and teardown continues.
            try {
                CancelableDeadline retiredIsland = this.demoJob;
                this.demoJob = null;
                if (retiredIsland != null) {
                    retiredIsland.cancel();
                }
            } catch (RuntimeException error) {
                Log.e("CookLiveAlertsSession", "Could not retire actual Live Alerts demo jobs", error);
            }

            ++this.generation;
            // Only the HOTSPOT and FACE_UNLOCK entries of activeJobs are cancelled here.
            this.cancelDemo(SwitchId.HOTSPOT);
            this.cancelDemo(SwitchId.FACE_UNLOCK);
            if (this.prefs != null) {
                this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
            }

            this.prefs = null;
            // notchBridge is created in the constructor and is never null, so it is closed without
            // a check.
            this.notchBridge.close();
            if (this.alertHost != null) {
                this.alertHost.close();
            }

            if (this.demoPanel != null) {
                this.demoPanel.close();
            }

            if (this.demoButton != null) {
                this.demoButton.setOnClickListener(null);
            }

            this.alertHost = null;
            this.demoPanel = null;
            this.alertModel = null;
            this.demoButton = null;
            // Clearing activity last makes later close calls skip and isSessionValid fail.
            this.activity = null;
        }
    }

}
