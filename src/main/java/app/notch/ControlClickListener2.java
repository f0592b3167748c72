/*
 * Handles taps on the step and reset buttons of a Siri-style settings panel; the action code given
 * at construction decides what a tap does. Each step action adds a fixed amount to its slider's
 * current value and passes the sum through the panel's static snap helper. It then writes that one
 * snapped value to the slider, to SiriSettings and to the label before calling refreshTheme, so
 * the view, the stored setting and the text agree. The roundness steps use setRoundness instead,
 * and only while the panel's screen reports it is ready to advance. Action 1 restores defaults
 * across two preference stores and then reloads the panel.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public final class ControlClickListener2 implements View.OnClickListener {
    /**
     * Branch selector: 0 moves the orb Y offset by +1 and any unlisted value by −1; 1 resets; 2
     * and 3 change roundness by −0.05 and +0.05; 4 and 5 change speed by −0.05 and +0.05; 6 and 7
     * change amplitude by −0.01 and +0.01; 8 and 9 change highlight by −0.05 and +0.05.
     */
    public final int action;
    public final SiriAiSettingsPanel owner;

    public ControlClickListener2(SiriAiSettingsPanel siriAiSettingsPanel, int i) {
        this.action = i;
        this.owner = siriAiSettingsPanel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        SiriAiSettingsPanel siriAiSettingsPanel = this.owner;
        switch (i) {
            case 0:
                // The step is added to the slider's value, not to the stored preference. For
                // example, a slider at 3.0 becomes snapOrbYOffset(4.0), and that result, not the
                // raw 4.0, is what gets saved and shown.
                float fSnapOrbYOffset = SiriAiSettingsPanel.snapOrbYOffset(siriAiSettingsPanel.orbYOffsetSlider.getValue() + 1.0f);
                siriAiSettingsPanel.orbYOffsetSlider.setValue(fSnapOrbYOffset);
                SiriSettings.setSiriYOffsetDp(siriAiSettingsPanel.activity, fSnapOrbYOffset);
                siriAiSettingsPanel.setOrbYOffsetText(fSnapOrbYOffset);
                siriAiSettingsPanel.refreshTheme();
                return;
            case 1:
                Context context = siriAiSettingsPanel.activity;
                // The edge style resets only the edge settings and reports the reset; the glass
                // preferences are not changed.
                boolean zEquals = "edge".equals(SiriSettings.getSiriStyle(context));
                TaggedHolder taggedHolder = siriAiSettingsPanel.orbView;
                if (zEquals) {
                    taggedHolder.resetEdgeSettings();
                    siriAiSettingsPanel.onResetClicked();
                    return;
                }
                // Unlike the edge style, the dual style resets the edge settings and then goes on
                // to restore the glass defaults below.
                if ("dual".equals(SiriSettings.getSiriStyle(context))) {
                    taggedHolder.resetEdgeSettings();
                }
                // Each of these six preferences is written back to its own defaultValue; the loop
                // bound of 6 matches the array length, so a preference added here also needs the
                // bound raised.
                FloatPreference[] floatPreferenceArr = {SiriSettings.GLASS_SHADOW_STRENGTH, SiriSettings.GLASS_LOWER_GRADIENT, SiriSettings.WAVE_WAVINESS, SiriSettings.WAVE_SPREAD, SiriSettings.VOICE_SENSITIVITY, SiriSettings.EXPAND_BOUNCE};
                for (int i2 = 0; i2 < 6; i2++) {
                    FloatPreference floatPreference = floatPreferenceArr[i2];
                    floatPreference.save(context, floatPreference.defaultValue);
                }
                SharedPreferences sharedPreferencesE = DeviceInfo2.getPreferences(context);
                // Migration runs on the same preferences object before the edit is built, so the
                // fixed defaults written next land after it.
                SiriSettings.migrateLegacyOrbPrefs(sharedPreferencesE);
                // The amplitude default depends on the current roundness: clampUnit(roundness) ×
                // −0.08 + 0.42, so a clamped roundness of 0 gives 0.42 and 0.5 gives about 0.38.
                // The Y offset returns to 0, speed to 1.4, highlight to 0.5, and preset and
                // palette to fixed names.
                sharedPreferencesE.edit().putFloat("wave_speed", 1.4f).putFloat("wave_amplitude", (SiriSettings.clampUnit(SiriSettings.getGlassRoundness(context)) * (-0.07999998f)) + 0.42f).putFloat("siri_y_offset_dp", 0.0f).putFloat("glass_highlight_strength", 0.5f).putString("wave_preset", "standard").putString("edge_palette", "rainbow").apply();
                // Blur radius and backdrop refraction live in a separate preferences file opened
                // from the application context, so they are reset through their own editor.
                context.getApplicationContext().getSharedPreferences("cook_siri_ai", 0).edit().putInt("siri_popup_blur_radius_dp", 0).putBoolean("siri_real_backdrop_refraction_enabled", false).apply();
                CookLauncherUtils.saveSiriScale(context, 1.0f);
                // Reloading comes after every write; apply() updates the in-memory preferences at
                // once, so the panel reads the new defaults even before they reach disk.
                siriAiSettingsPanel.reloadValues();
                siriAiSettingsPanel.updateShapeTicks();
                siriAiSettingsPanel.onResetClicked();
                return;
            case 2:
                // Roundness changes only while the screen is ready to advance; otherwise the tap
                // just refreshes the whole panel and nothing is stored.
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                } else {
                    // The new roundness is derived from the stored value, not from a slider.
                    siriAiSettingsPanel.setRoundness(SiriSettings.getGlassRoundness(siriAiSettingsPanel.activity) + (-0.05f));
                    return;
                }
            case 3:
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                } else {
                    siriAiSettingsPanel.setRoundness(SiriSettings.getGlassRoundness(siriAiSettingsPanel.activity) + 0.05f);
                    return;
                }
            case 4:
                float fSnapSpeed = SiriAiSettingsPanel.snapSpeed(siriAiSettingsPanel.speedSlider.getValue() + (-0.05f));
                siriAiSettingsPanel.speedSlider.setValue(fSnapSpeed);
                SiriSettings.setWaveSpeed(siriAiSettingsPanel.activity, fSnapSpeed);
                siriAiSettingsPanel.setSpeedText(fSnapSpeed);
                siriAiSettingsPanel.refreshTheme();
                return;
            case 5:
                float fSnapSpeed2 = SiriAiSettingsPanel.snapSpeed(siriAiSettingsPanel.speedSlider.getValue() + 0.05f);
                siriAiSettingsPanel.speedSlider.setValue(fSnapSpeed2);
                SiriSettings.setWaveSpeed(siriAiSettingsPanel.activity, fSnapSpeed2);
                siriAiSettingsPanel.setSpeedText(fSnapSpeed2);
                siriAiSettingsPanel.refreshTheme();
                return;
            case 6:
                float fSnapAmplitude = SiriAiSettingsPanel.snapAmplitude(siriAiSettingsPanel.amplitudeSlider.getValue() + (-0.01f));
                siriAiSettingsPanel.amplitudeSlider.setValue(fSnapAmplitude);
                SiriSettings.setWaveAmplitude(siriAiSettingsPanel.activity, fSnapAmplitude);
                siriAiSettingsPanel.setAmplitudeText(fSnapAmplitude);
                siriAiSettingsPanel.refreshTheme();
                return;
            case 7:
                float fSnapAmplitude2 = SiriAiSettingsPanel.snapAmplitude(siriAiSettingsPanel.amplitudeSlider.getValue() + 0.01f);
                siriAiSettingsPanel.amplitudeSlider.setValue(fSnapAmplitude2);
                SiriSettings.setWaveAmplitude(siriAiSettingsPanel.activity, fSnapAmplitude2);
                siriAiSettingsPanel.setAmplitudeText(fSnapAmplitude2);
                siriAiSettingsPanel.refreshTheme();
                return;
            case 8:
                float fSnapHighlight = SiriAiSettingsPanel.snapHighlight(siriAiSettingsPanel.highlightSlider.getValue() + (-0.05f));
                siriAiSettingsPanel.highlightSlider.setValue(fSnapHighlight);
                SiriSettings.setGlassHighlightStrength(siriAiSettingsPanel.activity, fSnapHighlight);
                siriAiSettingsPanel.setHighlightText(fSnapHighlight);
                siriAiSettingsPanel.refreshTheme();
                return;
            case 9:
                float fSnapHighlight2 = SiriAiSettingsPanel.snapHighlight(siriAiSettingsPanel.highlightSlider.getValue() + 0.05f);
                siriAiSettingsPanel.highlightSlider.setValue(fSnapHighlight2);
                SiriSettings.setGlassHighlightStrength(siriAiSettingsPanel.activity, fSnapHighlight2);
                siriAiSettingsPanel.setHighlightText(fSnapHighlight2);
                siriAiSettingsPanel.refreshTheme();
                return;
            default:
                float fSnapOrbYOffset2 = SiriAiSettingsPanel.snapOrbYOffset(siriAiSettingsPanel.orbYOffsetSlider.getValue() + (-1.0f));
                siriAiSettingsPanel.orbYOffsetSlider.setValue(fSnapOrbYOffset2);
                SiriSettings.setSiriYOffsetDp(siriAiSettingsPanel.activity, fSnapOrbYOffset2);
                siriAiSettingsPanel.setOrbYOffsetText(fSnapOrbYOffset2);
                siriAiSettingsPanel.refreshTheme();
                return;
        }
    }
}
