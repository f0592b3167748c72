/*
 * Binds a seek bar and minus and plus buttons to one stored value in the range 0 to 100, kept in
 * the host's SharedPreferences. The constructor loads the value and attaches listeners;
 * adjustMargin writes the value and pushes a geometry update to the active owner; close detaches
 * the listeners. The key and the default both depend on whether the NotchInfo is folded and wide.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

public final class NotchMarginSizer implements AutoCloseable {
    public final UpdatePromptDialog host;
    public final SeekBar marginSeekBar;
    public final View minusButton;
    public final View plusButton;
    public final View previewLayout;

    /**
     * Throws if any of the four controls is missing from root. The value is loaded before the
     * listener is attached, so the initial setProgress reaches no listener.
     */
    public NotchMarginSizer(UpdatePromptDialog host, View root) {
        this.host = host;
        marginSeekBar = (SeekBar) root.findViewById(R.id.bigVolumeAlertNotchMarginSeekbar);
        minusButton = root.findViewById(R.id.btnBigVolumeAlertNotchHorMarginMinus);
        plusButton = root.findViewById(R.id.btnBigVolumeAlertNotchHorMarginPlus);
        previewLayout = root.findViewById(R.id.bigVolumeAlertNotchMarginPreviewLayout);
        if (marginSeekBar == null || minusButton == null || plusButton == null || previewLayout == null) {
            throw new IllegalStateException("Missing original LiveAlerts sizing controls");
        }
        marginSeekBar.setMax(100);
        syncFromPrefs();
        marginSeekBar.setOnSeekBarChangeListener(new SeekBarListener3(this, 2));
        minusButton.setOnClickListener(new StepButtonListener(this, 0));
        plusButton.setOnClickListener(new StepButtonListener(this, 1));
        marginSeekBar.setEnabled(ActivityPolicy.isLiveAlertsReady((Activity) host.listener));
    }

    @Override
    public final void close() {
        marginSeekBar.setOnSeekBarChangeListener(null);
        minusButton.setOnClickListener(null);
        plusButton.setOnClickListener(null);
    }

    /**
     * Each step moves by 2 and is clamped to 0..100: 10 with delta 1 gives 12, and 99 gives 100.
     * When live alerts are not ready, the bar is reset from preferences and nothing is written.
     */
    public final void adjustMargin(int delta) {
        Activity activity = (Activity) host.listener;
        if (activity == null) return;
        if (!ActivityPolicy.isLiveAlertsReady(activity)) {
            syncFromPrefs();
            return;
        }
        int current = marginSeekBar.getProgress();
        int next = Math.max(0, Math.min(100, current + delta * 2));
        ((SharedPreferences) host.activeDialog).edit().putInt(prefsKey(), next).apply();
        marginSeekBar.setProgress(next);
        pushGeometryUpdate();
        updatePreview();
    }

    /**
     * Does nothing without an installed owner. A RuntimeException from the update is logged, not
     * thrown, so the stored change stands.
     */
    public static void pushGeometryUpdate() {
        NativeWindowOwner owner = MyAccesibilityService.activeNativeWindows();
        if (owner == null || !owner.isResidentServiceInstalled()) return;
        try {
            owner.updateRingerGeometry();
        } catch (RuntimeException ex) {
            Log.e("CookLiveAlertsSizing", "Original alert geometry update failed", ex);
        }
    }

    /**
     * Gives key_fold_big_volume_alert_notch_width for a folded wide device and
     * key_big_volume_alert_notch_width otherwise.
     */
    public final String prefsKey() {
        NotchInfo info = (NotchInfo) host.downloadButton;
        StringBuilder key = new StringBuilder("key_");
        key.append(info != null && info.isFolded && info.isWide
                ? "fold_" : "");
        return key.append("big_volume_alert_notch_width").toString();
    }

    public final void syncFromPrefs() {
        Activity activity = (Activity) host.listener;
        boolean ready = ActivityPolicy.isLiveAlertsReady(activity);
        marginSeekBar.setEnabled(ready);
        String key = prefsKey();
        NotchInfo info = (NotchInfo) host.downloadButton;
        // The default is 43 for the folded wide key and 10 otherwise.
        int fallback = info != null && info.isFolded && info.isWide
                ? 43 : 10;
        int stored = ((SharedPreferences) host.activeDialog).getInt(key, fallback);
        marginSeekBar.setProgress(stored);
        updatePreview();
    }

    public final void updatePreview() {
        // Buttons dim to half alpha at either end of the range. The preview width comes from
        // getNotchWidth and is applied only when positive.
        int progress = marginSeekBar.getProgress();
        minusButton.setAlpha(progress <= 0
                ? 0.5F : 1.0F);
        plusButton.setAlpha(progress >= 100
                ? 0.5F : 1.0F);
        NotchInfo info = (NotchInfo) host.downloadButton;
        Activity activity = (Activity) host.listener;
        if (info != null && activity != null) {
            int width = info.getNotchWidth(activity, false);
            if (width > 0) {
                ViewGroup.LayoutParams params = previewLayout.getLayoutParams();
                params.width = width;
                previewLayout.setLayoutParams(params);
            }
        }
    }
}
