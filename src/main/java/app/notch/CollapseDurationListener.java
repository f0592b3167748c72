/*
 * Saves a SeekBar's value into the charging reminder's preferences and refreshes the controller's
 * controls. useAltKey picks the preference key. A closed controller ignores every callback. When
 * the feature is off, the listener calls refreshState instead of saving.
 */
package app.notch;

import android.widget.SeekBar;

public final class CollapseDurationListener implements SeekBar.OnSeekBarChangeListener {
    public final ChargingReminderView controller;
    public final boolean useAltKey;

    public CollapseDurationListener(ChargingReminderView controller, boolean useAltKey) {
        this.controller = controller;
        this.useAltKey = useAltKey;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This check comes first so that callbacks arriving after close, including programmatic
        // progress changes, do nothing.
        if (controller.closed) return;
        // Only user drags are saved here. Programmatic setProgress calls skip the write but still
        // reach updateControls below.
        if (fromUser) {
            if (!controller.isFeatureEnabled()) {
                controller.refreshState();
                return;
            }
            controller.prefs.edit().putInt(
                    useAltKey ? controller.widthPrefKey() : "key_charging_collapse_duration",
                    progress).apply();
        }
        controller.updateControls(useAltKey);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (controller.closed) return;
        if (!controller.isFeatureEnabled()) {
            controller.refreshState();
            return;
        }
        // The same key is written again with the final progress when the drag ends. This covers
        // any value the per-change writes missed.
        controller.prefs.edit().putInt(
                useAltKey ? controller.widthPrefKey() : "key_charging_collapse_duration",
                seekBar.getProgress()).apply();
    }
}
