package app.notch;

import java.util.Locale;

/**
 * Formats the value label of one {@link PrefToggle}. Kinds 16-20 are the edge sliders, 21-26 the
 * glass and wave sliders of the Siri AI settings page.
 */
public final class ToggleCallback {
    public final int kind;

    public ToggleCallback(int kind) {
        this.kind = kind;
    }

    public final String format(float value) {
        switch (kind) {
            case 16: // Edge corner radius, 0..80 dp.
                return String.format(Locale.US, "%.0fdp", value);
            case 17: // Edge origin position, 0..1.
            case 21: // Glass shadow strength.
            case 22: // Glass lower gradient.
                return TaggedHolder.formatPercent(value);
            case 18: // Edge width scale.
            case 20: // Edge voice gain.
            case 25: // Voice sensitivity.
                return String.format(Locale.US, "%.2f×", value);
            case 19: // Edge flow speed, steps of 0.5.
                return String.format(Locale.US, "%.1f", value);
            case 26: // Expand bounce, steps of 0.005.
                return String.format(Locale.US, "%.3f", value);
            default: // 23 waviness, 24 spread.
                return String.format(Locale.US, "%.2f", value);
        }
    }
}
