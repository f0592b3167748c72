/*
 * Drives a settings screen for the call notch: a width slider with min and max buttons that resize
 * two bar views, a yes/no tick pair for the small ongoing-call option, and three theme ticks.
 * refreshUi reads the stored values and paints all of these. The setters write through
 * settings.state as SharedPreferences and then repaint, and isReady gates the user actions. close
 * detaches the listeners and drops every view and context reference, after which isReady is false
 * and refreshUi returns at once.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.telrevia.cook.R;

public final class CallNotchController implements AutoCloseable {
    /**
     * Pixel widths at 0 and 100 percent of the slider. They are set in refreshUi and read by
     * applyWidth, so they stay zero until a refresh finds notch info.
     */
    public int smallWidth;
    public int largeWidth;
    /**
     * Set true by refreshUi and false by close; isReady requires it.
     */
    public boolean running;

    public LiquidSliderView widthSlider;
    public View[] optionViews;
    public View minButton;
    public View maxButton;
    public View leftBar;
    public View rightBar;
    public ImageView ongoingTickYes;
    public ImageView ongoingTickNo;
    public ImageView[] themeOptionIcons;
    public CookSettingsController settings;
    public Activity activity;

    /**
     * Writes the preference only when the controller is ready and settings reports the call
     * activity ready. It then repaints, so both ticks reflect the new value.
     */
    public final void setSmallOngoingEnabled(boolean value) {
        if (!this.isReady()) return;
        CookSettingsController settings = this.settings;
        settings.checkStoreOpen();
        if (settings.isCallActivityReady()) {
            ((SharedPreferences) settings.state).edit().putBoolean("key_show_cutcall_small_ongoing", value).apply();
            this.refreshUi();
        }
    }

    @Override
    public void close() {
        // Clearing running first makes isReady false, so later calls to nudgeWidth or
        // setSmallOngoingEnabled do nothing.
        this.running = false;
        if (this.widthSlider != null) {
            this.widthSlider.setOnValueChangeListener(null);
            this.widthSlider.setOnValueCommitListener(null);
            this.widthSlider.setOnDragStartListener(null);
        }
        if (this.optionViews != null) {
            for (View option : this.optionViews) {
                option.setOnClickListener(null);
            }
        }
        if (this.minButton != null) {
            this.minButton.setOnClickListener(null);
        }
        if (this.maxButton != null) {
            this.maxButton.setOnClickListener(null);
        }
        // After this the controller no longer holds the Activity or its views, and a later
        // refreshUi stops at the null settings check.
        this.widthSlider = null;
        this.optionViews = null;
        this.minButton = null;
        this.maxButton = null;
        this.leftBar = null;
        this.rightBar = null;
        this.ongoingTickYes = null;
        this.ongoingTickNo = null;
        this.themeOptionIcons = null;
        this.settings = null;
        this.activity = null;
    }

    /**
     * Marks the controller running even when it later returns early because no notch info exists.
     * The activity, slider, buttons, bars and icon views must already be set, because they are
     * dereferenced without checks.
     */
    public final void refreshUi() {
        if (this.settings == null) return;
        this.running = true;
        Context host = this.activity;
        if (host == null) {
            throw new IllegalArgumentException("context is required");
        }
        // Before the user unlocks the device only device-protected storage is readable.
        UserManager userManager = host.getSystemService(UserManager.class);
        Context storageContext;
        if (userManager != null && userManager.isUserUnlocked()) {
            storageContext = host;
        } else {
            storageContext = host.createDeviceProtectedStorageContext();
        }
        SharedPreferences prefs = storageContext.getSharedPreferences(
                "mySmartPreference",
                Context.MODE_MULTI_PROCESS);
        storageContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
        storageContext.getSharedPreferences("cook_privacy_indicator_preferences", Context.MODE_PRIVATE);


        // Either the stored folding flag or sensor support reported by NotchSettings makes the
        // third argument to NotchInfo.fromDisplay true.
        boolean isFolding = prefs.getBoolean("ConfigFoldingStatus", false);
        NotchInfo notch = NotchInfo.fromDisplay(this.activity, this.activity.getWindowManager(),
                isFolding || NotchSettings.supportsNotchSensor(host));
        // Without notch info, the three width controls are disabled and nothing else is refreshed,
        // so smallWidth and largeWidth keep their previous values.
        if (notch == null) {
            this.widthSlider.setEnabled(false);
            this.minButton.setEnabled(false);
            this.maxButton.setEnabled(false);
            return;
        }

        float base = NotchSettings.defaultNotchWidth(notch.height);
        // Example: base 100 gives smallWidth 125, largeWidth 185, and 180 as the pixel value
        // passed to computePercentage for the default slider value.
        this.smallWidth = (int) (base * 1.25f);
        this.largeWidth = (int) (base * 1.85f);
        int defaultWidthPercent = CompatHelper.computePercentage((int) (base * 1.8f), this.smallWidth, this.largeWidth);

        // The width controls follow call activity readiness, but the stored values below are still
        // read and shown either way.
        boolean active = this.settings.isCallActivityReady();
        this.widthSlider.setEnabled(active);
        this.minButton.setEnabled(active);
        this.maxButton.setEnabled(active);

        this.settings.checkStoreOpen();
        // A saved percent takes precedence, and the computed default applies only when nothing is
        // stored. applyWidth then resizes the bars to match.
        this.widthSlider.setValue(((SharedPreferences) this.settings.state).getInt("key_call_notch_width_extra", defaultWidthPercent));
        this.applyWidth(this.widthSlider.getValue());

        this.settings.checkStoreOpen();
        boolean smallOngoing = ((SharedPreferences) this.settings.state).getBoolean("key_show_cutcall_small_ongoing", false);
        // The Yes and No ticks are always opposite, and No is ticked when nothing is stored.
        this.ongoingTickYes.setImageResource(smallOngoing ? R.drawable.tick_blue : R.drawable.untick_blue);
        this.ongoingTickNo.setImageResource(smallOngoing ? R.drawable.untick_blue : R.drawable.tick_blue);

        this.settings.checkStoreOpen();
        // With nothing stored, the default 1 ticks the first icon. A stored 3 ticks only the third
        // icon, and so does 5.
        int darkTheme = ((SharedPreferences) this.settings.state).getInt("key_dark_theme_call_summary", 1);
        // The third icon is also ticked for any stored value other than 1 and 2.
        for (int i = 0; i < 3; i++) {
            themeOptionIcons[i].setImageResource(darkTheme != i + 1 && (i != 2 || darkTheme == 1
                    || darkTheme == 2) ? R.drawable.untick_blue : R.drawable.tick_blue);
        }
    }

    /**
     * Clamps the result to 0..100: at 98, a delta of +5 gives 100, and at 3, a delta of -5 gives
     * 0. The saved value is truncated to an int while the slider keeps the float, and the UI
     * changes only if setNotchWidthExtra returns true.
     */
    public final void nudgeWidth(float delta) {
        if (!this.isReady()) return;
        float next = Math.max(0.0f, Math.min(100.0f, this.widthSlider.getValue() + delta));
        if (this.settings.setNotchWidthExtra((int) next)) {
            this.widthSlider.setValue(next);
            this.applyWidth(next);
        }
    }

    public final void applyWidth(float value) {
        int px = CompatHelper.lerpPercent((int) value, this.smallWidth, this.largeWidth);
        // A non-positive pixel result leaves the bars and buttons untouched.
        if (px <= 0) return;
        ViewGroup.LayoutParams leftParams = this.leftBar.getLayoutParams();
        ViewGroup.LayoutParams rightParams = this.rightBar.getLayoutParams();
        leftParams.width = px;
        rightParams.width = px;
        this.leftBar.setLayoutParams(leftParams);
        this.rightBar.setLayoutParams(rightParams);
        // A button whose limit has been reached is dimmed to half opacity: 0 dims min, and 100
        // dims max.
        this.minButton.setAlpha(value <= 0.0f ? 0.5f : 1.0f);
        this.maxButton.setAlpha(value >= 100.0f ? 0.5f : 1.0f);
    }

    /**
     * Fails fast with the id in the message instead of returning null when the view is not in
     * root's hierarchy.
     */
    public static View requireOriginal(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new IllegalStateException(StringFormatter.concatInt(id, "Missing original Call setting: "));
        }
        return view;
    }

    /**
     * True only after refreshUi and before close, with settings reporting the call activity ready
     * and the activity neither finishing nor destroyed.
     */
    public final boolean isReady() {
        return this.running
                && this.settings != null
                && this.settings.isCallActivityReady()
                && this.activity != null
                && !this.activity.isFinishing()
                && !this.activity.isDestroyed();
    }
}
