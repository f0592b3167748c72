/*
 * Holds the views, preferences and helpers behind one of three settings screens and releases them
 * again, with kind deciding how the loosely typed Object fields are read. The three-argument
 * constructor builds the quick settings page, binding each switch icon to a
 * QuickSettingsController through a QuickSwitchClickListener. applySetting writes one switch
 * change, rebuilds the PanelFlags snapshot and rebinds that controller. For the text size holder,
 * refresh rebuilds the ChannelState and resyncs the sliders before animateHeight resizes the root
 * view. For the corner radius holder, refresh and adjustCornerRadius both end in applyNotchStyle,
 * and close is the teardown for every kind.
 */
package app.notch;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;
import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView;
import com.telrevia.cook.R;

public final class ChannelHolder implements AutoCloseable {
    /**
     * Kind 0: the ChannelState built in refresh and read by animateHeight. Kind 1: the clickable
     * view that applyNotchStyle dims once the radius progress reaches 100.
     */
    public Object resourceCache;
    // kind 0 drives the text size sliders, 1 the corner radius slider, 2 the quick settings page
    public final int kind;
    public Activity activity;
    public View rootView;
    /**
     * Kind 0: primary TextView[], secondary TextSizeSlider[], auxiliary ValueAnimator. Kind 1:
     * primary LiquidSliderView, secondary and resourceCache clickable views, auxiliary
     * CustomRadiusCardView. Kind 2: primary QuickSettingsStore, store QuickSettingsController,
     * auxiliary StandByPreview,
     * resourceCache the Boolean of a write-settings request waiting on the system page.
     */
    public Object primary;
    public Object secondary;
    /**
     * Kind 2: the PanelFlags snapshot, replaced by applySetting after each change. Kinds 0 and 1:
     * the SharedPreferences read for the font style in animateHeight and for the notch border and
     * fill colours in applyNotchStyle.
     */
    public Object prefs;
    /**
     * Kind 1: the SharedPreferences that adjustCornerRadius writes the radius to and that refresh
     * reads it back from.
     */
    public Object store;
    public Object auxiliary;

    /**
     * Sets only kind and leaves every other field null, so the fields must hold the types
     * documented above before refresh, animateHeight or applyNotchStyle run.
     */
    public ChannelHolder(int kind) {
        this.kind = kind;
    }

    /**
     * Wires the quick settings page: it finds each switch view under pageRoot, binds them to
     * initialState, attaches click and checked-change listeners, and creates the StandByPreview
     * last.
     */
    public ChannelHolder(Activity context, View pageRoot, QuickSettingsStore settings) {
        this.kind = 2;
        this.activity = context;
        this.rootView = pageRoot;
        this.primary = settings;
        this.secondary = new MainThreadNotificationRemover(context);
        // Brightness stays on only if the app may write system settings. For example, with
        // brightness on and Settings.System.canWrite false, setting 2 is switched off here, before
        // buildConfig runs again, so initialState and the bound icons already show it off.
        if (settings.buildConfig().brightness && !Settings.System.canWrite(context)) {
            settings.setSettingEnabled(2, false);
        }
        PanelFlags initialState = settings.buildConfig();
        this.prefs = initialState;
        // A single PermissionRequester serves both as the controller's panel listener and as the
        // standby switch listener.
        PermissionRequester handler = new PermissionRequester(this);
        QuickSettingsController manager = new QuickSettingsController();
        if (pageRoot == null) {
            throw new IllegalArgumentException("pageRoot, initialState and listener are required");
        }
        manager.panelListener = handler;
        manager.icon1 = (ImageView) QuickSettingsController.findViewByName(pageRoot, "imgSwitchQuick");
        manager.icon2 = (ImageView) QuickSettingsController.findViewByName(pageRoot, "imgBrightness");
        manager.icon3 = (ImageView) QuickSettingsController.findViewByName(pageRoot, "ivFavoriteContactSwitch");
        manager.icon4 = (ImageView) QuickSettingsController.findViewByName(pageRoot, "imgDefaultPanel");
        manager.icon5 = (ImageView) QuickSettingsController.findViewByName(pageRoot, "imgSwitchLockScreenQuick");
        // When the lock-screen switch's parent is a View, it is handed to TouchTargetExpander; the
        // new object is not kept here.
        if (manager.icon5.getParent() instanceof View) {
            View parent = (View) manager.icon5.getParent();
            if (parent != null) {
                new TouchTargetExpander(parent);
            }
        }
        manager.icon6 = (ImageView) QuickSettingsController.findViewByName(pageRoot, "ivAiModeSwitch");
        manager.switchView = (SwitchView) QuickSettingsController.findViewByName(pageRoot, "stanByModeSwitch");
        manager.icon7 = (ImageView) QuickSettingsController.findViewByName(pageRoot, "imgStepsCountSwitch");
        // Unlike the other views, the hide-idle switch is looked up by tag and must be an
        // ImageView, or construction fails.
        View switchRow = pageRoot.findViewWithTag("cook_hide_idle_quick_switch");
        if (!(switchRow instanceof ImageView)) {
            throw new IllegalStateException("Missing Quick Settings view: hide idle");
        }
        manager.icon8 = (ImageView) switchRow;
        manager.row1 = QuickSettingsController.findViewByName(pageRoot, "llFavoriteContact");
        manager.row2 = QuickSettingsController.findViewByName(pageRoot, "llQuickAskAI");
        manager.row3 = QuickSettingsController.findViewByName(pageRoot, "languageSelectionLayout");
        manager.row4 = QuickSettingsController.findViewByName(pageRoot, "clBrightness");
        manager.row5 = QuickSettingsController.findViewByName(pageRoot, "standByContent");
        // Icons are bound to initialState before any listener is attached.
        manager.bindState(initialState);
        // Each QuickSwitchClickListener carries a switch index from 0 to 7; the hide-idle icon
        // gets 7.
        manager.icon1.setOnClickListener(new QuickSwitchClickListener(manager, 0));
        manager.icon2.setOnClickListener(new QuickSwitchClickListener(manager, 1));
        manager.icon3.setOnClickListener(new QuickSwitchClickListener(manager, 2));
        manager.icon4.setOnClickListener(new QuickSwitchClickListener(manager, 3));
        manager.icon5.setOnClickListener(new QuickSwitchClickListener(manager, 4));
        manager.icon6.setOnClickListener(new QuickSwitchClickListener(manager, 5));
        manager.icon7.setOnClickListener(new QuickSwitchClickListener(manager, 6));
        // The hide-idle icon's state comes from its own preference, off by default, rather than
        // from PanelFlags.
        QuickSettingsController.setSwitchIcon(manager.icon8, QuickSettingsController.getPrefs(manager.icon8).getBoolean("cook_hide_idle_quick", false));
        manager.icon8.setOnClickListener(new QuickSwitchClickListener(manager, 7));
        SwitchView stanBySwitch = manager.switchView;
        // The standby switch keeps its own checked copy, seeded from initialState.standby, in a
        // StandbySwitchHolder that is also its checked-change listener.
        StandbySwitchHolder standByStateHolder = new StandbySwitchHolder();
        standByStateHolder.switchView = stanBySwitch;
        standByStateHolder.listener = handler;
        standByStateHolder.checked = initialState.standby;
        manager.stateHolder = standByStateHolder;
        stanBySwitch.setOnCheckedChangeListener(standByStateHolder);
        this.store = manager;
        // If StandByPreview construction fails, close runs the kind 2 teardown. Because auxiliary
        // is still null, only the remover and the controller are closed, and any cleanup failure
        // is attached as suppressed to the original one.
        try {
            ConditionCheck condition = new ConditionCheck(this, 25);
            this.auxiliary = new StandByPreview(context, pageRoot, settings, condition);
        } catch (RuntimeException | Error failure) {
            // release what was already set up before rethrowing
            try {
                close();
            } catch (RuntimeException | Error cleanupFailure) {
                failure.addSuppressed(cleanupFailure);
            }
            throw failure;
        }
    }

    /**
     * Returns the TextView with viewId under pageRoot, and throws IllegalStateException instead of
     * returning null when it is absent.
     */
    public static TextView findPreviewText(View pageRoot, int viewId) {
        TextView preview = (TextView) pageRoot.findViewById(viewId);
        if (preview == null) {
            throw new IllegalStateException("Missing original notification preview text");
        }
        return preview;
    }

    @Override
    public final void close() {
        switch (this.kind) {
            case 0:
                // Kind 0: any running height animation is stopped and every slider closed before
                // the references are dropped.
                ValueAnimator animator = (ValueAnimator) this.auxiliary;
                if (animator != null) {
                    animator.removeAllUpdateListeners();
                    ((ValueAnimator) this.auxiliary).cancel();
                    this.auxiliary = null;
                }
                if (this.secondary != null) {
                    TextSizeSlider[] scaledSeekBars = (TextSizeSlider[]) this.secondary;
                    for (TextSizeSlider scaledSeekBar : scaledSeekBars) {
                        scaledSeekBar.close();
                    }
                }
                this.secondary = null;
                this.primary = null;
                this.rootView = null;
                this.resourceCache = null;
                this.store = null;
                this.prefs = null;
                this.activity = null;
                return;
            case 1:
                // Kind 1: the slider's and both clickable views' listeners are detached, so none
                // of them can call back into the cleared holder.
                if (this.primary != null) {
                    ((LiquidSliderView) this.primary).setOnValueChangeListener(null);
                    ((LiquidSliderView) this.primary).setOnValueCommitListener(null);
                }
                if (this.secondary != null) {
                    ((View) this.secondary).setOnClickListener(null);
                }
                if (this.resourceCache != null) {
                    ((View) this.resourceCache).setOnClickListener(null);
                }
                this.primary = null;
                this.secondary = null;
                this.resourceCache = null;
                this.auxiliary = null;
                this.store = null;
                this.prefs = null;
                this.rootView = null;
                this.activity = null;
                return;
            default:
                // Every other kind: the preview is closed inside try, so the finally block still
                // releases the remover and the controller when preview.close throws.
                MainThreadNotificationRemover remover = (MainThreadNotificationRemover) this.secondary;
                try {
                    StandByPreview preview = (StandByPreview) this.auxiliary;
                    if (preview != null) {
                        preview.close();
                    }
                } finally {
                    this.auxiliary = null;
                    remover.close();
                    QuickSettingsController controller = (QuickSettingsController) this.store;
                    if (controller != null) {
                        controller.close();
                    }
                    this.store = null;
                    this.prefs = null;
                    this.activity = null;
                    this.rootView = null;
                    this.resourceCache = null;
                }
                return;
        }
    }

    /**
     * Moves the corner radius by deltaPercent, clamped to 0..100, only while the activity can be
     * shown. Example: at 95 with a delta of 10, the sum 105 clamps to 100. If the slider already
     * shows 100, setRadiusProgress and applyNotchStyle run here. The clamped value is then saved
     * under cook_big_notch_corner_radius_v2.
     */
    public final void adjustCornerRadius(int deltaPercent) {
        Activity activity = this.activity;
        if (activity != null && CallLabels.canShowActivity(activity)) {
            int currentRadius = CustomRadiusCardView.getRadiusProgress();
            int clamped = Math.max(0, Math.min(100, currentRadius + deltaPercent));
            // Compared before setValue, because afterwards the slider always equals clamped.
            boolean valueUnchanged = Float.compare(((LiquidSliderView) this.primary).getValue(), clamped) == 0;
            ((LiquidSliderView) this.primary).setValue(clamped);
            // apply the style directly when the slider value stays the same
            if (valueUnchanged) {
                CustomRadiusCardView.setRadiusProgress(Math.max(0, Math.min(100, clamped)));
                applyNotchStyle(clamped);
            }
            ResourceUtils.putIntPreference((SharedPreferences) this.store, "cook_big_notch_corner_radius_v2", clamped);
        }
    }

    /**
     * Animates the root view's height toward a target derived from the three text size sliders. It
     * needs resourceCache to hold a ChannelState and secondary to hold at least three sliders, so
     * for kind 0 refresh must run first.
     */
    public final void animateHeight() {
        // Only one height animation runs at a time; the previous one is stopped first.
        if (this.auxiliary != null) {
            ((ValueAnimator) this.auxiliary).removeAllUpdateListeners();
            ((ValueAnimator) this.auxiliary).cancel();
            this.auxiliary = null;
        }
        ChannelState bindText = (ChannelState) this.resourceCache;
        int progress1 = ((TextSizeSlider[]) this.secondary)[0].currentValue();
        int progress2 = ((TextSizeSlider[]) this.secondary)[1].currentValue();
        int progress3 = ((TextSizeSlider[]) this.secondary)[2].currentValue();
        String fontStyle = ((SharedPreferences) this.prefs).getString("key_font_style", "System");
        float minHeight = bindText.minHeight;
        float maxHeight = bindText.maxHeight;
        int targetHeight;
        int fontHeightCase;
        // Unknown names, including the default System, map to -1 and keep the normal maximum.
        switch (fontStyle) {
            case "McLaren":
                fontHeightCase = 0;
                break;
            case "Baloo Bhai":
                fontHeightCase = 1;
                break;
            case "Museo Moerno":
                fontHeightCase = 2;
                break;
            case "El Messiri":
                fontHeightCase = 3;
                break;
            case "":
                fontHeightCase = 4;
                break;
            case "Bayon":
                fontHeightCase = 5;
                break;
            case "Freeman":
                fontHeightCase = 6;
                break;
            case "RhodiumLibre":
                fontHeightCase = 7;
                break;
            default:
                fontHeightCase = -1;
                break;
        }
        // these fonts get a 10% larger maximum height
        switch (fontHeightCase) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                maxHeight += maxHeight * 0.1f;
                break;
            default:
                break;
        }
        // Example: min 100, max 200 and sliders at 50, 50 and 50 give 100 + 100 × 150/300 = 150.
        // With McLaren the maximum becomes 220, which gives 160. When min equals max, the fraction
        // is skipped.
        if (minHeight == maxHeight) {
            targetHeight = Math.round(maxHeight);
        } else {
            targetHeight = Math.round(minHeight + ((maxHeight - minHeight) * ((progress1 + progress2 + progress3) / 300.0F)));
        }
        // The animation starts from the root view's current height and lasts 100 ms.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(this.rootView.getHeight(), targetHeight);
        this.auxiliary = heightAnimator;
        heightAnimator.setDuration(100L);
        ((ValueAnimator) this.auxiliary).addUpdateListener(new AnimationUpdateListener(this, 1));
        ((ValueAnimator) this.auxiliary).start();
    }

    /**
     * True only when the activity is alive, the holder still has its store and root, and the root
     * is attached and shown.
     */
    public final boolean isShowing() {
        Activity activity = this.activity;
        if (activity != null && !activity.isFinishing() && !this.activity.isDestroyed() && this.store != null && this.rootView != null && this.rootView.isAttachedToWindow() && this.rootView.isShown()) {
            // hidden from accessibility anywhere up the tree counts as not showing
            View current = this.rootView;
            while (current != null) {
                // Value 4 is View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS. The walk goes
                // up until a parent is not a View.
                if (current.getImportantForAccessibility() == 4) {
                    return false;
                }
                ViewParent parent = current.getParent();
                if (parent instanceof View) {
                    current = (View) parent;
                } else {
                    current = null;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Applies one quick settings change. oldNotchState is read before the write, so index 1 can
     * pass both the old and the new value to NotchPageManager and dispatch only on a real change.
     */
    public final void applySetting(int index, boolean value) {
        QuickSettingsStore settings = (QuickSettingsStore) this.primary;
        boolean oldNotchState = settings.buildConfig().quickControls;
        if (index == 1) {
            NotchPageManager.applyManualGeometry(oldNotchState, value);
        }
        if (index == 7) {
            // Index 7 writes timePrefs directly. Turning it off always clears key_show_stepsCount,
            // while turning it on sets that key only on Android Q or later with
            // ACTIVITY_RECOGNITION granted. enable_stand_by_mode always takes the value, and both
            // keys go through one apply.
            boolean allowStepsCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || CookPagePermissions2.hasAllPermissions(this.activity, new String[]{"android.permission.ACTIVITY_RECOGNITION"}));
            SharedPreferences.Editor editor = settings.timePrefs.edit();
            if (!value || allowStepsCount) {
                editor.putBoolean("key_show_stepsCount", value);
            }
            editor.putBoolean("enable_stand_by_mode", value).apply();
        } else {
            settings.setSettingEnabled(index, value);
        }
        // The snapshot is rebuilt after the write, so the controller binds the new state; index 7
        // also refreshes the StandByPreview.
        this.prefs = settings.buildConfig();
        if (index == 1 && oldNotchState != value) {
            NotchFocusController.dispatchPage(1, value);
        }
        ((QuickSettingsController) this.store).bindState((PanelFlags) this.prefs);
        if (index == 7) {
            ((StandByPreview) this.auxiliary).refresh();
        }
    }

    /**
     * Restyles the notch card for a radius progress in the range 0..100.
     */
    public final void applyNotchStyle(float progress) {
        boolean borderEnabled;
        String colorStr;
        int borderColor;
        int fillColor;
        ((View) this.secondary).setAlpha(progress <= 0.0F ? 0.5f : 1.0f);
        ((View) this.resourceCache).setAlpha(progress >= 100.0F ? 0.5f : 1.0f);
        // mutate gives this holder its own drawable state, so changing the radius, stroke and
        // colour does not alter other users of the same resource.
        Drawable drawable = this.activity.getDrawable(R.drawable.bg_black_notch_notification).mutate();
        if (!(drawable instanceof GradientDrawable)) {
            throw new IllegalStateException("Original notification background must be a gradient");
        }
        GradientDrawable background = (GradientDrawable) drawable;
        // Without a border, the corners are square and the stroke is 0. With a border, the radius
        // comes from CustomRadiusCardView and the stroke is the density truncated to int; a
        // density of 2.75, for example, gives a 2 px stroke. Both colour strings go through
        // Color.parseColor, which throws on a malformed value.
        borderEnabled = ((SharedPreferences) this.prefs).getBoolean("isBigNotchBorderEnabled", false);
        colorStr = ((SharedPreferences) this.prefs).getString("notchExpandedBorderColorKey", "#FFFF00FF");
        borderColor = Color.parseColor(colorStr);
        background.setCornerRadius(borderEnabled ? CustomRadiusCardView.getRadius() : 0.0f);
        background.setStroke(borderEnabled ? (int) this.activity.getResources().getDisplayMetrics().density : 0, borderColor);
        colorStr = ((SharedPreferences) this.prefs).getString("NotchColor", "#000000");
        fillColor = Color.parseColor(colorStr);
        background.setColor(fillColor);
        // BackgroundRestorer runs on the card before the new background is set, and the expanded
        // style views under rootView are updated afterwards.
        BackgroundRestorer.restoreBackground((CustomRadiusCardView) this.auxiliary);
        ((CustomRadiusCardView) this.auxiliary).setBackground(background);
        CookUtils.updateExpandedStyleViews(this.rootView);
    }

    /**
     * Reloads the holder's view state from its sources; with no activity it does nothing.
     */
    public final void refresh() {
        switch (this.kind) {
            case 0:
                if (this.activity != null) {
                    // Kind 0: a fresh ChannelState is built from resources and every preview text
                    // is reset to the default typeface. Each slider is then set silently to its
                    // current value, and the text size and alpha follow it. animateHeight then
                    // runs with the new state.
                    this.resourceCache = new ChannelState(this.activity.getResources());
                    TextView[] textViews = (TextView[]) this.primary;
                    for (TextView view : textViews) {
                        view.setTypeface(Typeface.DEFAULT);
                    }
                    TextSizeSlider[] scaledSeekBars = (TextSizeSlider[]) this.secondary;
                    for (TextSizeSlider scaledSeekBar : scaledSeekBars) {
                        float progress = scaledSeekBar.currentValue();
                        LiquidSliderView seekBar = scaledSeekBar.slider;
                        seekBar.setValueSilently(progress);
                        seekBar.invalidate();
                        scaledSeekBar.applyTextSize(progress);
                        scaledSeekBar.updateAlpha(progress);
                    }
                    animateHeight();
                    return;
                }
                return;
            default:
                // The default branch, reached by the corner radius holder, loads the saved radius
                // into CustomRadiusCardView, pushes it silently into the slider and applies it
                // through applyNotchStyle.
                if (this.activity != null) {
                    SharedPreferences preferences = (SharedPreferences) this.store;
                    CustomRadiusCardView.setRadiusProgress(CustomRadiusCardView.readRadiusProgress(preferences));
                    int radiusProgress = CustomRadiusCardView.getRadiusProgress();
                    LiquidSliderView slider = (LiquidSliderView) this.primary;
                    slider.setValueSilently((float) radiusProgress);
                    ((LiquidSliderView) this.primary).invalidate();
                    applyNotchStyle(radiusProgress);
                    return;
                }
                return;
        }
    }
}
