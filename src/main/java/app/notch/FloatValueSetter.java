/*
 * Turns slider callbacks from a SiriAiSettingsPanel into stored Siri wave and glass settings, with
 * mode choosing which setting. Every branch first asks the panel's screen whether it is ready to
 * advance. If it is not, the branch calls refreshAll and saves nothing. Otherwise it writes
 * through SiriSettings, updates the matching label and calls refreshTheme.
 */
package app.notch;

public final class FloatValueSetter implements CornerRadiusCallback, ClickListener {
    /**
     * onValueChanged reacts to 0, 2, 4 and 6, and onValueCommitted to 1, 3, 5 and 7 (amplitude,
     * speed, vertical offset, roundness). Any other value, such as 1 reaching onValueChanged,
     * lands on highlight strength.
     */
    public final int mode;
    public final SiriAiSettingsPanel owner;

    public FloatValueSetter(SiriAiSettingsPanel siriAiSettingsPanel, int mode) {
        this.mode = mode;
        this.owner = siriAiSettingsPanel;
    }

    @Override
    public void onValueChanged(float value) {
        switch (this.mode) {
            case 0: {
                SiriAiSettingsPanel siriAiSettingsPanel = this.owner;
                // When the screen is not ready, the value is dropped and the panel is refreshed
                // instead of the setting being written.
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                }
                // While dragging, the snapped value is stored but the label shows the raw value;
                // the commit path shows the snapped one.
                SiriSettings.setWaveAmplitude(siriAiSettingsPanel.activity, SiriAiSettingsPanel.snapAmplitude(value));
                siriAiSettingsPanel.setAmplitudeText(value);
                siriAiSettingsPanel.refreshTheme();
                return;
            }
            case 2: {
                SiriAiSettingsPanel siriAiSettingsPanel = this.owner;
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                }
                SiriSettings.setWaveSpeed(siriAiSettingsPanel.activity, SiriAiSettingsPanel.snapSpeed(value));
                siriAiSettingsPanel.setSpeedText(value);
                siriAiSettingsPanel.refreshTheme();
                return;
            }
            case 4: {
                SiriAiSettingsPanel siriAiSettingsPanel = this.owner;
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                }
                SiriSettings.setSiriYOffsetDp(siriAiSettingsPanel.activity, SiriAiSettingsPanel.snapOrbYOffset(value));
                siriAiSettingsPanel.setOrbYOffsetText(value);
                siriAiSettingsPanel.refreshTheme();
                return;
            }
            case 6: {
                SiriAiSettingsPanel siriAiSettingsPanel = this.owner;
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                }
                // Roundness snaps with SiriSettings.snapToStep instead of a panel snap method.
                SiriSettings.setGlassRoundness(siriAiSettingsPanel.activity, SiriSettings.snapToStep(value));
                siriAiSettingsPanel.setRoundnessText(value);
                siriAiSettingsPanel.refreshTheme();
                return;
            }
            // Besides mode 8, this also catches the odd modes, which therefore change highlight
            // strength in this method.
            default: {
                SiriAiSettingsPanel siriAiSettingsPanel = this.owner;
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                }
                SiriSettings.setGlassHighlightStrength(siriAiSettingsPanel.activity, SiriAiSettingsPanel.snapHighlight(value));
                siriAiSettingsPanel.setHighlightText(value);
                siriAiSettingsPanel.refreshTheme();
                return;
            }
        }
    }

    @Override
    public void onValueCommitted(float value) {
        switch (this.mode) {
            case 1: {
                SiriAiSettingsPanel siriAiSettingsPanel = this.owner;
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                }
                // value is replaced by its snapped form, so the stored setting and the label
                // agree.
                value = SiriAiSettingsPanel.snapAmplitude(value);
                SiriSettings.setWaveAmplitude(siriAiSettingsPanel.activity, value);
                siriAiSettingsPanel.setAmplitudeText(value);
                siriAiSettingsPanel.refreshTheme();
                return;
            }
            case 3: {
                SiriAiSettingsPanel siriAiSettingsPanel = this.owner;
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                }
                value = SiriAiSettingsPanel.snapSpeed(value);
                SiriSettings.setWaveSpeed(siriAiSettingsPanel.activity, value);
                siriAiSettingsPanel.setSpeedText(value);
                siriAiSettingsPanel.refreshTheme();
                return;
            }
            case 5: {
                SiriAiSettingsPanel siriAiSettingsPanel = this.owner;
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                }
                value = SiriAiSettingsPanel.snapOrbYOffset(value);
                SiriSettings.setSiriYOffsetDp(siriAiSettingsPanel.activity, value);
                siriAiSettingsPanel.setOrbYOffsetText(value);
                siriAiSettingsPanel.refreshTheme();
                return;
            }
            case 7: {
                SiriAiSettingsPanel siriAiSettingsPanel = this.owner;
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                } else {
                    // Mode 7 hands the raw value to setRoundness; this branch itself neither
                    // snaps, stores nor calls refreshTheme.
                    siriAiSettingsPanel.setRoundness(value);
                    return;
                }
            }
            // Catches mode 8 and every even mode, storing the snapped highlight strength.
            default: {
                SiriAiSettingsPanel siriAiSettingsPanel = this.owner;
                if (!siriAiSettingsPanel.screen.isReadyToAdvance()) {
                    siriAiSettingsPanel.refreshAll();
                    return;
                }
                value = SiriAiSettingsPanel.snapHighlight(value);
                SiriSettings.setGlassHighlightStrength(siriAiSettingsPanel.activity, value);
                siriAiSettingsPanel.setHighlightText(value);
                siriAiSettingsPanel.refreshTheme();
                return;
            }
        }
    }
}
