package siripanel;

import android.view.View;

import app.notch.SiriAiSettingsPanel;
import app.notch.SiriSettings;

/**
 * Minus/plus buttons of the orb sliders (0/1 speed, 2/3 amplitude, 4/5 Y offset) and the reset
 * action (6).
 */
public final class StepButtonListener implements View.OnClickListener {
    public final OrbSettingsPanel panel;
    public final int code;

    public StepButtonListener(OrbSettingsPanel panel, int code) {
        this.panel = panel;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        android.app.Activity activity = panel.activity;
        switch (code) {
            case 0:
            case 1:
                SiriSettings.setWaveSpeed(activity,
                        SiriAiSettingsPanel.snapSpeed(SiriSettings.getWaveSpeed(activity)) + (code == 0 ? -0.05f : 0.05f));
                break;
            case 2:
            case 3:
                SiriSettings.setWaveAmplitude(activity,
                        SiriAiSettingsPanel.snapAmplitude(SiriSettings.getWaveAmplitude(activity)) + (code == 2 ? -0.01f : 0.01f));
                break;
            case 4:
            case 5:
                SiriSettings.setSiriYOffsetDp(activity,
                        SiriAiSettingsPanel.snapOrbYOffset(SiriSettings.getSiriYOffsetDp(activity)) + (code == 4 ? -1f : 1f));
                break;
            default:
                reset();
                return;
        }
        panel.reloadValues();
        panel.refreshOverlay();
    }

    /** Puts speed, amplitude, Y offset and palette back to their defaults and marks the button for 1.5 s. */
    private void reset() {
        android.app.Activity activity = panel.activity;
        // Non-finite input makes each setter store its default.
        SiriSettings.setWaveSpeed(activity, Float.NaN);
        SiriSettings.setWaveAmplitude(activity, Float.NaN);
        SiriSettings.setSiriYOffsetDp(activity, Float.NaN);
        SiriSettings.getSiriPreferences(activity).edit().putString("edge_palette", "rainbow").apply();
        panel.reloadValues();
        panel.updatePaletteTicks();
        panel.refreshOverlay();
        if (panel.resetText == null) {
            return;
        }
        final View button = panel.findView("cookSiriAiReset");
        panel.resetText.setText("已重置");
        if (button != null) {
            button.setEnabled(false);
        }
        panel.handler.removeCallbacksAndMessages(null);
        panel.handler.postDelayed(() -> {
            if (activity.isFinishing() || panel.resetText == null) {
                return;
            }
            panel.resetText.setText("重置");
            if (button != null) {
                button.setEnabled(true);
            }
        }, 1500L);
    }
}
