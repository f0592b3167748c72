/*
 * Builds a settings screen entirely in code for a glass visual effect: a mode selector, three live
 * preview cards, four sliders and two toggles. onCreate picks a palette from the night-mode bits,
 * builds the view tree, then syncs the mode buttons and toggle pills with the stored settings.
 * Every control writes through CookGlassSettings and then refreshes the previews. Mode changes and
 * onResume also reapply the window backdrop from CookLiquidGlassEngine.resolveProfile. The view
 * helpers read the palette fields and fill the modeButtons and previews lists, so buildPage must
 * run after the colors are set and before any update method.
 */
package cook.glass;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class CookLiquidGlassActivity extends Activity {
    /**
     * Mode buttons in creation order, each tagged with its Integer mode value; updateSelection
     * compares those tags with the stored mode.
     */
    private final List<TextView> modeButtons = new ArrayList<>();
    /**
     * Every preview glass view made by addPreview, so that refreshPreviews can reload each profile
     * after a setting changes.
     */
    private final List<CookGlassView> previews = new ArrayList<>();
    private boolean dark;
    /**
     * Palette fields, assigned in onCreate before buildPage because text, card and roundRect read
     * them while views are created.
     */
    private int pageBackground;
    private int cardBackground;
    private int primaryText;
    private int secondaryText;
    /**
     * Stays null until buildPage runs, so updateCapability may only be called after
     * setContentView.
     */
    private TextView capability;
    /**
     * Returned by addToggleRow and restyled by updateToggles; styleToggle skips a null one.
     */
    private TextView dynamicToggle;
    private TextView powerToggle;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Masks out every uiMode bit except the night bits, so only an explicit night setting
        // selects the dark palette.
        dark = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        pageBackground = dark ? Color.rgb(19, 20, 24) : Color.rgb(244, 246, 250);
        cardBackground = dark ? Color.rgb(39, 40, 46) : Color.WHITE;
        primaryText = dark ? Color.WHITE : Color.rgb(20, 22, 28);
        secondaryText = dark ? Color.rgb(182, 184, 193) : Color.rgb(96, 100, 112);
        getWindow().setStatusBarColor(pageBackground);
        // With a light page the status bar gets the light flag, so its icons draw dark enough to
        // read on the pale background.
        if (!dark) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // buildPage must come first: updateSelection walks modeButtons and updateToggles styles
        // the toggle views, and both are empty or null until the page exists.
        setContentView(buildPage());
        updateSelection();
        updateToggles();
    }

    @Override protected void onResume() {
        super.onResume();
        // Rechecked each time the activity returns to the foreground, so the tier and cross-window
        // blur text reflect the current state.
        updateCapability();
        CookGlassBackdropController.applyToWindow(this, getWindow(), CookLiquidGlassEngine.resolveProfile(this, 0));
    }

    private View buildPage() {
        ScrollView scroll = new ScrollView(this);
        // Stretches the content to at least the viewport height, so the page background still
        // fills the screen when the content is short.
        scroll.setFillViewport(true);
        scroll.setFitsSystemWindows(true);
        scroll.setBackgroundColor(pageBackground);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(18), dp(18), dp(18), dp(34));
        scroll.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = text("‹", 32, primaryText, true);
        back.setGravity(Gravity.CENTER);
        back.setBackground(roundRect(cardBackground, dp(18), 0));
        back.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { finish(); } });
        top.addView(back, new LinearLayout.LayoutParams(dp(45), dp(35)));
        TextView title = text("液态玻璃视觉", 13, primaryText, true);
        title.setGravity(Gravity.CENTER);
        top.addView(title, new LinearLayout.LayoutParams(0, dp(35), 1));
        TextView reset = text("重置", 13, Color.rgb(0, 112, 255), true);
        reset.setGravity(Gravity.CENTER);
        reset.setBackground(roundRect(cardBackground, dp(18), 0));
        reset.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            // Resets the stored visual settings, then recreates the activity. Slider positions are
            // read from settings only while the page is built, so a rebuild is what shows the
            // reset values.
            CookGlassSettings.resetVisual(CookLiquidGlassActivity.this); recreate();
        }});
        top.addView(reset, new LinearLayout.LayoutParams(dp(58), dp(35)));
        root.addView(top);

        capability = text("", 12, secondaryText, false);
        capability.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams capabilityParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        capabilityParams.setMargins(0, dp(7), 0, dp(15));
        root.addView(capability, capabilityParams);

        LinearLayout modes = new LinearLayout(this);
        modes.setPadding(dp(5), dp(5), dp(5), dp(5));
        modes.setBackground(roundRect(cardBackground, dp(21), 0));
        String[] labels = {"关闭", "标准", "高质量", "自动"};
        // The stored mode numbers, kept parallel to labels. Each button's tag holds its value so
        // the selection can be found without an index.
        int[] values = {0, 1, 2, 3};
        for (int i = 0; i < labels.length; i++) {
            final int value = values[i];
            TextView mode = text(labels[i], 13, secondaryText, true);
            mode.setGravity(Gravity.CENTER);
            mode.setTag(Integer.valueOf(value));
            mode.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                // Stores the mode, restyles the buttons and refreshes previews, rewrites the
                // capability text, then applies a freshly resolved profile to the window backdrop.
                CookGlassSettings.setMode(CookLiquidGlassActivity.this, value);
                updateSelection(); updateCapability();
                CookGlassBackdropController.applyToWindow(CookLiquidGlassActivity.this, getWindow(),
                        CookLiquidGlassEngine.resolveProfile(CookLiquidGlassActivity.this, 0));
            }});
            modeButtons.add(mode);
            // Zero width with weight 1 splits the strip evenly among the four buttons.
            modes.addView(mode, new LinearLayout.LayoutParams(0, dp(42), 1));
        }
        root.addView(modes, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Each call adds a card whose role number selects the glass role and sample text; role 1
        // gets a shorter card than roles 2 and 3.
        addPreview(root, "通知岛 · 亮色背景", 1,
                new int[]{0xFFF8D8AD, 0xFFB8DBFF, 0xFFF4B7DD});
        addPreview(root, "音乐岛 · 专辑色彩", 2,
                new int[]{0xFF441F84, 0xFF147BD1, 0xFFE74982});
        addPreview(root, "天气岛 · 深色背景", 3,
                new int[]{0xFF071321, 0xFF185276, 0xFF1C2D4C});

        addSectionTitle(root, "玻璃参数");
        LinearLayout params = card();
        // Percent sliders show the stored fraction times 100 and save the value divided by 100.
        // For example, opacity 0.75 shows 75, and releasing at 75 saves 0.75. Blur is shown and
        // saved unscaled.
        addSlider(params, "玻璃透明度", 30, 90, Math.round(CookGlassSettings.getOpacity(this) * 100),
                "%", new ValueSaver() { @Override public void save(float value) {
                    CookGlassSettings.setOpacity(CookLiquidGlassActivity.this, value / 100F);
                }});
        addSlider(params, "模糊强度", 0, 60, Math.round(CookGlassSettings.getBlur(this)),
                "", new ValueSaver() { @Override public void save(float value) {
                    CookGlassSettings.setBlur(CookLiquidGlassActivity.this, value);
                }});
        addSlider(params, "折射强度", 0, 72, Math.round(CookGlassSettings.getRefraction(this) * 100),
                "%", new ValueSaver() { @Override public void save(float value) {
                    CookGlassSettings.setRefraction(CookLiquidGlassActivity.this, value / 100F);
                }});
        addSlider(params, "高光强度", 15, 100, Math.round(CookGlassSettings.getHighlight(this) * 100),
                "%", new ValueSaver() { @Override public void save(float value) {
                    CookGlassSettings.setHighlight(CookLiquidGlassActivity.this, value / 100F);
                }});
        root.addView(params);

        addSectionTitle(root, "自动适配");
        LinearLayout toggles = card();
        dynamicToggle = addToggleRow(toggles, "动态色彩", "音乐和天气使用内容色彩",
                new View.OnClickListener() { @Override public void onClick(View view) {
                    // Flips the flag by reading the current value and storing its negation, then
                    // restyles the pill and refreshes the previews.
                    CookGlassSettings.setDynamicColor(CookLiquidGlassActivity.this,
                            !CookGlassSettings.dynamicColor(CookLiquidGlassActivity.this));
                    updateToggles(); refreshPreviews();
                }});
        powerToggle = addToggleRow(toggles, "省电时自动降级", "降低模糊与动态折射负载",
                new View.OnClickListener() { @Override public void onClick(View view) {
                    CookGlassSettings.setDowngradeOnPowerSave(CookLiquidGlassActivity.this,
                            !CookGlassSettings.downgradeOnPowerSave(CookLiquidGlassActivity.this));
                    // Also rewrites the capability line, because its tier comes from
                    // resolveProfile, which may depend on this power-save setting.
                    updateToggles(); updateCapability(); refreshPreviews();
                }});
        TextView motion = text("已跟随系统“减少动画”设置", 12, secondaryText, false);
        motion.setPadding(dp(16), dp(12), dp(16), dp(16));
        toggles.addView(motion);
        root.addView(toggles);

        TextView tip = text("调整后自动保存；关闭后完整恢复原视觉。性能不足、跨窗口模糊不可用或省电时会自动降级。",
                12, secondaryText, false);
        tip.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipParams.setMargins(dp(4), dp(18), dp(4), 0);
        root.addView(tip, tipParams);
        return scroll;
    }

    private LinearLayout card() {
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackground(roundRect(cardBackground, dp(22), 0));
        return view;
    }
    /**
     * Stacks a gradient FrameLayout holding the glass view first and the text column second, so
     * the text draws on top of the glass. The glass is created at full morph progress and added to
     * previews.
     */
    private void addPreview(LinearLayout root, String name, final int role, int[] colors) {
        TextView label = text(name, 15, primaryText, true);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(dp(4), dp(22), dp(4), dp(8));
        root.addView(label, labelParams);

        FrameLayout background = new FrameLayout(this);
        background.setPadding(dp(14), dp(14), dp(14), dp(14));
        background.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors));
        final CookGlassView glass = new CookGlassView(this);
        glass.setRole(role);
        glass.setMorphProgress(1F);
        // -1 is MATCH_PARENT. The glass is 78dp tall for role 1 inside a 132dp card, and 112dp for
        // the other roles inside 166dp.
        FrameLayout.LayoutParams glassParams = new FrameLayout.LayoutParams(-1, dp(role == 1 ? 78 : 112));
        glassParams.gravity = Gravity.CENTER;
        glassParams.setMargins(dp(10), dp(10), dp(10), dp(10));
        background.addView(glass, glassParams);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(dp(30), 0, dp(30), 0);
        String first = role == 1 ? "超级岛 Pro"
                : role == 2 ? "Liquid Dreams" : "晴 · 28°C";
        String second = role == 1 ? "液态玻璃视觉测试通知"
                : role == 2 ? "Cook Captain" : "空气优 · 微风";
        content.addView(text(first, 17, Color.WHITE, true));
        TextView subtitle = text(second, 12, 0xCCFFFFFF, false);
        content.addView(subtitle);
        background.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        background.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
            // Tapping anywhere on the card sets the preview's activity level to 1.
            glass.setActivityLevel(1F);
        }});
        previews.add(glass);
        root.addView(background, new LinearLayout.LayoutParams(-1, dp(role == 1 ? 132 : 166)));
    }

    private void addSectionTitle(LinearLayout root, String value) {
        TextView title = text(value, 14, primaryText, true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(4), dp(22), dp(4), dp(8));
        root.addView(title, params);
    }

    /**
     * Builds a label row and a SeekBar for a min..max range. The bar itself runs 0..max-min, so
     * every conversion adds or subtracts min.
     */
    private void addSlider(LinearLayout root, String label, final int min, final int max, int value,
                            final String suffix, final ValueSaver saver) {
        final TextView valueView = text(value + suffix, 13, Color.rgb(0, 112, 255), true);
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(text(label, 14, primaryText, true), new LinearLayout.LayoutParams(0, dp(34), 1));
        row.addView(valueView, new LinearLayout.LayoutParams(dp(62), dp(34)));
        row.setPadding(dp(16), dp(8), dp(12), 0);
        root.addView(row);

        SeekBar seek = new SeekBar(this);
        seek.setMax(max - min);
        // Clamps the starting value into range. For example, blur with range 0..60 and a stored 80
        // starts at progress 60. The listener is attached afterwards, so this setProgress triggers
        // no callback.
        seek.setProgress(Math.max(0, Math.min(max - min, value - min)));
        // Tinting the drawables needs API 21 or later; older devices keep the default colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seek.getProgressDrawable().setTint(Color.rgb(0, 112, 255));
            seek.getThumb().setTint(Color.WHITE);
        }
        seek.setPadding(dp(12), 0, dp(12), dp(8));
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar view, int progress, boolean user) {
                // Only updates the text during a drag. For example, progress 45 on the 30..90
                // opacity slider shows 75%.
                valueView.setText((progress + min) + suffix);
            }
            @Override public void onStartTrackingTouch(SeekBar view) { }
            @Override public void onStopTrackingTouch(SeekBar view) {
                // The value is saved once, when the touch ends, rather than on every progress
                // step, and the previews are refreshed only then.
                saver.save(view.getProgress() + min);
                refreshPreviews();
            }
        });
        root.addView(seek, new LinearLayout.LayoutParams(-1, dp(42)));
    }

    /**
     * The whole row is the click target, and the returned pill TextView is left blank for
     * styleToggle to fill in.
     */
    private TextView addToggleRow(LinearLayout root, String title, String subtitle, View.OnClickListener click) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), dp(10), dp(12), dp(10));
        LinearLayout labels = new LinearLayout(this);
        labels.setOrientation(LinearLayout.VERTICAL);
        labels.addView(text(title, 14, primaryText, true));
        labels.addView(text(subtitle, 11, secondaryText, false));
        row.addView(labels, new LinearLayout.LayoutParams(0, dp(48), 1));
        TextView toggle = text("", 12, Color.WHITE, true);
        toggle.setGravity(Gravity.CENTER);
        row.addView(toggle, new LinearLayout.LayoutParams(dp(58), dp(32)));
        row.setOnClickListener(click);
        root.addView(row);
        return toggle;
    }

    private void updateCapability() {
        // Tier 0 gives the fallback label, 3 the AGSL refraction label and 2 the blur label; any
        // other tier gives the compatible-appearance label.
        int qualityTier = CookLiquidGlassEngine.resolveProfile(this, 0).qualityTier;
        String quality = qualityTier == 0 ? "旧视觉回退"
                : qualityTier == 3 ? "Android 13+ AGSL 折射档"
                : qualityTier == 2 ? "Android 12 模糊档" : "兼容外观档";
        capability.setText(quality + " · 跨窗口模糊" + (CookGlassCapability.isCrossWindowBlurEnabled(this) ? "可用" : "已降级"));
    }

    private void updateSelection() {
        int selected = CookGlassSettings.getMode(this);
        for (TextView button : modeButtons) {
            // Unboxes the tag set in buildPage. Every button in modeButtons carries an Integer
            // tag, so the cast holds.
            boolean active = ((Integer) button.getTag()).intValue() == selected;
            button.setTextColor(active ? Color.rgb(0, 112, 255) : secondaryText);
            // The inactive background uses color 0, which is fully transparent, so only the
            // selected button shows a tinted pill.
            button.setBackground(active ? roundRect(dark ? 0xFF263B5E : 0xFFEDF4FF, dp(16), 0) : roundRect(0, dp(16), 0));
        }
        refreshPreviews();
    }

    private void updateToggles() {
        styleToggle(dynamicToggle, CookGlassSettings.dynamicColor(this));
        styleToggle(powerToggle, CookGlassSettings.downgradeOnPowerSave(this));
    }

    private void styleToggle(TextView view, boolean enabled) {
        // Guards against being called before addToggleRow has assigned the view.
        if (view == null) return;
        view.setText(enabled ? "开启" : "关闭");
        view.setBackground(roundRect(enabled ? Color.rgb(0, 112, 255) : (dark ? 0xFF575861 : 0xFFD4D5DA),
                dp(16), 0));
    }

    private TextView text(String value, int size, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // Passes the current typeface so the family is kept and only the bold style is added.
        if (bold) view.setTypeface(view.getTypeface(), Typeface.BOLD);
        return view;
    }

    private GradientDrawable roundRect(int color, float radius, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        // Stroke is a color, not a width; 0 means no border, and any other value draws a 1dp
        // outline in that color.
        if (stroke != 0) drawable.setStroke(dp(1), stroke);
        return drawable;
    }

    private void refreshPreviews() { for (CookGlassView preview : previews) preview.refreshProfile(); }
    /**
     * Converts dp to pixels with rounding. For example, at density 2.75, dp(18) is 49.5, which
     * rounds to 50.
     */
    private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
    /**
     * Receives the slider's absolute value, progress plus min, which each caller scales before
     * storing.
     */
    private interface ValueSaver { void save(float value); }
}
