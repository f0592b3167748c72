/*
 * Binds a 0 to 100 slider and minus/plus buttons to a stored text size preference, mapping the
 * value through sizeMapper to a pixel size applied to the given text views. step reads the stored
 * value, clamps the new one, updates slider, text, button alpha and the preference, then asks the
 * host to animate its height. close detaches every listener set in the constructor.
 */
package app.notch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;

import java.util.function.IntUnaryOperator;

public final class TextSizeSlider implements AutoCloseable {
    public final ChannelHolder host;
    public final LiquidSliderView slider;
    public final View minusButton;
    public final View plusButton;
    public final String prefKey;
    public final IntUnaryOperator sizeMapper;
    public final TextView[] textViews;

    /**
     * Throws IllegalStateException if any of the three controls is missing; the controls are
     * enabled only when the host activity can be shown.
     */
    public TextSizeSlider(ChannelHolder aBook, View container, int sliderId, int minusId, int plusId, String prefKey, IntUnaryOperator sizeMapper, TextView... textViews) {
        this.host = aBook;
        this.slider = container.findViewById(sliderId);
        this.minusButton = container.findViewById(minusId);
        this.plusButton = container.findViewById(plusId);
        if (this.slider != null && this.minusButton != null && this.plusButton != null) {
            this.prefKey = prefKey;
            this.sizeMapper = sizeMapper;
            this.textViews = textViews;
            this.slider.setValueRange(new ValueRange(0.0f, 100.0f));
            this.slider.setOnValueChangeListener(new ProgressListener3(this));
            this.slider.setOnValueCommitListener(new ProgressListener3(this));
            this.minusButton.setOnClickListener(new StepClickListener(this, 0));
            this.plusButton.setOnClickListener(new StepClickListener(this, 1));
            boolean b = CallLabels.canShowActivity(aBook.activity);
            this.slider.setEnabled(b);
            this.minusButton.setEnabled(b);
            this.plusButton.setEnabled(b);
        } else {
            throw new IllegalStateException("Missing original notification text controls");
        }
    }

    public final void applyTextSize(float b) {
        // The value is truncated and then clamped; e.g. 57.8 gives 57 and -3 gives 0, and the
        // mapped result is applied in pixels.
        int max = Math.max(0, Math.min(100, (int) b));
        int size = this.sizeMapper.applyAsInt(max);
        TextView[] views = this.textViews;

        for (TextView view : views) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

    }

    public final void updateAlpha(float value) {
        // Each button is dimmed to half alpha at its end of the range: minus at 0, plus at 100.
        float b = value <= 0.0F ? 0.5F : 1.0F;
        this.minusButton.setAlpha(b);
        b = value >= 100.0F ? 0.5F : 1.0F;
        this.plusButton.setAlpha(b);
    }

    @Override
    public final void close() {
        this.slider.setOnValueChangeListener(null);
        this.slider.setOnValueCommitListener(null);
        this.minusButton.setOnClickListener(null);
        this.plusButton.setOnClickListener(null);
    }

    public final int currentValue() {
        // Defaults to 100 when nothing is stored; stored values outside 0 to 100 are clamped.
        return Math.max(0, Math.min(100, ((SharedPreferences) this.host.store).getInt(this.prefKey, 100)));
    }

    public final void step(int delta) {
        ChannelHolder host = this.host;
        Activity activity = host.activity;
        if (activity != null) {
            if (CallLabels.canShowActivity(activity)) {
                // E.g. stored 98 with delta +5 gives 100, so plus is dimmed; the preference is
                // written with apply, which saves asynchronously.
                float v = Math.max(0, Math.min(100, this.currentValue() + delta));
                this.slider.setValue(v);
                this.applyTextSize(v);
                this.updateAlpha(v);
                ((SharedPreferences) host.store).edit().putInt(this.prefKey, Math.max(0, Math.min(100, (int) v))).apply();
                host.animateHeight();
            }
        }
    }
}
