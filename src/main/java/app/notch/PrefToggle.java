package app.notch;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;

/**
 * Binds one {@link FloatPreference} to the views named base + "Slider", "Value", "Minus" and
 * "Plus" on the page: the slider and the buttons store the stepped value, the label shows it.
 */
public final class PrefToggle {
    public final FeatureRoute route;
    public final FloatPreference pref;
    public final ToggleCallback formatter;
    /** Whether a stored change also refreshes the overlay. */
    public final boolean refreshOverlay;
    public final LiquidSliderView slider;
    public final TextView valueLabel;

    public PrefToggle(FeatureRoute route, String base, FloatPreference pref, ToggleCallback formatter,
            boolean refreshOverlay) {
        this.route = route;
        this.pref = pref;
        this.formatter = formatter;
        this.refreshOverlay = refreshOverlay;
        slider = route.findSiriSlider(base + "Slider");
        View label = route.findViewByName(base + "Value");
        valueLabel = (label instanceof TextView) ? (TextView) label : null;
        slider.setValueRange(new ValueRange(pref.minValue, pref.maxValue));
        ValueChangeListener listener = new ValueChangeListener(this, route);
        slider.setOnValueChangeListener(listener);
        slider.setOnValueCommitListener(listener);
        // The minus button gets mode 0, the plus button mode 1; each moves by one step.
        route.setClickHandler(base + "Minus", new OffsetRunnable(this, pref, 0));
        route.setClickHandler(base + "Plus", new OffsetRunnable(this, pref, 1));
        refresh();
    }

    private Context context() {
        return (Context) route.owner;
    }

    /** Stores the stepped value, shows it and returns it. */
    public final float applyValue(float value) {
        float stepped = pref.snapToStep(value);
        Context context = context();
        pref.save(context, stepped);
        showValue(stepped);
        if (refreshOverlay) {
            IslandOverlayController.onSettingsChanged(context);
        }
        return stepped;
    }

    /** Moves the stored value by delta and puts the thumb on the result. */
    public final void adjustBy(float delta) {
        float stepped = applyValue(pref.load(context()) + delta);
        slider.setValueSilently(stepped);
    }

    /** Puts the slider and label back on the stored value, dropping an unapplied change. */
    public final void revert() {
        refresh();
    }

    /** Re-syncs the thumb and label to the stored value without firing the slider listeners. */
    public final void refresh() {
        float value = pref.load(context());
        slider.setValueSilently(value);
        showValue(value);
    }

    public final void showValue(float value) {
        if (valueLabel != null) {
            valueLabel.setText(formatter.format(value));
        }
    }
}
