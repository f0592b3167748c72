/*
 * Applies the notch color, corner style and border stored in shared preferences to a standby
 * page's background card, and tints the standby clock, calendar and weather views to contrast with
 * it. The constructor checks the root view against the analog or digital layout, registers as a
 * preference listener and runs applyStyle once. Relevant preference changes post applyStyle to the
 * main looper, coalesced into one pending run. The constructor, applyStyle and close require the
 * main thread. close unregisters the listener, cancels the pending run and drops references, and
 * the closed flag turns later updates into no-ops.
 */
package app.notch;

import androidx.appcompat.content.res.AppCompatResources;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.notchscreenview.customClockViews.AnalogClock;
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;
import com.telrevia.cook.R;

import java.util.Objects;

public final class StandbyNotchAppearance implements ResourceHandle, SharedPreferences.OnSharedPreferenceChangeListener {
    public CustomRadiusCardView background;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written under the lock in close and read without it in applyStyle, hence volatile.
     */
    public volatile boolean closed;
    /**
     * One shared Runnable instance, so removeCallbacks can drop an already queued update before a
     * new one is posted.
     */
    public final Runnable pendingUpdate = this::applyStyle;
    public Context context;
    public ActionDispatcher bindings;
    public SharedPreferences preferences;

    public StandbyNotchAppearance(Context context, NotchSettings notchSettings, View view, ClockFaceType clockFaceType, ActionDispatcher actionDispatcher) {
        checkMainThread();
        this.context = Objects.requireNonNull(context, "actual owner context");
        this.preferences = (SharedPreferences) Objects.requireNonNull(notchSettings, "actual owner preferences").primary;
        this.bindings = actionDispatcher;
        Objects.requireNonNull(view, "actual standby root");
        Objects.requireNonNull(clockFaceType, "actual standby mode");
        // The root must be the analog or digital standby layout that matches the clock face; the
        // wrong page fails fast with IllegalArgumentException.
        if (view.getId() != (clockFaceType == ClockFaceType.ANALOG ? R.id.layoutAnalogStandBy : R.id.layoutDigitalStandBy)) {
            throw new IllegalArgumentException("Expected the actual standby page");
        }
        View viewFindViewById = view.findViewById(clockFaceType == ClockFaceType.ANALOG ? R.id.bgAnalogStandbyNotch : R.id.bgDigitalStandbyNotch);
        if (!(viewFindViewById instanceof CustomRadiusCardView)) {
            throw new IllegalStateException("Standby background missing");
        }
        this.background = (CustomRadiusCardView) viewFindViewById;
        // The listener is registered before the first applyStyle, so a failure there has to
        // unregister it again.
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        try {
            applyStyle();
        } catch (RuntimeException | Error th) {
            // close runs before the original error is rethrown, and a second failure from close is
            // attached as suppressed instead of hiding the first.
            try {
                close();
            } catch (RuntimeException | Error suppressed) {
                th.addSuppressed(suppressed);
            }
            throw th;
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Standby appearance requires the main thread");
        }
    }

    public final void applyStyle() {
        checkMainThread();
        if (this.closed) {
            return;
        }
        // Missing values fall back to defaults, while an unparsable stored color makes
        // Color.parseColor throw IllegalArgumentException.
        String string = this.preferences.getString("NotchColor", "#000000");
        if (string == null) {
            string = "#000000";
        }
        int iParseColor = Color.parseColor(string);
        String textColorValue = this.preferences.getString("NotchTextColor", "#FFFFFF");
        if (textColorValue == null) {
            textColorValue = "#FFFFFF";
        }
        Color.parseColor(textColorValue);
        int notchStyle = this.preferences.getInt("keyNotchStyle", 1);
        boolean borderEnabled = this.preferences.getBoolean("isBigNotchBorderEnabled", false);
        String borderColorValue = this.preferences.getString("notchExpandedBorderColorKey", "#FFFF00FF");
        if (borderColorValue == null) {
            borderColorValue = "#FFFF00FF";
        }
        CallOverlay callOverlay = (CallOverlay) this.bindings.owner;
        // Perceived brightness with weights 299, 587 and 114 picks black (-16777216) or white (-1)
        // content: #000000 gives 0 and so white, #FFFF00 gives 225 and so black, and exactly 128
        // still picks white.
        int contentColor = ((299 * Color.red(iParseColor)) + (587 * Color.green(iParseColor)) + (114 * Color.blue(iParseColor))) / 1000 > 128 ? -16777216 : -1;
        StandByBinder binder = ((ClockListenerSetter) this.bindings.payload).binder;
        binder.getClass();
        StandByBinder.checkMainThread();
        // Clock and calendar colors are set only while the binder is not bound; an analog clock
        // also receives the notch color as its second argument.
        if (!binder.bound) {
            AnalogClock analogClock = binder.analogClock;
            if (analogClock != null) {
                analogClock.applyColors(contentColor, iParseColor);
                binder.analogCalendar.setColor(contentColor);
            } else {
                binder.digitalClock.setClockColor(contentColor);
                binder.digitalCalendar.setColor(contentColor);
            }
            binder.dateNameText.setTextColor(contentColor);
            binder.dayNameText.setTextColor(contentColor);
            binder.monthNameText.setTextColor(contentColor);
        }
        StandbyWeatherController standbyWeatherController = callOverlay.timer;
        standbyWeatherController.getClass();
        StandbyWeatherController.ensureMainThread();
        if (standbyWeatherController.isActive()) {
            // Masking keeps only the content RGB; 2130706432 adds alpha 0x7F (about half) for
            // labels and 419430400 adds alpha 0x19 (about a tenth) for dividers.
            int contentRgb = 16777215 & contentColor;
            ColorStateList contentTint = ColorStateList.valueOf(contentColor);
            ColorStateList subtextTint = ColorStateList.valueOf(contentRgb | 2130706432);
            ColorStateList dividerTint = ColorStateList.valueOf(contentRgb | 419430400);
            for (TextView textView : standbyWeatherController.textViews) {
                textView.setTextColor(contentColor);
            }
            for (TextView labelView : standbyWeatherController.labelViews) {
                labelView.setTextColor(subtextTint.getDefaultColor());
            }
            for (ImageView imageView : standbyWeatherController.imageViews) {
                imageView.setImageTintList(contentTint);
            }
            for (View view : standbyWeatherController.lineViews) {
                view.setBackgroundTintList(dividerTint);
            }
            // Cards turn dark grey (51) under white content and light grey (204) under black
            // content.
            int cardGrey = contentColor == -1 ? 51 : 204;
            int iRgb = Color.rgb(cardGrey, cardGrey, cardGrey);
            standbyWeatherController.primaryViews.card.setCardBackgroundColor(iRgb);
            standbyWeatherController.secondaryViews.card.setCardBackgroundColor(iRgb);
        }
        // closed is checked again after the view updates above and before context is used.
        if (this.closed) {
            return;
        }
        float radius = CustomRadiusCardView.getRadius();
        // Style 1 rounds all four corners; any other style sets only the last four entries, which
        // are the bottom-right and bottom-left corners in GradientDrawable order.
        float[] radii = notchStyle == 1 ? new float[]{radius, radius, radius, radius, radius, radius, radius, radius} : new float[]{0.0f, 0.0f, 0.0f, 0.0f, radius, radius, radius, radius};
        Drawable drawableB = AppCompatResources.getDrawable(this.context, R.drawable.bg_black_notch_notification);
        Objects.requireNonNull(drawableB, "original standby background");
        // mutate gives this view its own drawable state, so the color and radius changes do not
        // reach other users of the same resource.
        Drawable drawableMutate = drawableB.mutate();
        if (drawableMutate instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawableMutate;
            gradientDrawable.setColor(iParseColor);
            gradientDrawable.setCornerRadii(radii);
            if (borderEnabled) {
                // The border is one density unit wide, truncated to whole pixels: density 2.75
                // gives 2 px.
                gradientDrawable.setStroke((int) this.context.getResources().getDisplayMetrics().density, Color.parseColor(borderColorValue));
            }
        } else if (drawableMutate instanceof LayerDrawable) {
            // For a layered drawable only the corner radii are set; the fill color and border are
            // not applied.
            LayerDrawable layerDrawable = (LayerDrawable) drawableMutate;
            for (int layer = 0; layer < layerDrawable.getNumberOfLayers(); layer++) {
                Drawable drawable = layerDrawable.getDrawable(layer);
                if (drawable instanceof GradientDrawable) {
                    ((GradientDrawable) drawable).setCornerRadii(radii);
                }
            }
        }
        this.background.setBackground(drawableMutate);
        // Clearing the tint lets the drawable's own fill color show.
        this.background.setBackgroundTintList(null);
    }

    @Override
    public final void close() {
        checkMainThread();
        // The lock makes close idempotent and orders it against the listener's post; removing the
        // pending update stops a queued applyStyle.
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            this.handler.removeCallbacks(this.pendingUpdate);
        }
        try {
            this.preferences.unregisterOnSharedPreferenceChangeListener(this);
        } finally {
            this.context = null;
            this.preferences = null;
            this.background = null;
            this.bindings = null;
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the five style keys or a null key get through; any other key, or another
        // SharedPreferences instance, is ignored.
        if (sharedPreferences != this.preferences || (key != null && !"NotchColor".equals(key) && !"NotchTextColor".equals(key) && !"keyNotchStyle".equals(key) && !"isBigNotchBorderEnabled".equals(key) && !"notchExpandedBorderColorKey".equals(key))) {
            return;
        }
        synchronized (this) {
            if (this.closed) {
                return;
            }
            // Removing before posting collapses a burst of changes into one queued applyStyle.
            this.handler.removeCallbacks(this.pendingUpdate);
            this.handler.post(this.pendingUpdate);
        }
    }
}
