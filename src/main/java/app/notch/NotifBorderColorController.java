/*
 * Drives the color rows and notification preview of the Display settings for one activity. The
 * constructor looks up every required view, throwing when one is missing, and puts a click
 * listener on each color row. It also registers the controller in a weak per-activity registry,
 * listens to three preference files and paints the preview once. refreshPreviews recolors the
 * swatches, then applyTextColor and applyNotifBackground restyle the preview from the stored
 * colors and border flags; the background step also enables or disables each row. close removes
 * the listeners, the registration and open color pickers and drops every view and preference
 * reference, after which refreshPreviews does nothing.
 */
package app.notch;

import androidx.core.graphics.ColorUtils;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;
import com.telrevia.cook.R;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import androidx.fragment.app.Fragment;

/* Lifecycle controller for the color rows and notification preview of the Display settings. */
public final class NotifBorderColorController implements AutoCloseable {
    /**
     * Weak keys let a destroyed activity be collected, and the weak value does not keep the
     * controller alive; findForActivity returns null once either is gone.
     */
    public static final WeakHashMap<Activity, WeakReference<NotifBorderColorController>> activityControllers =
            new WeakHashMap<>();

    public BaseActivity activity;
    public View displayRoot;
    public SharedPreferences mainPrefs;
    public SharedPreferences timePrefs;
    public SharedPreferences liquidGlassPrefs;
    public View notifLayout;
    public TextView[] textViews;
    public TextView notifText;
    public TextView[] actionButtons;
    public TextView clearAllText;
    public ImageView[] headerIcons;
    // Rows and swatches are indexed by ResourceUtils.toZeroBased(key).
    public View[] colorRowViews;
    public ImageView[] colorSwatchImages;

    public final DeferredAction hideCallback =
            new DeferredAction(this, 23);

    public final PreferenceChangeListener2 mainPrefsListener =
            new PreferenceChangeListener2(this, 0);

    public final PreferenceChangeListener2 liquidGlassPrefsListener =
            new PreferenceChangeListener2(this, 1);
    public final PreferenceChangeListener2 timePrefsListener =
            new PreferenceChangeListener2(this, 2);

    public NotifBorderColorController(Activity activity, View displayRoot) {
        if (!(activity instanceof BaseActivity) || displayRoot == null) {
            throw new IllegalArgumentException("FragmentActivity and displayRoot are required");
        }
        this.activity = (BaseActivity) activity;
        this.displayRoot = displayRoot;

        // Mode 0 is Context.MODE_PRIVATE. Each of the three files gets its own listener once
        // construction ends.
        this.mainPrefs = activity.getSharedPreferences("mySmartPreference", 0);
        this.timePrefs = activity.getSharedPreferences("time_pref_key", 0);
        this.liquidGlassPrefs =
                activity.getSharedPreferences("cook_ios27_liquid_glass", 0);

        View settingNotifLayout = findRequiredView(displayRoot, R.id.settingNotifLayout);
        this.notifLayout = settingNotifLayout;

        TextView settingTxtNotif = (TextView) findRequiredView(displayRoot, R.id.setting_txtNotif);
        this.notifText = settingTxtNotif;

        TextView settingTxtActionButton1 = (TextView) findRequiredView(displayRoot, R.id.setting_txtActionButton1);
        TextView settingTxtActionButton2 = (TextView) findRequiredView(displayRoot, R.id.setting_txtActionButton2);
        TextView settingTxtActionButton3 = (TextView) findRequiredView(displayRoot, R.id.setting_txtActionButton3);
        TextView[] actionButtonViews = {settingTxtActionButton1, settingTxtActionButton2, settingTxtActionButton3};
        this.actionButtons = actionButtonViews;

        TextView settingTxtClearAll = (TextView) findRequiredView(displayRoot, R.id.setting_txtClearAll);
        this.clearAllText = settingTxtClearAll;

        // All three action buttons, the first under this alias, are also in textViews, so
        // applyTextColor sets their text color along with the other labels.
        TextView notifTitleText = settingTxtActionButton1;
        TextView mainText = (TextView) findRequiredView(displayRoot, R.id.setting_titleNotif);
        TextView appNameText = (TextView) findRequiredView(displayRoot, R.id.setting_txtAppNameNotif);
        TextView timeText = (TextView) findRequiredView(displayRoot, R.id.setting_txtTimeNotifArrived);

        TextView dotText = (TextView) findRequiredView(displayRoot, R.id.setting_txtDotNotifTop);
        TextView[] textViewsList = {mainText, notifTitleText, actionButtonViews[1], actionButtonViews[2], appNameText, timeText, settingTxtClearAll, dotText};
        this.textViews = textViewsList;

        ImageView imgBtnClose = (ImageView) findRequiredView(displayRoot, R.id.setting_btnClose);
        ImageView imgBtnArrow = (ImageView) findRequiredView(displayRoot, R.id.setting_btnarrow);
        ImageView imgIconNotif = (ImageView) findRequiredView(displayRoot, R.id.settinfImgBlockNotif);
        ImageView[] headerIconsList = {imgBtnClose, imgBtnArrow, imgIconNotif};
        this.headerIcons = headerIconsList;

        // Look up the color rows and swatches of the original Display settings layout.
        int[] settingKeys = ResourceUtils.copyIdPrefix(5);
        this.colorRowViews = new View[settingKeys.length];
        this.colorSwatchImages = new ImageView[settingKeys.length];

        for (int key : settingKeys) {
            int rowId;
            // Any key outside 1 to 5 reaches throw null, which raises a NullPointerException; the
            // image switch below does the same.
            switch (key) {
                case 1: rowId = R.id.btnChangeBackgroundColor; break;
                case 2: rowId = R.id.btnChangeTextColor; break;
                case 3: rowId = R.id.layoutBorderColor; break;
                case 4: rowId = R.id.layoutBigNotchBorderColor; break;
                case 5: rowId = R.id.layoutFlashyBorderColor; break;
                default: throw null;
            }
            colorRowViews[ResourceUtils.toZeroBased(key)] = findRequiredView(displayRoot, rowId);

            int imgId;
            switch (key) {
                case 1: imgId = R.id.imgBackColor; break;
                case 2: imgId = R.id.imgFrontColor; break;
                case 3: imgId = R.id.imgBorderColor; break;
                case 4: imgId = R.id.imgBigNotchBorderColor; break;
                case 5: imgId = R.id.imgFlashyBorderColor; break;
                default: throw null;
            }
            colorSwatchImages[ResourceUtils.toZeroBased(key)] = (ImageView) findRequiredView(displayRoot, imgId);
        }

        for (int key : settingKeys) {
            View row = colorRowViews[ResourceUtils.toZeroBased(key)];
            // Each row's ClickDispatcher2 carries the row's key together with code 3.
            row.setOnClickListener(new ClickDispatcher2(this, key, 3));
        }

        // Registration and listeners come after every lookup, so a missing view leaves nothing
        // registered. refreshPreviews runs last because it reads all the views.
        activityControllers.put(activity, new WeakReference<NotifBorderColorController>(this));
        this.mainPrefs.registerOnSharedPreferenceChangeListener(this.mainPrefsListener);
        this.timePrefs.registerOnSharedPreferenceChangeListener(this.timePrefsListener);
        this.liquidGlassPrefs.registerOnSharedPreferenceChangeListener(this.liquidGlassPrefsListener);
        refreshPreviews();
    }

    // Finds the controller registered for the activity, if it is still alive.
    public static NotifBorderColorController findForActivity(Activity activity) {
        WeakReference<NotifBorderColorController> ref =
                activityControllers.get(activity);
        return ref == null ? null : ref.get();
    }

    public static View findRequiredView(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("Missing original Display color view");
        }
        return view;
    }

    /**
     * Returns false when the activity is gone or CallLabels.canShowActivity rejects it. Otherwise
     * the zero-based index picks the rule: 0 and 1 follow the liquid glass check, 2 to 4 read
     * border flags that default to false, and any other index is enabled. For example, index 3 is
     * enabled only when isBigNotchBorderEnabled is true.
     */
    public boolean isSettingEnabled(int key) {
        if (activity != null && CallLabels.canShowActivity(activity)) {
            int zero = ResourceUtils.toZeroBased(key);
            switch (zero) {
                case 0:
                case 1:
                    // Background and text colors stay unavailable in liquid glass mode.
                    return !CookUtils.isLiquidGlassEnabled(activity);
                case 2:
                    return mainPrefs.getBoolean("isNotchBorderEnabled", false);
                case 3:
                    return mainPrefs.getBoolean("isBigNotchBorderEnabled", false);
                case 4:
                    return timePrefs.getBoolean("key_flashy_border_enabled", false);
                default:
                    return true;
            }
        }
        return false;
    }

    @Override
    public void close() {
        // Idempotent through the activity field, which is nulled at the end of the first call.
        if (activity == null) {
            return;
        }

        mainPrefs.unregisterOnSharedPreferenceChangeListener(mainPrefsListener);
        liquidGlassPrefs.unregisterOnSharedPreferenceChangeListener(
                liquidGlassPrefsListener);
        timePrefs.unregisterOnSharedPreferenceChangeListener(timePrefsListener);

        displayRoot.removeCallbacks(hideCallback);

        // Removes the registry entry only while it still points at this controller, so a newer
        // controller for the same activity keeps its entry.
        if (findForActivity(activity) == this) {
            activityControllers.remove(activity);
        }

        // For each key, clears the row's click listener and dismisses, with state loss allowed,
        // any ColorPickerFragment still open under that key's tag.
        for (int key : ResourceUtils.copyIdPrefix(5)) {
            View btn = colorRowViews[ResourceUtils.toZeroBased(key)];
            btn.setOnClickListener(null);
            Fragment fragment = activity.fragmentManager().findFragmentByTag(ResourceUtils.getColorPickerName(key));
            if (fragment instanceof ColorPickerFragment) {
                ((ColorPickerFragment) fragment).dismissAllowingStateLoss();
            }
        }

        activity = null;
        displayRoot = null;
        notifLayout = null;
        colorRowViews = null;
        colorSwatchImages = null;
        notifText = null;
        textViews = null;
        actionButtons = null;
        clearAllText = null;
        headerIcons = null;
        mainPrefs = null;
        liquidGlassPrefs = null;
        timePrefs = null;
    }

    public void applyNotifBackground() {
        // Rebuild the notification preview background from the current preferences.
        Drawable baseDrawable = activity.getDrawable(R.drawable.bg_black_notch_notification);
        // mutate gives this drawable its own state, so the radius, stroke and color set below do
        // not change other users of the same drawable resource.
        Drawable mutableDrawable = baseDrawable.mutate();
        if (!(mutableDrawable instanceof GradientDrawable)) {
            throw new IllegalStateException("Original notification background must be a gradient");
        }
        GradientDrawable bg = (GradientDrawable) mutableDrawable;

        // With the big notch border off, radius and stroke width are both 0. With it on, the
        // radius comes from CustomRadiusCardView and the stroke is the display density truncated
        // to whole pixels, so a density of 2.75 gives a 2 px stroke.
        boolean isBigNotchBorderEnabled = mainPrefs.getBoolean("isBigNotchBorderEnabled", false);
        int strokeColor = Color.parseColor(
                mainPrefs.getString(
                        "notchExpandedBorderColorKey",
                        "#FFFF00FF"));
        float radius = isBigNotchBorderEnabled ? CustomRadiusCardView.getRadius() : 0F;
        int stroke = isBigNotchBorderEnabled
                ? (int) activity.getResources().getDisplayMetrics().density : 0;
        bg.setCornerRadius(radius);
        bg.setStroke(stroke, strokeColor);
        int bgColor = readColor(1);
        bg.setColor(bgColor);

        BackgroundRestorer.restoreBackground(notifLayout);
        notifLayout.setBackground(bg);

        CookUtils.updateExpandedStyleViews(displayRoot);

        // Row enabled states are recomputed on every background rebuild, so changes to the border
        // flags reach the rows here.
        int[] keys = ResourceUtils.copyIdPrefix(5);
        for (int key : keys) {
            View row = colorRowViews[ResourceUtils.toZeroBased(key)];
            row.setEnabled(isSettingEnabled(key));
        }
    }

    public void applyTextColor(int textColor) {
        // The main notification text gets the chosen color blended at ratio 0.45 with a fixed
        // color constant; the other labels get the plain color.
        notifText.setTextColor(CookUtils.blendColors(textColor, 0.45F, -7829368));

        TextView[] allTexts = textViews;
        for (TextView textView : allTexts) {
            textView.setTextColor(textColor);
        }

        // Alpha 38 of 255 tints the action buttons, and later clear-all, at about 15 percent
        // opacity of the color.
        ColorStateList actionTint = ColorStateList.valueOf(
                ColorUtils.setAlphaComponent(textColor, 38));
        TextView[] actions = actionButtons;
        for (TextView actionBtn : actions) {
            actionBtn.setBackgroundTintList(actionTint);
        }

        // Only the first action button tints its compound drawable.
        actionButtons[0].setCompoundDrawableTintList(
                ColorStateList.valueOf(textColor));

        // White text on a black background gets a fixed tint for clear-all.
        int backgroundColor = readColor(1);
        int clearTextColor = (backgroundColor == -16777216 && textColor == -1)
                ? -8804097 : textColor;
        clearAllText.setBackgroundTintList(
                ColorStateList.valueOf(
                        ColorUtils.setAlphaComponent(clearTextColor, 38)));

        ColorStateList iconTint = ColorStateList.valueOf(textColor);
        ImageView[] headerIconViews = headerIcons;
        for (ImageView iconView : headerIconViews) {
            iconView.setImageTintList(iconTint);
        }
    }

    public void refreshPreviews() {
        // Does nothing after close.
        if (activity == null) {
            return;
        }

        int[] keys = ResourceUtils.copyIdPrefix(5);
        for (int key : keys) {
            // SRC_IN keeps each swatch's shape and fills it with only the stored color. The text
            // is styled before the background, which also reads background color key 1.
            colorSwatchImages[ResourceUtils.toZeroBased(key)].setColorFilter(readColor(key), PorterDuff.Mode.SRC_IN);
        }

        int textColor = readColor(2);
        applyTextColor(textColor);
        applyNotifBackground();
    }

    /**
     * Reads the hex string stored under the key's preference name, with a default per key. A key
     * outside 1 to 5 throws a NullPointerException through throw null, and a stored string that
     * Color.parseColor cannot parse makes it throw IllegalArgumentException.
     */
    public int readColor(int key) {
        String prefKey = ResourceUtils.getNotchColorKey(key);
        String defaultColor;
        switch (key) {
            case 1: defaultColor = "#000000"; break;
            case 2: defaultColor = "#FFFFFF"; break;
            case 3:
            case 4: defaultColor = "#FFFF00FF"; break;
            case 5: defaultColor = "#FFFFFF00"; break;
            default: throw null;
        }
        return Color.parseColor(
                mainPrefs.getString(
                        prefKey,
                        defaultColor));
    }
}
