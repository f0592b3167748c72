/*
 * Binds one slider and its two step buttons to a single notch geometry setting, keeping slider
 * range, slider value and button alpha in step with stored preferences. refreshRange computes min
 * and max from the host's bounds and the live count display and pushes them into the slider;
 * nudgeValue handles button steps. commitValue and applyValue turn a slider value into preference
 * writes, clamping it and, for the height and width kinds, checking it against an active
 * CountDisplayController first. currentValue reads the stored value back in slider units, the
 * reverse of the mapping applyValue writes, and close detaches the four listeners the constructor
 * installs.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.view.View;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.telrevia.cook.R;

/**
 * Owns one {@link LiquidSliderView} and its -/+ step buttons on the notch preview: range sync,
 * button alpha, and mapping between slider values and the stored geometry preferences.
 * Geometry kinds: 1 notch width, 2 notch height, 3 x coordinate, 4 y coordinate,
 * 5 notch width extra, 6 big view width extra.
 */
public final class GeometrySliderController implements AutoCloseable {

    /**
     * Both bounds start at 0 and hold whatever refreshRange last computed; applyValue and
     * nudgeValue clamp against them.
     */
    public int minValue;
    public int maxValue;
    public final NotchPreviewController host;
    /**
     * The class Javadoc lists kinds 1 to 6; some branches compare the kind directly, others switch
     * on ResourceUtils.toZeroBased(kind).
     */
    public final int geometryKind;
    public final LiquidSliderView slider;
    public final View decreaseButton;
    public final View increaseButton;

    public GeometrySliderController(NotchPreviewController host, View root, int geometryKind,
                                    int sliderId, int decrementButtonId,
                                    int incrementButtonId, int step) {
        this.host = host;
        this.geometryKind = geometryKind;
        this.slider = (LiquidSliderView) NotchPreviewController.findRequiredView(root, sliderId);
        this.decreaseButton = NotchPreviewController.findRequiredView(root, decrementButtonId);
        this.increaseButton = NotchPreviewController.findRequiredView(root, incrementButtonId);
        slider.setOnValueChangeListener(
                new ActionRef(this, 9));
        slider.setOnValueCommitListener(
                new SheetCallback(this, geometryKind));
        decreaseButton.setOnClickListener(
                new StepClickListener3(this, step, 0));
        increaseButton.setOnClickListener(
                new StepClickListener3(this, step, 1));
    }

    public void nudgeValue(int deltaPx) {
        NotchPreviewController host = this.host;
        if (host.canShowPreview()) {
            int kind = geometryKind;
            LiquidSliderView slider = this.slider;
            float value;
            // Kind 5 starts the step from the slider's own position, every other kind from the
            // stored preference value.
            if (kind == 5) {
                value = slider.getValue();
            } else {
                value = currentValue();
            }
            if (kind == 2) {
                int max = this.maxValue;
                // maxValue drops below seekBounds.third when refreshRange caps it at the count
                // display's layout index, so a step past that cap shows the move hint before the
                // value is clamped.
                if (deltaPx + value > max && max < host.seekBounds.third) {
                    CountDisplayController.showMoveHint(host.activity);
                }
            }
            // With value 98, step +4 and range 0..100 this gives min(100, 102) = 100, then max(0,
            // 100) = 100.
            float newVal = Math.max(minValue, Math.min(this.maxValue, value + deltaPx));
            // changed is taken before setValue; when the slider already holds newVal, as when a
            // step at the upper bound clamps back to 100, commitValue is called here directly.
            boolean changed = Float.compare(slider.getValue(), newVal) != 0;
            slider.setValue(newVal);
            if (!changed) commitValue(newVal);
            // The alpha is read from slider.getValue() rather than newVal because applyValue can
            // silently move the slider to the height or width it actually accepted.
            applyValue(newVal);
            updateButtonAlpha(slider.getValue());
            if (kind == 6) host.applyGeometryScale();
        }
    }

    public void commitValue(float value) {
        int kind = geometryKind;
        NotchPreviewController host = this.host;
        // Case 4 passes the raw value to applyPreviewWidth without calling applyValue, and case 3
        // also stores the value clamped to 0..100 as the slider tag.
        switch (ResourceUtils.toZeroBased(kind)) {
            case 0: {
                applyValue(value);
                host.applyPreviewWidth(host.getNotchWidth(), host.getStoredNotchWidth(), false);
                break;
            }
            case 1: {
                applyValue(value);
                break;
            }
            case 2: {
                applyValue(value);
                break;
            }
            case 3: {
                applyValue(value);
                this.slider.setTag(Integer.valueOf(NotchPreviewController.clamp((int) value, 0, 100)));
                this.slider.invalidate();
                break;
            }
            case 4: {
                host.applyPreviewWidth((int) value, host.getStoredNotchWidth(), false);
                break;
            }
            case 5: {
                applyValue(value);
                host.applyNotifPreviewWidth();
                // Skip while the user is dragging
                if (!slider.getFromUser()) host.applyGeometryScale();
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown geometry control: ".concat(ResourceUtils.getSizeName(kind)));
        }
    }

    @Override
    public void close() {
        slider.setOnValueChangeListener(null);
        slider.setOnValueCommitListener(null);
        decreaseButton.setOnClickListener(null);
        increaseButton.setOnClickListener(null);
    }

    public void updateButtonAlpha(float value) {
        // Each button drops to half opacity once the value reaches its bound, e.g. with range
        // 0..400 a value of 400 dims only the increase button; the click listeners stay attached.
        this.decreaseButton.setAlpha(value <= (float) this.minValue ? 0.5f : 1.0f);
        this.increaseButton.setAlpha(value >= (float) this.maxValue ? 0.5f : 1.0f);
    }

    /**
     * Re-syncs min/max/progress and button alpha to current settings.
     */
    public void refreshRange() {
        NotchPreviewController host = this.host;
        int size = geometryKind;
        int minValue;
        if (size == 1) {
            minValue = host.scaledGeometry.first;
        } else if (size == 2) {
            minValue = host.seekBounds.first;
        } else if (size == 4) {
            int style = host.settingsStore.getNotchStyle();
            // baseMin is minus the _2sdp size plus 8 pixels, negative for any non-negative
            // dimension, so notch style 2 may go that far below 0: a 5 px dimension gives minValue
            // -13, other styles keep 0.
            int baseMin = -(host.activity.getResources().getDimensionPixelSize(R.dimen._2sdp) + 8);
            if (style == 2) {
                minValue = Math.min(0, baseMin);
            } else {
                minValue = 0;
            }
        } else {
            minValue = 0;
        }
        this.minValue = minValue;
        int maxValue;
        // Kind 3 spans 0..400 because the x coordinate is kept in slider units and mapped to pixel
        // offsets in applyValue and currentValue.
        if (size == 1) {
            maxValue = host.scaledGeometry.third;
        } else if (size == 2) {
            maxValue = host.seekBounds.third;
        } else if (size == 3) {
            maxValue = 400;
        } else {
            maxValue = 100;
        }
        this.maxValue = maxValue;
        // The live count display can limit how far the notch height may go
        if (size == 2) {
            ScrollAnchor layout = CountDisplayController.layoutFor(minValue, maxValue);
            if (layout != null && layout.hasTarget) {
                // An index at or above minValue only lowers the cap, e.g. bounds 20..80 with index
                // 60 give 20..60; an index below minValue collapses both bounds to the stored
                // height, pinning the slider.
                if (layout.index >= this.minValue) this.maxValue = Math.min(this.maxValue, layout.index);
                else this.minValue = this.maxValue = currentValue();
            }
        }
        LiquidSliderView slider = this.slider;
        ValueRange current = slider.getValueRange();
        if (current.start != (float) this.minValue || current.end != (float) this.maxValue) {
            slider.setValueRange(new ValueRange((float) this.minValue, (float) this.maxValue));
        }
        // The slider is reset from the stored value, so refreshRange discards any slider position
        // that was never written.
        slider.setValueSilently(currentValue());
        slider.invalidate();
        updateButtonAlpha(currentValue());
        // The tag holds the stored value clamped to 0..100, the same form commitValue stores in
        // its case 3 branch.
        if (size == 4) {
            this.slider.setTag(Integer.valueOf(NotchPreviewController.clamp(currentValue(), 0, 100)));
        }
    }

    public void applyValue(float value) {
        // The float is truncated toward zero, so 37.9 becomes 37; kind 2 always recomputes clamped
        // below, and kind 1 does so only while a count display is active.
        int newValue = (int) value;
        int clamped = NotchPreviewController.clamp(newValue, minValue, maxValue);
        LiquidSliderView slider = this.slider;
        int size = geometryKind;
        NotchPreviewController host1 = host;
        if (size == 2) {
            IntTriple bounds = host1.seekBounds;
            int displayH = bounds.first;
            CountDisplayController.checkMainThread();
            CountDisplayController dc = CountDisplayController.findActiveController();
            int naturalMax = bounds.third;
            // With no active count display the height is clamped to the natural seekBounds range,
            // not to minValue and maxValue.
            if (dc == null) {
                clamped = Math.max(displayH, Math.min(naturalMax, newValue));
            } else {
                ScrollAnchor layout = CountDisplayController.layoutFor(displayH, naturalMax);
                // An unusable layout or a value above the index shows the hint and keeps the
                // display's current height; a value at the index still hints when the index is
                // below the natural maximum. With bounds 20..80 and index 60: 70 keeps the current
                // height, 60 hints and stores 60, 50 stores 50.
                if (!layout.hasTarget || layout.index < displayH) {
                    CountDisplayController.showMoveHint(dc.service);
                    clamped = dc.getNotchHeight();
                } else if (newValue > layout.index) {
                    CountDisplayController.showMoveHint(dc.service);
                    clamped = dc.getNotchHeight();
                } else {
                    if (newValue >= layout.index && layout.index < naturalMax) {
                        CountDisplayController.showMoveHint(dc.service);
                    }
                    clamped = Math.max(displayH, Math.min(layout.index, newValue));
                }
            }
            float relH = (float) clamped;
            slider.setValueSilently(relH);
            int baseMax = host1.activity.getResources().getDimensionPixelSize(R.dimen._5sdp);
            int countScale = host1.activity.getResources().getDimensionPixelSize(R.dimen._2sdp);
            int minH = host1.activity.getResources().getDimensionPixelSize(R.dimen._3sdp);
            IntTriple bounds2 = host1.seekBounds;
            int displayMin = bounds2.first;
            // proxyFraction is 0 at seekBounds.first and 1 at third; the image height shrinks from
            // baseMax by up to countScale pixels, is scaled by 1.45 on a wide folded device, then
            // clamped to minH..baseMax. Fraction 0.5, baseMax 20, countScale 8 give 16, or 23
            // clamped to 20 when folded.
            float proxyFraction = (relH - displayMin) / (bounds2.third - displayMin);
            NotchInfo scale = host1.notchGeometry;
            float scaleFactor = (scale.isWide && scale.isFolded) ? 1.45f : 1.0f;
            int scaledImgH = NotchPreviewController.clamp(
                    Math.round((baseMax - Math.round(proxyFraction * countScale)) * scaleFactor), minH, baseMax);
            ResourceUtils.putIntPreference((SharedPreferences) host1.settingsStore.secondary, "key_notif_img_height", scaledImgH);
        } else if (size == 1) {
            int layoutMin = minValue;
            int layoutMax = maxValue;
            CountDisplayController.checkMainThread();
            CountDisplayController dc = CountDisplayController.findActiveController();
            if (dc != null) {
                boolean layoutValid = dc.isLayoutValid();
                NotchInfo info = dc.scaleConfig;
                NotchSettings settings = dc.settings;
                // An invalid layout requests a relayout and keeps the width stored in settings for
                // now.
                if (!layoutValid) {
                    dc.rootLayout.requestLayout();
                    clamped = settings.getNotchWidth(info.width);
                } else {
                    // The explicit-width flag is set on the controller and written to preferences
                    // only if not yet set; planLayout then gets the width and the scaled current
                    // height, and a null plan or a start outside the range snapshot above falls
                    // back to the stored width with the move hint.
                    dc.explicitWidth = true;
                    if (!((SharedPreferences) settings.secondary).getBoolean("cook_count_display_width_explicit", false)) {
                        StringFormatter.putBooleanPreference((SharedPreferences) settings.secondary, "cook_count_display_width_explicit", true);
                    }
                    dc.saveWindowOffset();
                    LayoutSpec stored = dc.planLayout(clamped, dc.scaledCount(dc.getNotchHeight()));
                    AccessibilityService service = dc.service;
                    if (stored == null) {
                        CountDisplayController.showMoveHint(service);
                        clamped = settings.getNotchWidth(info.width);
                    } else {
                        clamped = stored.start;
                        if (clamped < layoutMin || clamped > layoutMax) {
                            CountDisplayController.showMoveHint(service);
                            clamped = settings.getNotchWidth(info.width);
                        }
                    }
                }
            }
            slider.setValueSilently(clamped);
        }
        switch (ResourceUtils.toZeroBased(size)) {
            case 0: {
                ResourceUtils.putIntPreference((SharedPreferences) host1.settingsStore.primary, "notchWidth", clamped);
                break;
            }
            case 1: {
                ResourceUtils.putIntPreference((SharedPreferences) host1.settingsStore.primary, "notchHeight", clamped);
                break;
            }
            case 2: {
                SharedPreferences.Editor edit = ((SharedPreferences) host1.settingsStore.primary).edit();
                int minX = host1.minOffsetX;
                // x is stored as minOffsetX plus clamped/400 of the offset span: offsets -100..300
                // and slider value 200 store 100, which currentValue maps back to 200.
                edit.putInt("x_coordinate", (int) Math.round(clamped / 400.0 * (host1.maxOffsetX - minX) + minX)).apply();
                break;
            }
            // Both vertical keys get the same value in one editor apply, so they are always
            // written together.
            case 3: {
                ((SharedPreferences) host1.settingsStore.primary).edit().putInt("cook_vertical_progress", clamped)
                        .putInt("y_coordinate", clamped).apply();
                break;
            }
            case 4: {
                ResourceUtils.putIntPreference((SharedPreferences) host1.settingsStore.secondary, "key_notch_width_extra", clamped);
                break;
            }
            case 5: {
                SharedPreferences.Editor edit = ((SharedPreferences) host1.settingsStore.secondary).edit();
                NotchInfo info = host1.notchGeometry;
                // A wide folded device uses its own key, so the folded and unfolded states keep
                // separate big view width extras.
                String key = info.isWide && info.isFolded
                        ? "key_fold_status_big_view_width_extra"
                        : "key_big_view_width_extra";
                edit.putInt(key, clamped).apply();
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown geometry control: ".concat(ResourceUtils.getSizeName(size)));
        }
    }

    public int currentValue() {
        int size = geometryKind;
        NotchPreviewController host = this.host;
        switch (ResourceUtils.toZeroBased(size)) {
            case 0:
                return host.getStoredNotchWidth();
            case 1:
                // With nothing stored the height defaults to 34 dp converted to pixels through the
                // display density.
                return ((SharedPreferences) host.settingsStore.primary)
                        .getInt("notchHeight", Math.round(host.activity.getResources().getDisplayMetrics().density * 34.0F));
            case 2: {
                int xCoordinate = host.settingsStore.getXCoordinate();
                int maxX = host.maxOffsetX;
                int minX = host.minOffsetX;
                // An empty or inverted offset span, or a non-finite ratio, makes x read as 0
                // instead of dividing by zero.
                if (maxX > minX) {
                    float value = (float) (xCoordinate - minX) / (maxX - minX) * 400.0f;
                    if (Float.isFinite(value)) return Math.round(value);
                }
                return 0;
            }
            case 3:
                return host.settingsStore.getYCoordinate();
            case 4:
                return host.getNotchWidth();
            case 5:
                return host.getBigViewWidthExtra();
            default:
                throw new IllegalArgumentException("Unknown geometry control: ".concat(ResourceUtils.getSizeName(size)));
        }
    }
}
