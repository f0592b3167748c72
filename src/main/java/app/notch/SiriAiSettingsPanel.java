/*
 * Builds and drives the Siri AI settings page: the constructor finds every view by its id name
 * through the FeatureRoute, loads each stored value from SiriSettings into its slider and label,
 * then wires the sliders, plus and minus buttons, palette and shape choices, toggle rows and reset
 * button. Each control writes through SiriSettings, and reloadValues then re-reads storage so
 * sliders, labels, ticks and toggles match what was saved. refreshTheme pushes changes to
 * IslandOverlayController, and both it and refreshAll do nothing while updatesPaused is set. Views
 * that are absent or of another type are held as null and skipped by the label and tick helpers.
 */
package app.notch;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;

import java.util.Locale;

/**
 * Binds the Siri AI settings panel: wave speed, amplitude, highlight, vertical offset and
 * roundness sliders, palette and shape choices, and the preference switch rows. All views
 * are looked up by their id names through the owning screen.
 */
public final class SiriAiSettingsPanel {

    /**
     * Wave speed bounds and step, shared by the slider range, snapSpeed and the plus and minus
     * buttons; the label shows the value with a × suffix, for example 1.25×.
     */
    private static final float SPEED_MIN = 0.8f;
    private static final float SPEED_MAX = 1.8f;
    private static final float SPEED_STEP = 0.05f;
    /**
     * Amplitude bounds and step; with a 0.01 step the range 0.32 to 0.52 gives 21 reachable
     * values.
     */
    private static final float AMP_MIN = 0.32f;
    private static final float AMP_MAX = 0.52f;
    private static final float AMP_STEP = 0.01f;
    /**
     * Highlight bounds and step; the label shows the value as a percentage, so 0.05 to 0.95 reads
     * as 5% to 95%.
     */
    private static final float HIGHLIGHT_MIN = 0.05f;
    private static final float HIGHLIGHT_MAX = 0.95f;
    private static final float HIGHLIGHT_STEP = 0.05f;
    /**
     * Vertical offset of the orb in dp, moving in whole-dp steps between -12 and +12.
     */
    private static final float ORB_Y_OFFSET_MIN = -12f;
    private static final float ORB_Y_OFFSET_MAX = 12f;
    private static final float ORB_Y_OFFSET_STEP = 1f;

    public final FeatureRoute screen;
    public final Activity activity;
    /**
     * Bound to the main looper; it is used only by the reset button to post its delayed follow-up
     * task.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final SiriSliderBinding themeBinder;

    public final LiquidSliderView speedSlider;
    public final LiquidSliderView amplitudeSlider;
    public final LiquidSliderView highlightSlider;
    public final LiquidSliderView orbYOffsetSlider;
    public final LiquidSliderView roundnessSlider;
    public final TextView speedValue;
    public final TextView amplitudeValue;
    public final TextView highlightValue;
    public final TextView orbYOffsetValue;
    public final TextView roundnessValue;
    public final TextView resetText;
    public final ImageView rainbowTick;
    public final ImageView coolTick;
    public final ImageView warmTick;
    public final ImageView auroraTick;
    public final ImageView magentaTick;
    public final ImageView iceTick;
    public final ImageView superellipseTick;
    public final ImageView middleTick;
    public final ImageView orbTick;
    /**
     * Order must match the palettes array in updateShapeTicks, since index i of both is paired to
     * build a drawable name.
     */
    public final ImageView[] palettePreviews;
    public final View orbOptions;

    public final TaggedHolder orbView;
    /**
     * Starts as an empty array so the loop in reloadValues has something to iterate before the
     * constructor builds the real rows.
     */
    public PrefToggle[] toggles = new PrefToggle[0];
    /**
     * While true, refreshTheme and refreshAll return at once without touching the overlay or the
     * views.
     */
    public boolean updatesPaused;
    // Set by the settings page when it closes.
    public boolean closed;

    public SiriAiSettingsPanel(FeatureRoute screen) {
        this.screen = screen;
        // The screen's owner must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) screen.owner;
        themeBinder = new SiriSliderBinding(screen, 0);
        speedSlider = screen.findSiriSlider("cookSiriAiSpeedSlider");
        amplitudeSlider = screen.findSiriSlider("cookSiriAiAmplitudeSlider");
        highlightSlider = screen.findSiriSlider("cookSiriAiHighlightSlider");
        orbYOffsetSlider = screen.findSiriSlider("cookSiriAiOrbYOffsetSlider");
        roundnessSlider = screen.findSiriSlider("cookSiriAiRoundnessSlider");
        roundnessValue = asTextView(screen.findViewByName("cookSiriAiRoundnessValue"));
        orbOptions = screen.findViewByName("cookSiriAiOrbOptions");
        speedValue = asTextView(screen.findViewByName("cookSiriAiSpeedValue"));
        amplitudeValue = asTextView(screen.findViewByName("cookSiriAiAmplitudeValue"));
        highlightValue = asTextView(screen.findViewByName("cookSiriAiHighlightValue"));
        orbYOffsetValue = asTextView(screen.findViewByName("cookSiriAiOrbYOffsetValue"));
        resetText = asTextView(screen.findViewByName("cookSiriAiResetText"));
        rainbowTick = asImageView(screen.findViewByName("cookSiriAiPaletteRainbowTick"));
        coolTick = asImageView(screen.findViewByName("cookSiriAiPaletteCoolTick"));
        warmTick = asImageView(screen.findViewByName("cookSiriAiPaletteWarmTick"));
        auroraTick = asImageView(screen.findViewByName("cookSiriAiPaletteAuroraTick"));
        magentaTick = asImageView(screen.findViewByName("cookSiriAiPaletteMagentaTick"));
        iceTick = asImageView(screen.findViewByName("cookSiriAiPaletteIceTick"));
        superellipseTick = asImageView(screen.findViewByName("cookSiriAiShapeSuperellipseTick"));
        middleTick = asImageView(screen.findViewByName("cookSiriAiShapeMiddleTick"));
        orbTick = asImageView(screen.findViewByName("cookSiriAiShapeOrbTick"));
        palettePreviews = new ImageView[] {
                asImageView(screen.findViewByName("cookSiriAiPaletteRainbowPreview")),
                asImageView(screen.findViewByName("cookSiriAiPaletteAuroraPreview")),
                asImageView(screen.findViewByName("cookSiriAiPaletteMagentaPreview")),
                asImageView(screen.findViewByName("cookSiriAiPaletteCoolPreview")),
                asImageView(screen.findViewByName("cookSiriAiPaletteWarmPreview")),
                asImageView(screen.findViewByName("cookSiriAiPaletteIcePreview"))
        };

        // Each slider block follows the same order: read the stored value, show it in the label,
        // set the slider range, place the thumb with setValueSilently, then attach the listeners.
        float speed = SiriSettings.getWaveSpeed(activity);
        setSpeedText(speed);
        speedSlider.setValueRange(new ValueRange(SPEED_MIN, SPEED_MAX));
        speedSlider.setValueSilently(speed);
        // During a drag, each step is snapped to 0.05, shown, saved and pushed to the overlay; for
        // example 1.23 snaps to 1.25.
        speedSlider.setOnValueChangeListener(value -> {
            float displayed = snapSpeed(value);
            setSpeedText(displayed);
            SiriSettings.setWaveSpeed(activity, displayed);
            refreshTheme();
        });
        // The commit listener repeats the save with the snapped value and also runs reloadValues
        // so every control is brought back in line with storage.
        speedSlider.setOnValueCommitListener(value -> {
            float finalValue = snapSpeed(value);
            setSpeedText(finalValue);
            SiriSettings.setWaveSpeed(activity, finalValue);
            reloadValues();
            refreshTheme();
        });

        float amplitude = SiriSettings.getWaveAmplitude(activity);
        setAmplitudeText(amplitude);
        amplitudeSlider.setValueRange(new ValueRange(AMP_MIN, AMP_MAX));
        amplitudeSlider.setValueSilently(amplitude);
        amplitudeSlider.setOnValueChangeListener(value -> {
            float displayed = snapAmplitude(value);
            setAmplitudeText(displayed);
            SiriSettings.setWaveAmplitude(activity, displayed);
            refreshTheme();
        });
        amplitudeSlider.setOnValueCommitListener(value -> {
            float finalValue = snapAmplitude(value);
            setAmplitudeText(finalValue);
            SiriSettings.setWaveAmplitude(activity, finalValue);
            reloadValues();
            refreshTheme();
        });

        float highlight = SiriSettings.getGlassHighlightStrength(activity);
        setHighlightText(highlight);
        highlightSlider.setValueRange(new ValueRange(HIGHLIGHT_MIN, HIGHLIGHT_MAX));
        highlightSlider.setValueSilently(highlight);
        // The highlight change listener only updates the label and refreshes the theme; the value
        // is written to SiriSettings only in the commit listener below.
        highlightSlider.setOnValueChangeListener(value -> {
            float displayed = snapHighlight(value);
            setHighlightText(displayed);
            refreshTheme();
        });
        highlightSlider.setOnValueCommitListener(value -> {
            float finalValue = snapHighlight(value);
            setHighlightText(finalValue);
            SiriSettings.setGlassHighlightStrength(activity, finalValue);
            reloadValues();
            refreshTheme();
        });

        float orbYOffset = SiriSettings.getSiriYOffsetDp(activity);
        setOrbYOffsetText(orbYOffset);
        orbYOffsetSlider.setValueRange(new ValueRange(ORB_Y_OFFSET_MIN, ORB_Y_OFFSET_MAX));
        orbYOffsetSlider.setValueSilently(orbYOffset);
        // While dragging, only the label follows the thumb; saving and the theme refresh wait for
        // the commit.
        orbYOffsetSlider.setOnValueChangeListener(value -> {
            setOrbYOffsetText(value);
        });
        orbYOffsetSlider.setOnValueCommitListener(value -> {
            float finalValue = snapOrbYOffset(value);
            setOrbYOffsetText(finalValue);
            SiriSettings.setSiriYOffsetDp(activity, finalValue);
            reloadValues();
            refreshTheme();
        });

        float roundness = SiriSettings.getGlassRoundness(activity);
        setRoundnessText(roundness);
        // Roundness uses a fixed 0 to 1 range; both listeners go through setRoundness, so the
        // value is snapped and saved on every move as well as on release.
        roundnessSlider.setValueRange(new ValueRange(0f, 1f));
        roundnessSlider.setValueSilently(roundness);
        roundnessSlider.setOnValueChangeListener(value -> {
            setRoundness(value);
        });
        roundnessSlider.setOnValueCommitListener(value -> {
            setRoundness(value);
        });

        // Each row is tied to its view id, a SiriSettings key and a ToggleCallback; reloadValues
        // calls refresh on each of them.
        toggles = new PrefToggle[] {
                new PrefToggle(screen, "cookSiriAiShadow", SiriSettings.GLASS_SHADOW_STRENGTH, new ToggleCallback(21), true),
                new PrefToggle(screen, "cookSiriAiLowerGradient", SiriSettings.GLASS_LOWER_GRADIENT, new ToggleCallback(22), true),
                new PrefToggle(screen, "cookSiriAiWaviness", SiriSettings.WAVE_WAVINESS, new ToggleCallback(23), true),
                new PrefToggle(screen, "cookSiriAiSpread", SiriSettings.WAVE_SPREAD, new ToggleCallback(24), true),
                new PrefToggle(screen, "cookSiriAiSensitivity", SiriSettings.VOICE_SENSITIVITY, new ToggleCallback(25), false),
                new PrefToggle(screen, "cookSiriAiBounce", SiriSettings.EXPAND_BOUNCE, new ToggleCallback(26), true)
        };

        // The stored roundness is snapped, moved down one step and kept at or above
        // GLASS_ROUNDNESS_MIN; setRoundness then snaps it once more.
        bindClick("cookSiriAiRoundnessMinus", v -> setRoundness(Math.max(SiriSettings.GLASS_ROUNDNESS_MIN, SiriSettings.snapToStep(SiriSettings.getGlassRoundness(activity)) - SiriSettings.GLASS_ROUNDNESS_STEP)));
        bindClick("cookSiriAiRoundnessPlus", v -> setRoundness(Math.min(SiriSettings.GLASS_ROUNDNESS_MAX, SiriSettings.snapToStep(SiriSettings.getGlassRoundness(activity)) + SiriSettings.GLASS_ROUNDNESS_STEP)));
        // Each plus or minus button snaps the stored value, adds or subtracts one step, saves it,
        // then sets the label and thumb directly before refreshAll re-reads storage; for example a
        // stored speed of 1.23 becomes 1.25 and then 1.20 on minus.
        bindClick("cookSiriAiSpeedMinus", v -> { float newSpeed = snapSpeed(SiriSettings.getWaveSpeed(activity)) - SPEED_STEP; SiriSettings.setWaveSpeed(activity, newSpeed); setSpeedText(newSpeed); speedSlider.setValueSilently(newSpeed); refreshAll(); });
        bindClick("cookSiriAiSpeedPlus", v -> { float newSpeed = snapSpeed(SiriSettings.getWaveSpeed(activity)) + SPEED_STEP; SiriSettings.setWaveSpeed(activity, newSpeed); setSpeedText(newSpeed); speedSlider.setValueSilently(newSpeed); refreshAll(); });
        bindClick("cookSiriAiAmplitudeMinus", v -> { float newAmplitude = snapAmplitude(SiriSettings.getWaveAmplitude(activity)) - AMP_STEP; SiriSettings.setWaveAmplitude(activity, newAmplitude); setAmplitudeText(newAmplitude); amplitudeSlider.setValueSilently(newAmplitude); refreshAll(); });
        bindClick("cookSiriAiAmplitudePlus", v -> { float newAmplitude = snapAmplitude(SiriSettings.getWaveAmplitude(activity)) + AMP_STEP; SiriSettings.setWaveAmplitude(activity, newAmplitude); setAmplitudeText(newAmplitude); amplitudeSlider.setValueSilently(newAmplitude); refreshAll(); });
        bindClick("cookSiriAiHighlightMinus", v -> { float value = snapHighlight(SiriSettings.getGlassHighlightStrength(activity)) - HIGHLIGHT_STEP; SiriSettings.setGlassHighlightStrength(activity, value); setHighlightText(value); highlightSlider.setValueSilently(value); refreshAll(); });
        bindClick("cookSiriAiHighlightPlus", v -> { float value = snapHighlight(SiriSettings.getGlassHighlightStrength(activity)) + HIGHLIGHT_STEP; SiriSettings.setGlassHighlightStrength(activity, value); setHighlightText(value); highlightSlider.setValueSilently(value); refreshAll(); });
        bindClick("cookSiriAiOrbYOffsetMinus", v -> { float value = snapOrbYOffset(SiriSettings.getSiriYOffsetDp(activity)) - ORB_Y_OFFSET_STEP; SiriSettings.setSiriYOffsetDp(activity, value); setOrbYOffsetText(value); orbYOffsetSlider.setValueSilently(value); refreshAll(); });
        bindClick("cookSiriAiOrbYOffsetPlus", v -> { float value = snapOrbYOffset(SiriSettings.getSiriYOffsetDp(activity)) + ORB_Y_OFFSET_STEP; SiriSettings.setSiriYOffsetDp(activity, value); setOrbYOffsetText(value); orbYOffsetSlider.setValueSilently(value); refreshAll(); });
        bindPalette("cookSiriAiPaletteRainbow", "rainbow");
        bindPalette("cookSiriAiPaletteCool", "cool");
        bindPalette("cookSiriAiPaletteWarm", "warm");
        bindPalette("cookSiriAiPaletteAurora", "aurora");
        bindPalette("cookSiriAiPaletteMagenta", "magenta");
        bindPalette("cookSiriAiPaletteIce", "ice");
        // These roundness values match the three targets updateShapeTicks tests for, so tapping a
        // shape lights exactly that shape's tick.
        bindClick("cookSiriAiShapeSuperellipse", new ShapeClickListener(this, 0f));
        bindClick("cookSiriAiShapeMiddle", new ShapeClickListener(this, 0.5f));
        bindClick("cookSiriAiShapeOrb", new ShapeClickListener(this, 1f));
        bindClick("cookSiriAiReset", v -> onResetClicked());

        // Ticks and the theme binder are brought in line with stored values once all listeners are
        // attached.
        updatePaletteTicks();
        updateShapeTicks();
        themeBinder.refresh();

        // Assigned last; refreshAll checks it for null to cover any call made before this line
        // runs.
        orbView = new TaggedHolder(screen);
    }

    /**
     * The caller's listener is wrapped in a DispatchTask7 that also receives this panel and the id
     * name, and the wrapper is registered with the screen under that name.
     */
    public final void bindClick(String name, View.OnClickListener listener) {
        DispatchTask7 clickListener = new DispatchTask7(this, listener, name, 24);
        screen.setClickHandler(name, clickListener);
    }

    public final void bindPalette(String name, String palette) {
        bindClick(name, new ActionClickListener8(this, 3, palette));
    }

    /**
     * Clamps to the range, rounds to the nearest step, then clamps again so float rounding cannot
     * push the result outside the range; for example 1.23 gives 24.6 steps, rounds to 25 and
     * returns 1.25, and 2.0 clamps to 1.8.
     */
    public static float snapSpeed(float value) {
        return Math.max(SPEED_MIN, Math.min(SPEED_MAX, Math.round(Math.max(SPEED_MIN, Math.min(SPEED_MAX, value)) / SPEED_STEP) * SPEED_STEP));
    }

    /**
     * Same clamp, round, clamp scheme as snapSpeed; for example 0.6 clamps to 0.52 and stays there
     * after rounding.
     */
    public static float snapAmplitude(float value) {
        return Math.max(AMP_MIN, Math.min(AMP_MAX, Math.round(Math.max(AMP_MIN, Math.min(AMP_MAX, value)) / AMP_STEP) * AMP_STEP));
    }

    /**
     * Same scheme with 0.05 steps; for example 0.03 first clamps to 0.05, which is one whole step.
     */
    public static float snapHighlight(float value) {
        return Math.max(HIGHLIGHT_MIN, Math.min(HIGHLIGHT_MAX, Math.round(Math.max(HIGHLIGHT_MIN, Math.min(HIGHLIGHT_MAX, value)) / HIGHLIGHT_STEP) * HIGHLIGHT_STEP));
    }

    /**
     * Steps are whole dp, so this is a clamped rounding; Math.round rounds halves up, so -3.5
     * gives -3 and 3.5 gives 4.
     */
    public static float snapOrbYOffset(float value) {
        return Math.max(ORB_Y_OFFSET_MIN, Math.min(ORB_Y_OFFSET_MAX, Math.round(Math.max(ORB_Y_OFFSET_MIN, Math.min(ORB_Y_OFFSET_MAX, value)) / ORB_Y_OFFSET_STEP) * ORB_Y_OFFSET_STEP));
    }

    /**
     * Snaps, saves, moves the thumb without firing listeners via setValueSilently, updates label
     * and shape ticks, then reloads everything and refreshes the overlay.
     */
    public final void setRoundness(float value) {
        float roundness = SiriSettings.snapToStep(value);
        SiriSettings.setGlassRoundness(activity, roundness);
        roundnessSlider.setValueSilently(roundness);
        setRoundnessText(roundness);
        updateShapeTicks();
        reloadValues();
        refreshTheme();
    }

    public final void setSpeedText(float value) {
        if (speedValue != null) {
            // The value is snapped again here, so callers may pass raw slider values and the label
            // still shows a step.
            speedValue.setText(String.format(Locale.US, "%.2f×", snapSpeed(value)));
        }
    }

    public final void setAmplitudeText(float value) {
        if (amplitudeValue != null) {
            amplitudeValue.setText(String.format(Locale.US, "%.2f", snapAmplitude(value)));
        }
    }

    public final void setHighlightText(float value) {
        if (highlightValue != null) {
            // The 0 to 1 strength is shown as a whole percentage; for example 0.35 shows as 35%.
            highlightValue.setText(String.format(Locale.US, "%.0f%%", snapHighlight(value) * 100f));
        }
    }

    public final void setOrbYOffsetText(float value) {
        if (orbYOffsetValue != null) {
            float snapped = snapOrbYOffset(value);
            // Positive offsets get an explicit plus sign, while negatives carry their own minus
            // from the format; 4 shows as +4dp, -4 as -4dp and 0 as 0dp.
            orbYOffsetValue.setText(String.format(Locale.US, snapped > 0 ? "+%.0fdp" : "%.0fdp", snapped));
        }
    }

    public final void setRoundnessText(float value) {
        if (roundnessValue != null) {
            // Roundness is shown out of 100; a snapped value of 0.5 shows as 50.
            roundnessValue.setText(String.format(Locale.US, "%.0f", SiriSettings.snapToStep(value) * 100f));
        }
    }

    public final void refreshTheme() {
        if (!updatesPaused) {
            IslandOverlayController.onSettingsChanged(activity);
        }
    }

    /**
     * Re-syncs controls from storage and updates the orb holder, but unlike refreshTheme it does
     * not call IslandOverlayController.
     */
    public final void refreshAll() {
        if (updatesPaused) {
            return;
        }
        reloadValues();
        updateShapeTicks();
        if (orbView != null) {
            orbView.refreshSettingsUi();
        }
    }

    /**
     * All four values are read before any view is touched, so each slider and label shows the same
     * stored value; palette ticks, the theme binder and every toggle row follow.
     */
    public final void reloadValues() {
        float speed = SiriSettings.getWaveSpeed(activity);
        float amplitude = SiriSettings.getWaveAmplitude(activity);
        float highlight = SiriSettings.getGlassHighlightStrength(activity);
        float orbYOffset = SiriSettings.getSiriYOffsetDp(activity);
        speedSlider.setValueSilently(speed);
        amplitudeSlider.setValueSilently(amplitude);
        highlightSlider.setValueSilently(highlight);
        orbYOffsetSlider.setValueSilently(orbYOffset);
        setSpeedText(speed);
        setAmplitudeText(amplitude);
        setHighlightText(highlight);
        setOrbYOffsetText(orbYOffset);
        updatePaletteTicks();
        themeBinder.refresh();
        for (PrefToggle toggle : toggles) {
            toggle.refresh();
        }
    }

    public final void updatePaletteTicks() {
        // Reads the edge_palette preference with rainbow as the default and normalizes it; each
        // tick is set on or off, so at most one of the six is shown as selected.
        String selected = SiriSettings.normalizePalette(SiriSettings.getSiriPreferences(activity).getString("edge_palette", "rainbow"));
        setTickVisible(rainbowTick, "rainbow".equals(selected));
        setTickVisible(coolTick, "cool".equals(selected));
        setTickVisible(warmTick, "warm".equals(selected));
        setTickVisible(auroraTick, "aurora".equals(selected));
        setTickVisible(magentaTick, "magenta".equals(selected));
        setTickVisible(iceTick, "ice".equals(selected));
    }

    public final void updateShapeTicks() {
        float roundness = SiriSettings.getGlassRoundness(activity);
        // Preview drawables are grouped by shape: cook_siri_palette_<shape>_<palette>
        String group;
        // Roundness below 0.25 picks the superellipse previews, below 0.75 the middle ones, and
        // the rest the orb ones; for example 0.3 gives middle_.
        if (roundness < 0.25f) {
            group = "superellipse_";
        } else if (roundness < 0.75f) {
            group = "middle_";
        } else {
            group = "orb_";
        }
        // A tick lights only when roundness is within 0.001 of its shape's value, so an in-between
        // value such as 0.3 leaves all three shape ticks off.
        setTickVisible(superellipseTick, Math.abs(roundness - 0f) < 0.001f);
        setTickVisible(middleTick, Math.abs(roundness - 0.5f) < 0.001f);
        setTickVisible(orbTick, Math.abs(roundness - 1f) < 0.001f);
        if (roundnessSlider != null) {
            roundnessSlider.setValueSilently(roundness);
        }
        setRoundnessText(roundness);
        if (orbOptions != null) {
            orbOptions.setVisibility(View.VISIBLE);
        }
        if (palettePreviews != null) {
            String[] palettes = {
                    "rainbow",
                    "aurora",
                    "magenta",
                    "cool",
                    "warm",
                    "ice"
            };
            for (int i = 0; i < palettePreviews.length; i++) {
                ImageView view = palettePreviews[i];
                if (view != null) {
                    // Builds names such as cook_siri_palette_middle_rainbow; getIdentifier returns
                    // 0 when no such drawable exists, and the preview then keeps its current
                    // image.
                    int resId = activity.getResources().getIdentifier("cook_siri_palette_" + group + palettes[i], "drawable", activity.getPackageName());
                    if (resId != 0) {
                        view.setImageResource(resId);
                    }
                }
            }
        }
    }

    public final void onResetClicked() {
        if (resetText == null) {
            return;
        }
        // The label is changed and the reset button disabled before the delayed task is posted, so
        // the button cannot be tapped again while the delay runs.
        resetText.setText("已重置");
        View resetButton = screen.findViewByName("cookSiriAiReset");
        if (resetButton != null) {
            resetButton.setEnabled(false);
        }
        // Clearing all pending work on this handler means a second tap restarts the 1.5 second
        // delay instead of queuing another task.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new MultiTaskRunnable(this, 10), 1500L);
    }

    public final void setTickVisible(ImageView tick, boolean visible) {
        if (tick != null) {
            // Picks the tick_blue or untick_blue drawable by name; if neither resolves, the image
            // is left unchanged.
            int resId = activity.getResources().getIdentifier(visible ? "tick_blue" : "untick_blue", "drawable", activity.getPackageName());
            if (resId != 0) {
                tick.setImageResource(resId);
            }
        }
    }

    public static TextView asTextView(View v) {
        // Gives null for a missing view or one of another type, which is why every label setter
        // checks for null before writing.
        return v instanceof TextView ? (TextView) v : null;
    }

    public static ImageView asImageView(View v) {
        return v instanceof ImageView ? (ImageView) v : null;
    }
}
