package siripanel;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.notch.IslandOverlayController;
import app.notch.SiriAiSettingsPanel;
import app.notch.SiriSettings;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;

import cook.siri.CookSiriAiActivity;

import java.util.Locale;

/**
 * Orb settings of the Siri AI screen: the speed, amplitude and Y-offset sliders with their labels,
 * palette and shape ticks. The activity fills the view fields after construction.
 */
public final class OrbSettingsPanel {
    public final CookSiriAiActivity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public View speedSlider;
    public View amplitudeSlider;
    public View orbYOffsetSlider;
    public View orbOptions;
    public TextView speedValue;
    public TextView amplitudeValue;
    public TextView orbYOffsetValue;
    public TextView resetText;
    public ImageView paletteRainbowTick;
    public ImageView paletteCoolTick;
    public ImageView paletteWarmTick;
    public ImageView paletteAuroraTick;
    public ImageView paletteMagentaTick;
    public ImageView paletteIceTick;
    public ImageView shapeSuperellipseTick;
    public ImageView shapeOrbTick;
    public ImageView[] palettePreviews;

    /** Slider listener proxies; kept so the activity can drop them in onDestroy. */
    public Object speedListener;
    public Object speedCommitListener;
    public Object amplitudeListener;
    public Object amplitudeCommitListener;
    public Object yOffsetListener;
    public Object yOffsetCommitListener;

    public OrbSettingsPanel(CookSiriAiActivity activity) {
        this.activity = activity;
    }

    /** Returns null when the id name is not among the app's resources. */
    public View findView(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    public static ImageView asImageView(View v) {
        return v instanceof ImageView ? (ImageView) v : null;
    }

    public void bindClick(String name, View.OnClickListener listener) {
        View view = findView(name);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void bindPalette(String name, String palette) {
        bindClick(name, new OrbOptionClickListener(this, palette, 0));
    }

    public void updateSpeedText(float value) {
        if (speedValue != null) {
            speedValue.setText(String.format(Locale.US, "%.2f×", SiriAiSettingsPanel.snapSpeed(value)));
        }
    }

    public void updateAmplitudeText(float value) {
        if (amplitudeValue != null) {
            amplitudeValue.setText(String.format(Locale.US, "%.2f", SiriAiSettingsPanel.snapAmplitude(value)));
        }
    }

    public void updateOrbYOffsetText(float value) {
        if (orbYOffsetValue != null) {
            float snapped = SiriAiSettingsPanel.snapOrbYOffset(value);
            orbYOffsetValue.setText(String.format(Locale.US, snapped > 0 ? "+%.0fdp" : "%.0fdp", snapped));
        }
    }

    // The setters move the thumb without calling the slider's listeners.
    public void setSpeedSliderValue(float value) {
        setSilently(speedSlider, value);
    }

    public void setAmplitudeSliderValue(float value) {
        setSilently(amplitudeSlider, value);
    }

    public void setOrbYOffsetSliderValue(float value) {
        setSilently(orbYOffsetSlider, value);
    }

    private static void setSilently(View slider, float value) {
        if (slider instanceof LiquidSliderView) {
            ((LiquidSliderView) slider).setValueSilently(value);
        }
    }

    /** Re-reads the three stored values into the sliders and labels. */
    public void reloadValues() {
        float speed = SiriSettings.getWaveSpeed(activity);
        float amplitude = SiriSettings.getWaveAmplitude(activity);
        float orbYOffset = SiriSettings.getSiriYOffsetDp(activity);
        setSpeedSliderValue(speed);
        setAmplitudeSliderValue(amplitude);
        setOrbYOffsetSliderValue(orbYOffset);
        updateSpeedText(speed);
        updateAmplitudeText(amplitude);
        updateOrbYOffsetText(orbYOffset);
    }

    /** Lets a running overlay pick up the stored values. */
    public void refreshOverlay() {
        IslandOverlayController.onSettingsChanged(activity);
    }

    public void updatePaletteTicks() {
        String selected = SiriSettings.normalizePalette(
                SiriSettings.getSiriPreferences(activity).getString("edge_palette", "rainbow"));
        setTick(paletteRainbowTick, "rainbow".equals(selected));
        setTick(paletteCoolTick, "cool".equals(selected));
        setTick(paletteWarmTick, "warm".equals(selected));
        setTick(paletteAuroraTick, "aurora".equals(selected));
        setTick(paletteMagentaTick, "magenta".equals(selected));
        setTick(paletteIceTick, "ice".equals(selected));
    }

    public void updateShapeTicks() {
        float roundness = SiriSettings.getGlassRoundness(activity);
        boolean orb = roundness >= 0.5f;
        setTick(shapeSuperellipseTick, !orb);
        setTick(shapeOrbTick, orb);
        if (orbOptions != null) {
            orbOptions.setVisibility(View.VISIBLE);
        }
        if (palettePreviews == null) {
            return;
        }
        // Same order as palettePreviews in the activity.
        String[] palettes = {"rainbow", "aurora", "magenta", "cool", "warm", "ice"};
        String group = orb ? "orb_" : "superellipse_";
        for (int i = 0; i < palettePreviews.length && i < palettes.length; i++) {
            ImageView view = palettePreviews[i];
            if (view == null) {
                continue;
            }
            int resId = activity.getResources().getIdentifier(
                    "cook_siri_palette_" + group + palettes[i], "drawable", activity.getPackageName());
            if (resId != 0) {
                view.setImageResource(resId);
            }
        }
    }

    public void setTick(ImageView tick, boolean checked) {
        if (tick == null) {
            return;
        }
        int resId = activity.getResources().getIdentifier(
                checked ? "tick_blue" : "untick_blue", "drawable", activity.getPackageName());
        if (resId != 0) {
            tick.setImageResource(resId);
        }
    }
}
