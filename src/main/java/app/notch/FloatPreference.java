/*
 * Describes one float setting kept in the Siri preferences. Values read back are clamped into
 * range, and values saved are first snapped to the step grid.
 */
package app.notch;

import android.content.Context;

public final class FloatPreference {
    public final String key;
    public final float minValue;
    public final float maxValue;
    public final float defaultValue;
    public final float step;

    public FloatPreference(String key, float minValue, float maxValue, float defaultValue, float step) {
        this.key = key;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.step = step;
    }

    /**
     * NaN and infinities fall back to the default instead of being clamped; finite values are
     * pinned into the range minValue to maxValue.
     */
    public final float clamp(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return defaultValue;
        }
        return Math.max(minValue, Math.min(maxValue, value));
    }

    public final float load(Context context) {
        return clamp(SiriSettings.getSiriPreferences(context).getFloat(key, defaultValue));
    }

    public final void save(Context context, float value) {
        SiriSettings.getSiriPreferences(context).edit().putFloat(key, snapToStep(value)).apply();
    }

    /**
     * Rounds to the nearest whole number of steps above minValue, then clamps again because
     * rounding up can pass maxValue. For example, with min 0, max 1, step 0.6 and input 1: 1/0.6 ≈
     * 1.67 rounds to 2, giving 1.2, which the second clamp cuts to 1.
     */
    public final float snapToStep(float value) {
        float clamped = clamp(value);
        return clamp(minValue + (Math.round((clamped - minValue) / step) * step));
    }
}
