package siripanel;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.notch.SiriSettings;

import cook.siri.CookSiriAiActivity;

/**
 * Option clicks of the Siri AI screen. Built with a switch image it toggles the ColorOS
 * microphone mode (real voice vs. synthetic wave); built with a panel it stores a palette
 * (kind 0) or a shape (kind 1).
 */
public final class OrbOptionClickListener implements View.OnClickListener {
    public final CookSiriAiActivity activity;
    public final ImageView micSwitch;
    public final OrbSettingsPanel panel;
    public final String value;
    public final int kind;

    public OrbOptionClickListener(CookSiriAiActivity activity, ImageView micSwitch) {
        this.activity = activity;
        this.micSwitch = micSwitch;
        this.panel = null;
        this.value = null;
        this.kind = -1;
    }

    public OrbOptionClickListener(OrbSettingsPanel panel, String value, int kind) {
        this.activity = panel.activity;
        this.micSwitch = null;
        this.panel = panel;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (panel == null) {
            boolean synthetic = SiriSettings.isSyntheticAudio(activity);
            SiriSettings.getSiriPreferences(activity).edit()
                    .putString("siri_audio_source", synthetic ? "microphone" : "synthetic").apply();
            Toast.makeText(activity, synthetic ? "下次唤起时波纹跟随真实说话声" : "已改用模拟音浪，不再占用麦克风",
                    Toast.LENGTH_SHORT).show();
            refresh();
            return;
        }
        if (kind == 0) {
            SiriSettings.getSiriPreferences(activity).edit()
                    .putString("edge_palette", SiriSettings.normalizePalette(value)).apply();
            panel.updatePaletteTicks();
        } else {
            SiriSettings.setGlassRoundness(activity, "orb".equals(value) ? 1f : 0f);
            panel.updateShapeTicks();
        }
        panel.refreshOverlay();
    }

    /** The switch shows on while the real microphone feeds the wave. */
    public void refresh() {
        if (micSwitch == null) {
            return;
        }
        boolean on = !SiriSettings.isSyntheticAudio(activity);
        int resId = activity.getResources().getIdentifier(
                on ? "switch_on_new" : "switch_off_new", "drawable", activity.getPackageName());
        if (resId != 0) {
            micSwitch.setImageResource(resId);
        }
    }
}
