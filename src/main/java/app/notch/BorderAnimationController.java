/*
 * Drives a settings screen for an animated gradient border: two styles, speed and width sliders
 * with plus and minus buttons, a reset button and color pickers, all reflected in a live preview.
 * Values live in the time_pref_key preferences. loadPreferences reads and clamps them into fields,
 * setSpeed and setWidth write them back, and refreshUi pushes the fields into every control and
 * the preview. The setters and the picker are gated on featureEnabled and the closed flag. close
 * detaches listeners and nulls the views, after which refreshUi, loadPreferences and the view part
 * of dismissDialog return before touching them.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.customviews.GradientBorderAnimation;
import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;

public final class BorderAnimationController implements AutoCloseable {

    /**
     * Read once at construction; when false, the sliders, the switch and every bound button except
     * play are disabled.
     */
    public final boolean featureEnabled;

    /**
     * Main-thread handler that cleanupTask is posted to; dismissDialog removes that task from it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final BorderAnimationAction cleanupTask = new BorderAnimationAction(this, 8);

    /**
     * Views wired by bindClick, kept so that close can clear their click listeners.
     */
    public final ArrayList clickableViews = new ArrayList();

    /**
     * Multicolor gradient as color ints, filled by loadPreferences; refreshUi hides the add button
     * once the list holds 5 entries.
     */
    public final ArrayList colors = new ArrayList();

    /**
     * close removes this task from rootView's queue, so a pending post of it does not run after
     * the views are nulled.
     */
    public final BorderAnimationAction refreshTask = new BorderAnimationAction(this, 3);

    public final PreferenceChangeListener prefListener = new PreferenceChangeListener(this, 2);
    public BaseActivity context;

    public View rootView;

    public SharedPreferences prefs;

    public SwitchView borderSwitch;

    public GradientBorderAnimation borderPreview;

    public LiquidSliderView[] speedSliders;

    public LiquidSliderView[] widthSliders;

    public RecyclerView colorList;

    public boolean flashyEnabled = false;

    /**
     * A value of 1 selects the multicolor list for the preview; any other value selects the two
     * single colors.
     */
    public int animationStyle = 1;

    /**
     * Kept within 1..5, the speed slider range.
     */
    public int animationSpeed = 4;

    /**
     * Kept within 0..100, the width slider range.
     */
    public int animationWidth = 10;

    /**
     * These defaults equal the parsed "#00000000;#FFFFFF00" fallback in loadPreferences: 0 and
     * -256, which is 0xFFFFFF00.
     */
    public int singleColorStart = 0;

    public int singleColorEnd = -256;

    /**
     * The picker currently shown by showColorPicker; while it is non-null, another picker cannot
     * be opened.
     */
    public ColorPaletteFragment colorDialog;

    public AlertDialog pendingDialog;

    /**
     * Set by close and checked by the public methods before they touch views or preferences.
     */
    public boolean closed;

    public BorderAnimationController(BaseActivity context, View root) {
        this.context = context;
        this.rootView = root;
        this.featureEnabled = ActivityPolicy.isActivityReady(context);
        if (context == null) {
            throw new IllegalArgumentException("context is required");
        }
        // Before the user unlocks the device only device-protected storage is readable
        UserManager userManager = context.getSystemService(UserManager.class);
        Context storageContext;
        if (userManager != null && userManager.isUserUnlocked()) {
            storageContext = context;
        } else {
            storageContext = context.createDeviceProtectedStorageContext();
        }
        storageContext.getSharedPreferences("mySmartPreference", 4);
        SharedPreferences timePrefs = storageContext.getSharedPreferences("time_pref_key", 0);
        storageContext.getSharedPreferences("cook_privacy_indicator_preferences", 0);
        // Only the time_pref_key store is kept, and every read and write below goes through it.
        this.prefs = timePrefs;
        RenderHelper.resetFlashyBorderStyle(context);

        this.borderSwitch = root.findViewById(R.id.imgSwitchBorderAnimation);
        // Shows the initial false until loadPreferences sets the stored value at the end of
        // construction.
        this.borderSwitch.setChecked(this.flashyEnabled, false);
        this.borderSwitch.setOnCheckedChangeListener(new ActionDispatcher(this, 0, context));
        this.borderSwitch.setEnabled(this.featureEnabled);
        this.borderPreview = root.findViewById(R.id.activityBorderAnimationPreview);
        this.borderPreview.setAnimating(false);
        // Each pair holds one slider per style; refreshUi keeps both sliders of a pair at the same
        // value.
        this.speedSliders = new LiquidSliderView[]{root.findViewById(R.id.multicolorSeekbarSpeed), root.findViewById(R.id.linearBorderSpeed)};
        this.widthSliders = new LiquidSliderView[]{root.findViewById(R.id.multicolorSeekbarBorder), root.findViewById(R.id.linerBorderThickNess)};
        for (LiquidSliderView slider : this.speedSliders) {
            // These ranges match the clamps in setSpeed, setWidth and loadPreferences.
            slider.setValueRange(new ValueRange(1.0F, 5.0F));
            slider.setOnValueChangeListener(new ValueRoundingListener(this, 0));
            slider.setEnabled(this.featureEnabled);
        }
        for (LiquidSliderView slider : this.widthSliders) {
            slider.setValueRange(new ValueRange(0.0F, 100.0F));
            slider.setOnValueChangeListener(new ValueRoundingListener(this, 1));
            slider.setEnabled(this.featureEnabled);
        }
        bindClick(R.id.borderAnimationStyle1, new BorderAnimationAction(this, 4));
        bindClick(R.id.borderAnimationStyle2, new BorderAnimationAction(this, 5));
        bindClick(R.id.playBorderAnimation, new DeferredAction2(this, 6, root));
        bindClick(R.id.btnMinusBorderAnimationSpeedMultiColor, new BorderAnimationAction(this, 6));
        bindClick(R.id.btnPlusBorderAnimationSpeedMultiColor, new BorderAnimationAction(this, 9));
        bindClick(R.id.btnMinusBorderAnimationSpeedSingleColor, new BorderAnimationAction(this, 10));
        bindClick(R.id.btnPlusBorderAnimationSpeedSingleColor, new BorderAnimationAction(this, 11));
        bindClick(R.id.btnMinusBorderAnimationWidthMultiColor, new BorderAnimationAction(this, 12));
        bindClick(R.id.btnPlusBorderAnimationWidthMultiColor, new BorderAnimationAction(this, 13));
        bindClick(R.id.btnMinusBorderAnimationWidthSingleColor, new BorderAnimationAction(this, 14));
        bindClick(R.id.btnPlusBorderAnimationWidthSingleColor, new BorderAnimationAction(this, 15));
        bindClick(R.id.btnResetBorderAnimation, new BorderAnimationAction(this, 0));
        bindClick(R.id.addNewColor, new BorderAnimationAction(this, 1));
        bindClick(R.id.linearColor, new BorderAnimationAction(this, 2));

        this.colorList = root.findViewById(R.id.recyclerViewBorderAnimationColors);
        this.colorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        this.colorList.setAdapter(new BorderColorAdapter(this));
        // A picker still registered under this tag is unhooked and then dismissed, so only a
        // picker opened by showColorPicker reports colors to this controller.
        Fragment dialogFragment = context.fragmentManager().findFragmentByTag("BorderAnimationColor");
        if (dialogFragment instanceof ColorPaletteFragment) {
            ((ColorPaletteFragment) dialogFragment).colorPickerListener = null;
            ((ColorPaletteFragment) dialogFragment).dismissAllowingStateLoss();
        }
        // Fields and controls are filled before the change listener is registered, so callbacks
        // arrive only after construction has finished.
        loadPreferences();
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * Splits on ';' and parses each entry with Color.parseColor, so "#4285F4;#EA4335" becomes
     * 0xFF4285F4 and 0xFFEA4335, because six-digit forms get full alpha. An empty string yields
     * one empty entry, and parseColor throws IllegalArgumentException on it, as it does on any
     * malformed entry.
     */
    public static ArrayList parseColorList(String value) {
        ArrayList colors = new ArrayList();
        String[] entries = value.split(";");
        for (String entry : entries) {
            colors.add(Color.parseColor(entry));
        }
        return colors;
    }

    /**
     * Inverse of parseColorList that always writes eight hex digits including alpha. 0xFF4285F4
     * becomes "#FF4285F4", two colors give "#FF4285F4;#FFEA4335", and an empty list gives an empty
     * string. Each entry must be an Integer, or the cast throws.
     */
    public static String formatColors(List colors) {
        StringBuilder builder = new StringBuilder();
        for (Object colorNumber : colors) {
            int color = (Integer) colorNumber;
            if (builder.length() != 0) {
                builder.append(';');
            }
            builder.append(String.format(Locale.ROOT, "#%08X", color));
        }
        return builder.toString();
    }

    public final boolean isInteractive() {
        return !this.closed && this.featureEnabled;
    }

    public final void setSpeed(int value) {
        if (!isInteractive()) {
            return;
        }
        // Clamps before saving, so 7 becomes 5 and 0 becomes 1, and the stored value always lies
        // in the slider range.
        this.animationSpeed = Math.max(1, Math.min(5, value));
        this.prefs.edit().putInt("border_animation_speed", this.animationSpeed).apply();
        refreshUi();
    }

    public final void setWidth(int value) {
        if (!isInteractive()) {
            return;
        }
        // Clamps before saving, so -3 becomes 0 and 150 becomes 100.
        this.animationWidth = Math.max(0, Math.min(100, value));
        this.prefs.edit().putInt("border_animation_width", this.animationWidth).apply();
        refreshUi();
    }

    public final void refreshUi() {
        if (this.closed) {
            return;
        }
        // Only the selected style's controls show.
        this.rootView.findViewById(R.id.animationStyle1Controller).setVisibility(this.animationStyle == 1 ? View.VISIBLE : View.GONE);
        this.rootView.findViewById(R.id.animationStyle2Controller).setVisibility(this.animationStyle == 2 ? View.VISIBLE : View.GONE);
        ((ImageView) this.rootView.findViewById(R.id.animationStyle1)).setImageResource(this.animationStyle == 1 ? R.drawable.tick_blue : R.drawable.untick_blue);
        ((ImageView) this.rootView.findViewById(R.id.animationStyle2)).setImageResource(this.animationStyle == 2 ? R.drawable.tick_blue : R.drawable.untick_blue);
        for (LiquidSliderView slider : this.speedSliders) {
            // Both sliders of a pair get the same value, whichever one the user moved.
            slider.setValueSilently(this.animationSpeed);
            slider.invalidate();
        }
        for (LiquidSliderView slider : this.widthSliders) {
            slider.setValueSilently(this.animationWidth);
            slider.invalidate();
        }
        float newWidth = this.rootView.getResources().getDimensionPixelSize(R.dimen._1sdp);
        float maxWidth = this.rootView.getResources().getDimensionPixelSize(R.dimen._9sdp);
        // Width 0 gives just _1sdp and width 100 adds the full _9sdp, so the default 10 gives
        // _1sdp plus a tenth of _9sdp.
        this.borderPreview.setBorderWidth(this.animationWidth / 100.0F * maxWidth + newWidth);
        this.borderPreview.setSpeed(this.animationSpeed);
        // Style 1 previews the stored multicolor list; any other style previews the start/end
        // pair.
        int[] gradientColors = this.animationStyle == 1 ? this.colors.stream().mapToInt(new ColorIntMapper()).toArray() : new int[]{this.singleColorStart, this.singleColorEnd};
        this.borderPreview.setGradientColors(gradientColors);
        ((CardView) this.rootView.findViewById(R.id.linearColor)).setCardBackgroundColor(this.singleColorEnd);
        // 8 and 0 are View.GONE and View.VISIBLE, so the add button disappears when the list holds
        // five colors.
        this.rootView.findViewById(R.id.addNewColor).setVisibility(this.colors.size() == 5 ? 8 : 0);
        // Each minus and plus button, in both styles' copies, dims to half alpha at its range
        // limit.
        for (int minusId : new int[]{R.id.btnMinusBorderAnimationSpeedMultiColor, R.id.btnMinusBorderAnimationSpeedSingleColor}) {
            this.rootView.findViewById(minusId).setAlpha(animationSpeed == 1 ? 0.5f : 1.0f);
        }
        for (int plusId : new int[]{R.id.btnPlusBorderAnimationSpeedMultiColor, R.id.btnPlusBorderAnimationSpeedSingleColor}) {
            this.rootView.findViewById(plusId).setAlpha(animationSpeed == 5 ? 0.5f : 1.0f);
        }
        for (int minusId : new int[]{R.id.btnMinusBorderAnimationWidthMultiColor, R.id.btnMinusBorderAnimationWidthSingleColor}) {
            this.rootView.findViewById(minusId).setAlpha(animationWidth == 0 ? 0.5f : 1.0f);
        }
        for (int plusId : new int[]{R.id.btnPlusBorderAnimationWidthMultiColor, R.id.btnPlusBorderAnimationWidthSingleColor}) {
            this.rootView.findViewById(plusId).setAlpha(animationWidth == 100 ? 0.5f : 1.0f);
        }
        // Reset dims when every value matches the loadPreferences fallbacks. The literal list
        // equals the parsed default string because six-digit colors gain 0xFF alpha.
        this.rootView.findViewById(R.id.btnResetBorderAnimation).setAlpha(
                this.animationSpeed == 4
                        && this.animationWidth == 10
                        && this.singleColorStart == 0
                        && this.singleColorEnd == -256
                        && this.colors.equals(Arrays.asList(0xFF4285F4, 0xFFEA4335, 0xFFFBBC04, 0xFF34A853, 0xFF4285F4))
                        ? 0.5f
                        : 1.0f);
        // Redraws the color list, which loadPreferences may have replaced.
        this.colorList.getAdapter().notifyDataSetChanged();
    }

    public final void loadPreferences() {
        if (this.closed) {
            return;
        }
        this.flashyEnabled = this.prefs.getBoolean("key_flashy_border_enabled", false);
        this.animationStyle = this.prefs.getInt("border_animation_style", 1);
        // Stored values are clamped on read as well, so a value written outside 1..5 or 0..100
        // still lands in range; the style is not clamped.
        this.animationSpeed = Math.max(1, Math.min(5, this.prefs.getInt("border_animation_speed", 4)));
        this.animationWidth = Math.max(0, Math.min(100, this.prefs.getInt("border_animation_width", 10)));
        this.colors.clear();
        // Cleared and refilled in place. A malformed stored color throws IllegalArgumentException
        // here.
        this.colors.addAll(parseColorList(this.prefs.getString("border_animation_multi_color", "#4285F4;#EA4335;#FBBC04;#34A853;#4285F4")));
        // The single-color string needs at least two entries; get(1) throws on a one-color value.
        ArrayList gradientColors = parseColorList(this.prefs.getString("border_animation_single_color", "#00000000;#FFFFFF00"));
        this.singleColorStart = (Integer) gradientColors.get(0);
        this.singleColorEnd = (Integer) gradientColors.get(1);
        this.borderSwitch.setChecked(this.flashyEnabled, false);
        refreshUi();
    }

    public final void showColorPicker(int colorIndex, int initialColor) {
        // Opens only when the controller is interactive, no picker is held, the fragment manager
        // has not saved state (DialogFragment.show would then throw IllegalStateException) and no
        // fragment uses the tag, so repeated taps open at most one picker.
        if (isInteractive() && this.colorDialog == null && !this.context.fragmentManager().isStateSaved() && this.context.fragmentManager().findFragmentByTag("BorderAnimationColor") == null) {
            ColorDialogBuilder builder = ColorPaletteFragment.newBuilder();
            builder.dialogType = ColorPaletteFragment.TYPE_CUSTOM;
            builder.showAlphaSlider = true;
            builder.allowPresets = true;
            builder.titleRes = R.string.choose_bg_color;
            builder.color = initialColor;
            this.colorDialog = builder.build();
            colorDialog.colorPickerListener = new ColorPickerListener(this, colorIndex);
            colorDialog.show(this.context.fragmentManager(), "BorderAnimationColor");
        }
    }

    /**
     * Clears pendingDialog and the queued cleanupTask even after close. The view work, stopping
     * the preview and showing the play button again, runs only while open.
     */
    public final void dismissDialog() {
        if (this.pendingDialog != null) {
            this.pendingDialog.dismiss();
        }
        this.pendingDialog = null;
        this.handler.removeCallbacks(this.cleanupTask);
        if (this.closed) {
            return;
        }
        this.borderPreview.stopAnimation();
        this.rootView.findViewById(R.id.playBorderAnimation).setVisibility(View.VISIBLE);
    }

    /**
     * Only the play button stays enabled when the feature is off; the allowed flag is also handed
     * to ClickAction.
     */
    public final void bindClick(int viewId, Runnable action) {
        View view = this.rootView.findViewById(viewId);
        this.clickableViews.add(view);
        boolean allowed = this.featureEnabled || viewId == R.id.playBorderAnimation;
        view.setEnabled(allowed);
        view.setOnClickListener(new ClickAction(this, allowed, action, 0));
    }

    @Override
    public final void close() {
        // A second call returns here, so listeners and references are released only once.
        if (this.closed) {
            return;
        }
        // Runs while closed is still false, so the preview is stopped and the play button restored
        // before the views are dropped.
        dismissDialog();
        this.closed = true;
        this.rootView.removeCallbacks(this.refreshTask);
        // Unregistering stops preference changes from reaching a controller whose prefs and views
        // are about to be nulled.
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefListener);
        if (this.colorDialog != null) {
            // The listener is cleared first so the dismissed picker does not report a color back.
            this.colorDialog.colorPickerListener = null;
            this.colorDialog.dismissAllowingStateLoss();
        }
        this.colorDialog = null;
        this.borderSwitch.setOnCheckedChangeListener(new ConfigAction(9));
        this.borderSwitch.setOnClickListener(null);
        this.borderSwitch = null;
        for (Object view : this.clickableViews) {
            ((View) view).setOnClickListener(null);
        }
        this.clickableViews.clear();
        for (LiquidSliderView slider : this.speedSliders) {
            slider.setOnValueChangeListener(null);
        }
        for (LiquidSliderView slider : this.widthSliders) {
            slider.setOnValueChangeListener(null);
        }
        // Detaching the adapter and nulling the views, context and prefs drops this controller's
        // references to the screen.
        this.colorList.setAdapter(null);
        this.colorList = null;
        this.speedSliders = null;
        this.widthSliders = null;
        this.borderPreview = null;
        this.rootView = null;
        this.context = null;
        this.prefs = null;
    }
}
