package app.notch;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;

import java.util.Locale;

/**
 * Binds one {@link LiquidSliderView} of the host page to its value label and its minus/plus buttons.
 * Mode 1 is the summon sound volume slider (1..10); any other mode is the expanded scale slider.
 */
public final class SiriSliderBinding {
    public final FeatureRoute host;
    public final LiquidSliderView slider;
    public final int mode;
    public final TextView valueLabel;

    /**
     * Mode is stored before the switch because refresh() reads it. The default label falls through
     * to case 0, so any mode other than 1 builds the scale slider.
     */
    public SiriSliderBinding(FeatureRoute host, int mode) {
        this.host = host;
        this.mode = mode;
        switch (this.mode) {
            default:
            case 0: // Expanded scale slider.
                slider = host.findSiriSlider("cookSiriAiExpandedScaleSlider");
                View label = host.findViewByName("cookSiriAiExpandedScaleValue");
                // A missing view or one that is not a TextView leaves valueLabel null, and the
                // show methods then skip the text.
                valueLabel = (label instanceof TextView) ? (TextView) label : null;
                // The range is set before refresh() places the thumb, so the stored scale lands on
                // the 0.75..1.2 track.
                slider.setValueRange(new ValueRange(0.75f, 1.2f));
                slider.setOnValueChangeListener(new BrightnessSliderListener(this, host));
                // Change and commit each get their own listener instance of the same type.
                slider.setOnValueCommitListener(new BrightnessSliderListener(this, host));
                // The step listener gets 0 for the minus button and 1 for the plus button.
                host.setClickHandler("cookSiriAiExpandedScaleMinus", new ScaleStepListener(this, 0));
                host.setClickHandler("cookSiriAiExpandedScalePlus", new ScaleStepListener(this, 1));
                refresh();
                break;
            case 1: // Summon sound volume slider.
                slider = host.findSiriSlider("cookSiriSoundVolumeSlider");
                View volLabel = host.findViewByName("cookSiriSoundVolumeValue");
                valueLabel = (volLabel instanceof TextView) ? (TextView) volLabel : null;
                slider.setValueRange(new ValueRange(1f, 10f));
                // The volume slider gets only a change listener and no commit listener.
                slider.setOnValueChangeListener(new ActionDispatcher(this, 16, host));
                host.setClickHandler("cookSiriSoundVolumeMinus", new SignalRunnable(this, 0));
                host.setClickHandler("cookSiriSoundVolumePlus", new SignalRunnable(this, 1));
                refresh();
                break;
        }
    }

    /**
     * Re-sync the thumb + value label to the current persisted value WITHOUT firing the change listener.
     */
    public final void refresh() {
        // Mode 0 shows the scale. Mode 1, and every other mode, takes the default branch and reads
        // the volume level.
        switch (mode) {
            default: {
                Activity a = (Activity) host.owner;
                int v = SummonSoundPlayer.getVolumeLevel(a);
                slider.setValueSilently((float) v);
                showVolume(v);
                break;
            }
            case 0: {
                Activity a = (Activity) host.owner;
                // With no owner activity the scale shows 1.0, and the store is not read.
                float s = (a == null) ? 1.0f : ExpandedScaleStore.read(a);
                slider.setValueSilently(s);
                showScale(s);
                break;
            }
        }
    }

    /** Shows the given scale in the value label. */
    public void showScale(float value) {
        // Locale.US keeps a dot as the decimal mark on every device. For example, 1.0 shows as
        // "1.00×" after normalizing.
        if (valueLabel != null) valueLabel.setText(String.format(Locale.US, "%.2f×", CookLauncherUtils.snapScale(value)));
    }

    /** Moves the scale by {@code delta}, saves it and refreshes the overlay. */
    public void nudgeBy(float delta) {
        // The normalized sum is what gets set, saved and shown, so all three agree.
        float v = CookLauncherUtils.snapScale(slider.getValue() + delta);
        slider.setValue(v);
        Activity a = (Activity) host.owner;
        // The scale is saved before the overlay refresh runs.
        CookLauncherUtils.saveSiriScale(a, v);
        showScale(v);
        IslandOverlayController.onSettingsChanged(a);
    }

    /** Steps the summon sound volume by {@code delta}, clamped to 1..10. */
    public void stepVolume(int delta) {
        Activity a = (Activity) host.owner;
        // When the summon sound is disabled, nothing is stepped, saved or played.
        if (!SummonSoundPlayer.isSoundEnabled(a)) return;
        // For example, level 10 + 1 stays 10, and level 1 - 1 stays 1.
        int v = Math.max(1, Math.min(10, SummonSoundPlayer.getVolumeLevel(a) + delta));
        slider.setValue((float) v);
        // With a null activity the slider and label still move, but nothing is written. Mode 0
        // opens the preferences as private.
        if (a != null) a.getApplicationContext().getSharedPreferences("cook_siri_ai", 0).edit()
                .putInt("summon_sound_volume_level", Math.max(1, Math.min(10, v))).apply();
        showVolume(v);
        // The current sound plays only after the new level has been saved.
        SummonSoundPlayer.onSummonRequested(a, SummonSoundPlayer.getAppVersion(a));
    }

    /** Shows the 1..10 volume level in the value label. */
    public void showVolume(int v) {
        // The label clamps again, so 12 shows "10/10" and 0 shows "1/10".
        if (valueLabel != null) valueLabel.setText(Math.max(1, Math.min(10, v)) + "/10");
    }
}
