/*
 * Builds and drives a screen for choosing the app's icon style, either a classic icon tinted by
 * one of eight colour swatches or a Siri-styled icon. The constructor appends its views to a
 * tagged content container inside the supplied root and records how many children the container
 * already had. It also saves the window's bar colours and system UI flags. updateSettings takes a
 * new applied state and calls applyTheme, which repaints everything from the pending and selected
 * styles and the night mode. close detaches listeners, removes the appended views, restores the
 * saved window state and drops references, after which both refresh methods do nothing.
 */
package app.notch;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevia.cook.R;

public final class BrandIconPicker implements AutoCloseable {
    /**
     * These three arrays are index-aligned over eight entries, giving the key, display name and
     * swatch colour of each classic colour; indexOfStyle and the swatch loop rely on that order
     * and on the fixed length of 8.
     */
    public static final String[] styleKeys = {
            "classic_k",
            "classic_black",
            "classic_red",
            "classic_orange",
            "classic_yellow",
            "classic_green",
            "classic_indigo",
            "classic_purple"
    };
    public static final String[] styleNames = {"原始蓝色", "黑色", "赤色", "橙色", "黄色", "绿色", "靛色", "桃粉色"};
    public static final int[] styleColors = {
            0xFF0A84FF, 0xFF000000, 0xFFFF383C, 0xFFFF8D28,
            0xFFFFCC00, 0xFF34C759, 0xFF6155F5, 0xFFF3A8B8
    };

    public TextView restoreButton;
    public TextView statusText;
    public TextView applyButton;
    public final BrandSwatchView[] swatches;
    public LinearLayout defaultOption;
    public LinearLayout siriOption;
    public ImageView classicIcon;
    public LinearLayout optionRow;
    public LinearLayout swatchesPanel;
    public LinearLayout contentLayout;
    public TextView classicLabel;
    public TextView siriLabel;
    public ImageView classicCheck;
    public ImageView siriCheck;
    public View rootView;
    public Activity activity;
    public SettingsState settings;
    public AuthorityNode listener;
    /**
     * Number of children the content container had before this picker added its own; the child at
     * this index is the section label, and close removes every child from here onward.
     */
    public int baseChildCount;
    public Window window;
    /**
     * Window state captured in the constructor before applyTheme overwrites the bars, and written
     * back in close.
     */
    public final int savedStatusBarColor;
    public final int savedNavigationBarColor;
    public final int savedUiVisibility;
    /**
     * pendingStyle holds the raw payload style, which may be "siri_white" or any other string,
     * while the code here only assigns selectedStyle one of the eight classic keys, so it keeps
     * the last classic colour while the Siri option is pending.
     */
    public String pendingStyle;
    public String selectedStyle;
    /**
     * Set once by close; applyTheme and updateSettings return at once when it is true, so calls
     * after close do nothing.
     */
    public boolean closed;

    public BrandIconPicker(Activity hostActivity, View pickerRoot, SettingsState initialSettings, AuthorityNode selectionListener) {
        swatches = new BrandSwatchView[8];
        selectedStyle = "classic_k";
        activity = hostActivity;
        settings = initialSettings;
        listener = selectionListener;
        // An unknown or null payload still becomes pendingStyle, but selectedStyle then stays
        // "classic_k"; for example "siri_white" gives pending "siri_white" and selected
        // "classic_k", while "classic_red" sets both to "classic_red".
        pendingStyle = (String) initialSettings.payload;
        if (indexOfStyle(pendingStyle) >= 0) {
            selectedStyle = (String) settings.payload;
        }
        window = hostActivity.getWindow();
        // Captured before any view is built, because the final updateSettings call runs
        // applyTheme, which changes the bar colours and flags.
        savedStatusBarColor = window.getStatusBarColor();
        savedNavigationBarColor = window.getNavigationBarColor();
        savedUiVisibility = window.getDecorView().getSystemUiVisibility();
        if (pickerRoot == null) {
            throw new IllegalArgumentException("Brand icon root is required");
        }
        rootView = pickerRoot;
        rootView.setTag("cook_brand_icon");
        // The container must be a LinearLayout tagged "cook_brand_content" under the root; a
        // missing one throws below, and a view of another type fails the cast.
        contentLayout = (LinearLayout) rootView.findViewWithTag("cook_brand_content");
        if (contentLayout == null) {
            throw new IllegalStateException("Brand icon content container is missing");
        }
        // Recorded before anything is added, so it marks where this picker's own views begin.
        baseChildCount = contentLayout.getChildCount();
        rootView.setOnApplyWindowInsetsListener(new WindowInsetsListener3());
        rootView.requestApplyInsets();
        View backButton = rootView.findViewById(R.id.backButton);
        backButton.setContentDescription("返回超级岛设置");
        backButton.setOnClickListener(new ClickDispatcher5(this, 1));
        TextView sectionLabel = CallLabels.createTextView(hostActivity, "选择软件图标", R.dimen._10sdp, false);
        sectionLabel.setPadding(CallLabels.getDimensionPx(activity, R.dimen._8sdp), 0, CallLabels.getDimensionPx(activity, R.dimen._8sdp), CallLabels.getDimensionPx(activity, R.dimen._7sdp));
        contentLayout.addView(sectionLabel);
        optionRow = new LinearLayout(hostActivity);
        optionRow.setOrientation(LinearLayout.HORIZONTAL);
        optionRow.setPadding(CallLabels.getDimensionPx(activity, R.dimen._7sdp), CallLabels.getDimensionPx(activity, R.dimen._12sdp), CallLabels.getDimensionPx(activity, R.dimen._7sdp), CallLabels.getDimensionPx(activity, R.dimen._7sdp));
        // Besides returning the option, each call fills the classic or Siri icon, label and check
        // fields, which applyTheme reads, so both calls must come before it.
        defaultOption = createBrandOption("默认超级岛PRO", false);
        siriOption = createBrandOption("苹果Siri AI", true);
        // A width of 0 with weight 1 gives the two options equal halves of the row; -2 is
        // WRAP_CONTENT and -1 MATCH_PARENT.
        optionRow.addView(defaultOption, new LinearLayout.LayoutParams(0, -2, 1.0F));
        optionRow.addView(siriOption, new LinearLayout.LayoutParams(0, -2, 1.0F));
        contentLayout.addView(optionRow, new LinearLayout.LayoutParams(-1, -2));
        swatchesPanel = new LinearLayout(hostActivity);
        swatchesPanel.setOrientation(LinearLayout.VERTICAL);
        swatchesPanel.setPadding(0, CallLabels.getDimensionPx(activity, R.dimen._10sdp), 0, 0);
        LinearLayout swatchRow = new LinearLayout(hostActivity);
        swatchRow.setOrientation(LinearLayout.HORIZONTAL);
        // Each swatch takes an equal share of one row at 52dp high, and its listener receives the
        // index i, which matches styleKeys[i]; the third constructor argument is true only for the
        // black swatch.
        for (int i = 0; i < 8; i++) {
            swatches[i] = new BrandSwatchView(styleColors[i], activity, "classic_black".equals(styleKeys[i]));
            swatches[i].setContentDescription("默认超级岛PRO，" + styleNames[i] + "配色");
            swatches[i].setOnClickListener(new ClickDispatcher2(this, i, 0));
            swatchRow.addView(swatches[i], new LinearLayout.LayoutParams(0, CallLabels.dpToPx(hostActivity, 52), 1.0F));
        }
        swatchesPanel.addView(swatchRow);
        contentLayout.addView(swatchesPanel);
        statusText = CallLabels.createTextView(hostActivity, "", R.dimen._10sdp, false);
        statusText.setPadding(CallLabels.getDimensionPx(activity, R.dimen._8sdp), CallLabels.getDimensionPx(activity, R.dimen._10sdp), CallLabels.getDimensionPx(activity, R.dimen._8sdp), CallLabels.getDimensionPx(activity, R.dimen._15sdp));
        // Live region 1 is polite, so accessibility services announce changes to the status text.
        statusText.setAccessibilityLiveRegion(1);
        contentLayout.addView(statusText);
        applyButton = createActionButton("应用所选图标");
        // Both buttons use the same listener class, and only the last argument (0 for apply, 1 for
        // restore) tells them apart.
        applyButton.setOnClickListener(new ActionClickListener13(this, selectionListener, 0));
        contentLayout.addView(applyButton, new LinearLayout.LayoutParams(-1, -2) {{
            bottomMargin = CallLabels.getDimensionPx(activity, R.dimen._10sdp);
        }});
        restoreButton = createActionButton("恢复默认超级岛PRO");
        restoreButton.setOnClickListener(new ActionClickListener13(this, selectionListener, 1));
        contentLayout.addView(restoreButton, new LinearLayout.LayoutParams(-1, -2) {{
            bottomMargin = CallLabels.getDimensionPx(activity, R.dimen._10sdp);
        }});
        TextView restoreTip = CallLabels.createTextView(hostActivity, "VIP 到期后恢复默认超级岛PRO蓝色图标。", R.dimen._9sdp, false);
        restoreTip.setPadding(CallLabels.getDimensionPx(activity, R.dimen._8sdp), CallLabels.getDimensionPx(activity, R.dimen._5sdp), CallLabels.getDimensionPx(activity, R.dimen._8sdp), CallLabels.getDimensionPx(activity, R.dimen._15sdp));
        contentLayout.addView(restoreTip);
        // Passing settings to itself makes sameSelection true, so this call leaves the styles as
        // set above and only paints the initial state through applyTheme.
        updateSettings(settings);
    }

    /**
     * Linear search over the eight keys; a null or unknown style returns -1, which callers clamp
     * with Math.max(0, …) so the first name is shown instead.
     */
    public static int indexOfStyle(String style) {
        for (int i = 0; i < 8; i++) {
            if (styleKeys[i].equals(style)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Repaints the whole picker for the current night mode and state; its last two lines find the
     * section label at index baseChildCount and the restore tip as the last child, so this depends
     * on the order the constructor added views.
     */
    public final void applyTheme() {
        if (closed) {
            return;
        }
        // Masking uiMode with 48 keeps the night-mode bits, and 32 means night mode is on.
        boolean isDark = (activity.getResources().getConfiguration().uiMode & 48) == 32;
        int backSideColor = activity.getColor(isDark ? R.color.bg_backside_dark_new : R.color.bg_backside_light);
        window.setStatusBarColor(backSideColor);
        window.setNavigationBarColor(backSideColor);
        // 8192 is the light-status-bar flag, which asks for dark bar icons on the light
        // background; 0 clears it in dark mode.
        window.getDecorView().setSystemUiVisibility(isDark ? 0 : 8192);
        // Siri mode is judged from pendingStyle, while the icon and swatch ticks use
        // selectedStyle, so picking Siri hides the swatches but keeps the classic colour for
        // later.
        boolean isSiriStyle = "siri_white".equals(pendingStyle);
        LinearLayout linearLayout = optionRow;
        Activity hostActivity = activity;
        int fillColor = isDark ? Color.rgb(45, 44, 48) : Color.WHITE;
        GradientDrawable background = new GradientDrawable();
        background.setColor(fillColor);
        background.setCornerRadius(CallLabels.dpToPx(hostActivity, 30));
        linearLayout.setBackground(background);
        ImageView imageView = classicIcon;
        String selectedStyle = this.selectedStyle;
        int iconResId = R.drawable.logo_main_square;
        // "classic_k" and any unlisted key keep the default logo_main_square.
        switch (selectedStyle) {
            case "classic_black":
                iconResId = R.drawable.cook_brand_classic_black;
                break;
            case "classic_red":
                iconResId = R.drawable.cook_brand_classic_red;
                break;
            case "classic_orange":
                iconResId = R.drawable.cook_brand_classic_orange;
                break;
            case "classic_yellow":
                iconResId = R.drawable.cook_brand_classic_yellow;
                break;
            case "classic_green":
                iconResId = R.drawable.cook_brand_classic_green;
                break;
            case "classic_indigo":
                iconResId = R.drawable.cook_brand_classic_indigo;
                break;
            case "classic_purple":
                iconResId = R.drawable.cook_brand_classic_purple;
                break;
            case "siri_white":
                iconResId = R.drawable.cook_brand_siri_white;
                break;
        }
        imageView.setImageResource(iconResId);
        // For example selectedStyle "classic_green" gives index 5 and the green name, and an
        // unknown style gives index 0.
        defaultOption.setContentDescription("默认超级岛PRO，" + styleNames[Math.max(0, indexOfStyle(selectedStyle))] + "配色，点按选择");
        swatchesPanel.setVisibility(isSiriStyle ? View.GONE : View.VISIBLE);
        for (int i = 0; i < swatches.length; i++) {
            swatches[i].setSelected(styleKeys[i].equals(selectedStyle));
        }
        setOptionSelected(defaultOption, classicLabel, classicCheck, !isSiriStyle, isDark);
        setOptionSelected(siriOption, siriLabel, siriCheck, isSiriStyle, isDark);
        // The status line reports the applied settings.payload, not pendingStyle, and adds the VIP
        // note whenever settings.enabled is false.
        String currentSelection = "siri_white".equals(settings.payload) ? "苹果Siri AI" : "默认超级岛PRO · " + styleNames[Math.max(0, indexOfStyle((String) settings.payload))];
        statusText.setText("当前：" + currentSelection + (settings.enabled ? "" : "\n其他配色和苹果Siri AI为 VIP 专属。"));
        statusText.setTextColor(isDark ? 0x80FFFFFF : 0x80000000);
        // The apply button is always enabled at full opacity, with the same blue as the first
        // swatch; the 1000dp corner radius gives it fully rounded ends, and the ripple draws a
        // translucent black press effect over the fill.
        applyButton.setEnabled(true);
        applyButton.setAlpha(1.0F);
        Activity hostActivity1 = activity;
        GradientDrawable background2 = new GradientDrawable();
        background2.setColor(0xFF0A84FF);
        background2.setCornerRadius(CallLabels.dpToPx(hostActivity1, 1000));
        applyButton.setBackground(new RippleDrawable(ColorStateList.valueOf(0x22000000), background2, null));
        applyButton.setTextColor(0xFFFFFFFF);
        // The restore button gets a translucent grey fill and text colour matched to the night
        // mode.
        int destructiveFillColor = isDark ? 0x34FFFFFF : 0x1C696970;
        int destructiveTextColor = isDark ? 0xFFE8E8EC : 0xFF3E3E44;
        Activity hostActivity2 = activity;
        GradientDrawable background3 = new GradientDrawable();
        background3.setColor(destructiveFillColor);
        background3.setCornerRadius(CallLabels.dpToPx(hostActivity2, 1000));
        restoreButton.setBackground(new RippleDrawable(ColorStateList.valueOf(0x22000000), background3, null));
        restoreButton.setTextColor(destructiveTextColor);
        ((TextView) contentLayout.getChildAt(baseChildCount)).setTextColor(isDark ? 0x80FFFFFF : 0x80000000);
        ((TextView) contentLayout.getChildAt(contentLayout.getChildCount() - 1)).setTextColor(isDark ? 0x80FFFFFF : 0x80000000);
    }

    /**
     * Returns a centred, focusable and clickable text button at least 52dp high; its background
     * and text colour are set later by applyTheme.
     */
    public final TextView createActionButton(String text) {
        TextView button = CallLabels.createTextView(activity, text, R.dimen._12sdp, true);
        button.setGravity(Gravity.CENTER);
        button.setMinHeight(CallLabels.dpToPx(activity, 52));
        button.setPadding(CallLabels.getDimensionPx(activity, R.dimen._14sdp), CallLabels.getDimensionPx(activity, R.dimen._10sdp), CallLabels.getDimensionPx(activity, R.dimen._14sdp), CallLabels.getDimensionPx(activity, R.dimen._10sdp));
        button.setFocusable(true);
        button.setClickable(true);
        return button;
    }

    /**
     * A null state is ignored. When the applied payload is unchanged, pendingStyle and
     * selectedStyle are left alone, so whatever is pending survives the refresh; for example a new
     * payload "classic_green" sets both, while "siri_white" changes only pendingStyle.
     */
    public final void updateSettings(SettingsState nextSettings) {
        if (closed || nextSettings == null) {
            return;
        }
        boolean sameSelection = ((String) settings.payload).equals((String) nextSettings.payload);
        settings = nextSettings;
        if (!sameSelection) {
            pendingStyle = (String) nextSettings.payload;
            if (indexOfStyle(pendingStyle) >= 0) {
                selectedStyle = pendingStyle;
            }
        }
        applyTheme();
    }

    /**
     * Builds a vertical column of icon, label and check mark, and stores the icon (classic only),
     * label and check into the fields for the chosen side.
     */
    public final LinearLayout createBrandOption(String label, boolean isSiri) {
        LinearLayout option = new LinearLayout(activity);
        option.setOrientation(LinearLayout.VERTICAL);
        option.setGravity(Gravity.CENTER_HORIZONTAL);
        option.setPadding(CallLabels.getDimensionPx(activity, R.dimen._3sdp), CallLabels.getDimensionPx(activity, R.dimen._5sdp), CallLabels.getDimensionPx(activity, R.dimen._3sdp), 0);
        ImageView iconView = new ImageView(activity);
        if (!isSiri) {
            classicIcon = iconView;
        }
        iconView.setImageResource(isSiri ? R.drawable.cook_brand_siri_white : R.drawable.logo_main_square);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 2 hides the icon from accessibility; the option's own content description speaks for the
        // whole column.
        iconView.setImportantForAccessibility(2);
        int iconSize = CallLabels.getDimensionPx(activity, R.dimen._70sdp);
        if (!isSiri) {
            // inset the square logo by 100/1024 of its size on each side
            int padding = Math.round((float) iconSize * 100.0F / 1024.0F);
            iconView.setPadding(padding, padding, padding, padding);
        }
        option.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView labelView = CallLabels.createTextView(activity, label, R.dimen._10sdp, false);
        labelView.setGravity(Gravity.CENTER);
        labelView.setSingleLine(true);
        option.addView(labelView, new LinearLayout.LayoutParams(-1, -2) {{
            topMargin = CallLabels.getDimensionPx(activity, R.dimen._5sdp);
        }});
        ImageView checkIcon = new ImageView(activity);
        checkIcon.setImportantForAccessibility(2);
        option.addView(checkIcon, new LinearLayout.LayoutParams(CallLabels.getDimensionPx(activity, R.dimen._16sdp), CallLabels.getDimensionPx(activity, R.dimen._16sdp)) {{
            setMargins(CallLabels.getDimensionPx(activity, R.dimen._6sdp), CallLabels.getDimensionPx(activity, R.dimen._6sdp), CallLabels.getDimensionPx(activity, R.dimen._6sdp), CallLabels.getDimensionPx(activity, R.dimen._6sdp));
            gravity = Gravity.CENTER;
        }});
        if (isSiri) {
            siriLabel = labelView;
            siriCheck = checkIcon;
        } else {
            classicLabel = labelView;
            classicCheck = checkIcon;
        }
        option.setContentDescription(label + "，点按选择");
        option.setFocusable(true);
        option.setClickable(true);
        option.setOnClickListener(new BrandOptionClickListener(this, isSiri));
        return option;
    }

    /**
     * Only the selected state and the tick or untick image depend on selected; the label colour
     * depends on the night mode alone.
     */
    public static void setOptionSelected(LinearLayout option, TextView label, ImageView check, boolean selected, boolean isDark) {
        option.setSelected(selected);
        label.setSelected(selected);
        label.setBackground(null);
        label.setTextColor(isDark ? 0xBFFFFFFF : 0xBF000000);
        check.setImageResource(selected ? R.drawable.tick_blue : R.drawable.untick_blue);
    }

    @Override
    public final void close() {
        // A second call returns here, so close can safely be reached more than once.
        if (closed) {
            return;
        }
        closed = true;
        listener = null;
        View backButton = rootView.findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setOnClickListener(null);
        }
        if (defaultOption != null) {
            defaultOption.setOnClickListener(null);
        }
        if (siriOption != null) {
            siriOption.setOnClickListener(null);
        }
        if (applyButton != null) {
            applyButton.setOnClickListener(null);
        }
        if (restoreButton != null) {
            restoreButton.setOnClickListener(null);
        }
        BrandSwatchView[] swatchViews = swatches;
        for (int i = 0, len = swatchViews.length; i < len; i++) {
            View v = swatchViews[i];
            if (v != null) {
                v.setOnClickListener(null);
            }
        }
        rootView.setOnApplyWindowInsetsListener(null);
        // Removes only the views from baseChildCount onward, leaving the container's original
        // children in place.
        if (contentLayout.getChildCount() > baseChildCount) {
            contentLayout.removeViews(baseChildCount, contentLayout.getChildCount() - baseChildCount);
        }
        window.setStatusBarColor(savedStatusBarColor);
        window.setNavigationBarColor(savedNavigationBarColor);
        window.getDecorView().setSystemUiVisibility(savedUiVisibility);
        // Detaches the root from its parent when it has a ViewGroup parent.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // References are dropped last, after every step above has used them.
        for (int i = 0; i < swatches.length; i++) {
            swatches[i] = null;
        }
        classicIcon = null;
        defaultOption = null;
        siriOption = null;
        classicLabel = null;
        siriLabel = null;
        classicCheck = null;
        siriCheck = null;
        statusText = null;
        applyButton = null;
        restoreButton = null;
        optionRow = null;
        swatchesPanel = null;
        contentLayout = null;
        rootView = null;
        baseChildCount = 0;
        window = null;
        activity = null;
        settings = null;
        pendingStyle = null;
    }
}
