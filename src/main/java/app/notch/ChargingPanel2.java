/*
 * Runs a charging details panel that lives in its own window and is driven on the main thread.
 * updateContent turns a BatterySnapshot into a percent label, a status line, a progress bar, a set
 * of stat tiles and a trend chart. show plays the spring shrink from the panel's current rect
 * toward the small island. dismiss, which close also calls, cancels the animators, drops every
 * view reference and removes the window view. A non-null panelView marks a live panel, dismissing
 * blocks a second shrink, and lastChartTime limits how often the chart is redrawn.
 */
package app.notch;

import android.util.TypedValue;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.AutoSizeableTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class ChargingPanel2 implements AutoCloseable {
    public final NativeScene host;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final NotifController controller;
    /**
     * Kind 14 action; both show and dismiss remove it from mainHandler before tearing the panel
     * down.
     */
    public final DeferredAction hideRunnable = new DeferredAction(this, 14);
    public FrameLayout panelRoot;
    public TouchInterceptLayout panelView;
    public WindowManager.LayoutParams panelLayoutParams;
    public WindowManager windowManager;
    public boolean visible;
    public LottieAnimationView animationView;
    public LottieAnimationView secondAnimationView;
    public TextView percentText;
    public TextView infoText;
    public FrameLayout barTrack;
    public View fillBar;
    public ViewGroup rowContainer;
    public TrendChartView chart;
    /**
     * When SQUARE, the source and charger-limit tiles are left out and the tile list is cut to
     * eight.
     */
    public PanelStyle panelStyle;
    public TouchInterceptLayout secondaryPanel;
    public ValueAnimator animator;
    /**
     * elapsedRealtime of the last chart refresh; 0 means the chart has not been drawn yet, so the
     * next update draws it.
     */
    public long lastChartTime;
    /**
     * Set when the shrink starts and cleared again by dismiss.
     */
    public boolean dismissing;
    public int accentColor;
    /**
     * -1 is the ARGB value 0xFFFFFFFF, opaque white.
     */
    public int textColor = -1;

    public ChargingPanel2(NativeScene host, NotifController controller) {
        this.host = host;
        this.controller = controller;
    }

    // Shrinks the panel back into the small island, then removes it.
    public final void show() {
        // Touches views and animators, so it refuses to run off the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Charging panel requires Main");
        if (panelView != null) {
            // A call made while the shrink is already running is ignored.
            if (dismissing) return;
            dismissing = true;
            // The listener, the pending hide and any running view animation are cleared so they
            // cannot act on the panel mid-shrink.
            controller.setListener(null);
            mainHandler.removeCallbacks(hideRunnable);
            panelRoot.animate().setListener(null).cancel();
            View smallIsland = host.views.realIcon;
            View smallLayout = host.views.realSmallLayout;
            int[] startRect = measureStartRect(smallIsland, smallLayout);
            // If the island is not attached or has no size, there is no target rect, so the panel
            // is removed at once without animating.
            if (startRect == null) { dismiss(); return; }
            int pw = panelRoot.getWidth(), ph = panelRoot.getHeight();
            float sx = panelRoot.getScaleX(), sy = panelRoot.getScaleY();
            // Visual rect of the scaled panel as {left, top, width, height}, centred horizontally
            // with top 0. For example pw=400 and sx=0.5 give left round(400*0.5/2)=100 and width
            // 200.
            int[] endRect = new int[]{Math.round(pw * (1f - sx) / 2f), 0, Math.round(sx * pw), Math.round(sy * ph)};
            // Scale and alpha are reset to 1 after the visual size is captured in endRect.
            panelRoot.setScaleX(1f);
            panelRoot.setScaleY(1f);
            panelRoot.setAlpha(1f);
            FrameLayout panel = panelRoot;
            // Starting alpha of the first child is passed to the update listener, or 1 when the
            // panel has no children.
            float contentAlpha = panel.getChildCount() > 0 ? panel.getChildAt(0).getAlpha() : 1f;
            DampedSpringInterpolator curve = new DampedSpringInterpolator(200.0f, 0.7f);
            float expanded = 0.8f;
            animator = ValueAnimator.ofFloat(0.0f, expanded);
            // The animator covers only 0 to 0.8 of the spring and its duration is scaled to match.
            // If the curve reports 500 ms, the run lasts 400 ms, and the linear interpolator keeps
            // value proportional to time.
            animator.setDuration(Math.round(curve.getDurationMillis() * expanded));
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(
                new NotchLayoutAnimator(this, animator, panel, startRect, endRect, curve, contentAlpha)
            );
            animator.addListener(new AnimatorActionListener(this, animator, false, 1));
            animator.start();
        }
    }

    @Override
    public final void close() {
        dismiss();
    }

    public final void updateContent(BatterySnapshot data) {
        if (panelView == null || data == null) return;
        // A negative level means the level is unknown and leaves the label empty.
        percentText.setText(data.level >= 0 ? ResourceUtils.concatInt(new StringBuilder(), data.level, "%") : "");
        StringBuilder statusText = new StringBuilder(CookLauncherUtils.formatChargeStatus(data));
        String modeText = data.charging ? CookLauncherUtils.formatSource(data) : "";
        if (!modeText.isEmpty()) statusText.append(" · ").append(modeText);
        String remainingText = "";
        // Remaining time appears only when it is known and the battery is not full. 135 minutes
        // gives "2 小时" followed by the formatted 15 minutes, 120 gives just "2 小时", and 45 gives
        // "45 分钟".
        if (data.remainingMinutes >= 0 && !data.full) {
            String dur = data.remainingMinutes >= 60
                ? (data.remainingMinutes / 60) + " 小时" + (data.remainingMinutes % 60 > 0 ? StringFormatter.formatWithUnit(data.remainingMinutes % 60, " ", " 分钟") : "")
                : data.remainingMinutes + " 分钟";
            remainingText = ResourceUtils.concat2(dur, "充满");
        }
        if (!remainingText.isEmpty()) statusText.append(" · ").append(remainingText);
        infoText.setText(statusText.toString());
        // An unknown level draws an empty bar.
        int progress = data.level >= 0 ? data.level : 0;
        ViewGroup.LayoutParams fillParams = fillBar.getLayoutParams();
        // Fill width is proportional to track width. A 300 px track at level 57 gives
        // round(171.0)=171.
        int fillWidth = Math.round(barTrack.getWidth() * progress / 100.0f);
        // Layout params change only when the width differs and the track has been measured. An
        // unmeasured track (width 0) reposts this update with the same data for after layout.
        if (fillParams.width != fillWidth && barTrack.getWidth() > 0) {
            fillParams.width = fillWidth;
            fillBar.setLayoutParams(fillParams);
        } else if (barTrack.getWidth() == 0) {
            barTrack.post(new DeferredAction2(this, 7, data));
        }

        // Each entry is {label, value}. Index 0 goes to the lower small label and index 1 to the
        // large value label.
        List<String[]> rows = new ArrayList();
        // NaN marks power as unavailable.
        if (!Float.isNaN(data.power)) rows.add(new String[]{"功率", CookLauncherUtils.formatPower(data)});
        // Current is shown only while charging. From 1000 mA up it becomes amps with two decimals,
        // so 1530 gives "1.53A" and 850 gives "850mA".
        if (data.currentMa >= 0 && data.charging) rows.add(new String[]{"电流", data.currentMa >= 0 ? (data.currentMa >= 1000 ? String.format(Locale.ROOT, "%.2fA", data.currentMa / 1000.0f) : data.currentMa + "mA") : ""});
        if (data.voltage > 0) rows.add(new String[]{"电压", CookLauncherUtils.formatVoltage(data)});
        // Integer.MIN_VALUE marks an unknown temperature.
        if (data.temperature != Integer.MIN_VALUE) rows.add(new String[]{"温度", CookLauncherUtils.formatTemperature(data)});
        ChargingAlertController controllerData = (ChargingAlertController) controller.target;
        String addedText = "";
        // The charge added is computed against the controller's baseline. The mAh difference is
        // preferred when the baseline scale is positive and the remaining capacity exceeds it
        // (2000 to 2600 gives "+600"). Otherwise the percent rise is used (40 to 65 gives "+25%").
        if (data.charging && controllerData.batteryLevel >= 0 && data.level >= 0) {
            if (controllerData.batteryScale > 0 && data.remainingCapacity > 0 && data.remainingCapacity > controllerData.batteryScale) {
                addedText = "+" + (data.remainingCapacity - controllerData.batteryScale);
            } else if (data.level > controllerData.batteryLevel) {
                addedText = "+" + (data.level - controllerData.batteryLevel) + "%";
            }
        }
        // The row label follows the suffix: a '%' value gets the percent label, otherwise the mAh
        // label.
        if (!addedText.isEmpty()) rows.add(new String[]{addedText.endsWith("%") ? "本次已充" : "本次已充 mAh", addedText});
        if (data.cycleCount >= 0) rows.add(new String[]{"循环", ResourceUtils.concatInt(new StringBuilder(), data.cycleCount, " 次")});
        if (data.remainingCapacity > 0) rows.add(new String[]{"剩余容量 mAh", String.valueOf(data.remainingCapacity)});
        ChargeTelemetry stats = ChargeTelemetry.getInstance(host.service);
        Context serviceContext = host.service;
        Context appContext = serviceContext.getApplicationContext();
        int designCapacity = (appContext == null ? serviceContext : appContext).getSharedPreferences("time_pref_key", Context.MODE_PRIVATE).getInt("cook_charging_design_capacity_v1", 0);
        // A missing stored value (0) or one outside 1000–30000 mAh falls back to the device
        // default capacity.
        if (designCapacity < 1000 || designCapacity > 30000) designCapacity = DeviceInfo2.getDefaultCapacity(serviceContext);
        // Average measured full-charge capacity, or -1 when nothing was recorded yet.
        int fullChargeMah;
        // Count and sum are read under the telemetry object's lock so they come from the same
        // state.
        synchronized (stats) {
            int count = stats.prefs.getInt("full_mah_count", 0);
            if (count <= 0) {
                fullChargeMah = -1;
            } else {
                // Average of recorded full charges. A sum of 9000 over 2 records gives 4500.
                fullChargeMah = Math.round(stats.prefs.getFloat("full_mah_sum", 0.0F) / count);
            }
        }
        // Capacity health is shown only when the ratio to the design capacity is plausible.
        int health;
        int ratio;
        // For example 4500 over a design of 5000 gives ratio 90 and health 90. 5250 gives 105,
        // which is capped to 100. 5750 gives 115, which is rejected as -1.
        if (fullChargeMah > 0 && designCapacity > 0 && (ratio = Math.round(fullChargeMah * 100.0F / designCapacity)) >= 50 && ratio <= 110) {
            health = Math.min(100, ratio);
        } else {
            health = -1;
        }
        // Without a measured percentage, the battery health code is mapped to a label through
        // toZeroBased. Unmapped codes give "" and the tile is skipped.
        String healthText = health > 0 ? health + "%" : switch (ResourceUtils.toZeroBased(data.health)) {
            case 0 -> "良好";
            case 1 -> "过热";
            case 2 -> "老化";
            case 3 -> "过压";
            case 4 -> "过冷";
            case 5 -> "故障";
            default -> "";
        };
        if (!healthText.isEmpty()) rows.add(new String[]{"健康", healthText});
        if (panelStyle != PanelStyle.SQUARE) {
            String modeTextCopy = data.charging ? CookLauncherUtils.formatSource(data) : "";
            if (!modeTextCopy.isEmpty()) rows.add(new String[]{"方式", modeTextCopy});
            if (data.chargerPower > 0) rows.add(new String[]{"充电器上限", ResourceUtils.concatInt(new StringBuilder(), data.chargerPower, "W")});
        } else if (rows.size() > 8) {
            rows = rows.subList(0, 8);
        }
        Context context = rowContainer.getContext();
        ViewGroup container = rowContainer;
        boolean grid = container instanceof GridLayout;
        int size = rows.size();
        // More than six tiles use four columns; otherwise three. Seven tiles give 4 columns.
        int cols = size > 6 ? 4 : 3;
        // Tiles are rebuilt only when the tile count or the grid's column count changes. Otherwise
        // the existing tiles are reused and only their text is reset below.
        boolean rebuild = container.getChildCount() != size || grid && ((GridLayout) container).getColumnCount() != cols;
        if (rebuild) container.removeAllViews();
        if (grid) ((GridLayout) container).setColumnCount(cols);
        if (rebuild) {
            for (int i = 0; i < size; i++) {
                LinearLayout itemView = new LinearLayout(context);
                itemView.setOrientation(LinearLayout.VERTICAL);
                itemView.setGravity(Gravity.CENTER);
                int paddingV = dpToPx(context, 6.0F);
                itemView.setPadding(dpToPx(context, 10.0F), paddingV, dpToPx(context, 10.0F), paddingV);
                GradientDrawable bg = new GradientDrawable();
                // Tile background is the accent colour at alpha 61 of 255, about 24%.
                bg.setColor(withAlpha(accentColor, 61));
                bg.setCornerRadius(dpToPx(context, 12.0F));
                itemView.setBackground(bg);
                // Child 0 is the 14 sp value label and child 1 is the 9 sp name label at alpha
                // 153. The text loop below depends on this order.
                TextView valueLabel = createLabel(context, 14.0F, textColor, R.font.ios_semi_bold);
                if (grid) {
                    valueLabel.setGravity(Gravity.CENTER);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        // In a grid the value shrinks from 14 to 8 sp in steps of 1, with unit 2
                        // being TypedValue.COMPLEX_UNIT_SP, so long values fit the cell. Before
                        // API 27 the AndroidX interface is used instead.
                        valueLabel.setAutoSizeTextTypeUniformWithConfiguration(8, 14, 1, 2);
                    } else if (valueLabel instanceof AutoSizeableTextView) {
                        ((AutoSizeableTextView)valueLabel).setAutoSizeTextTypeUniformWithConfiguration(8, 14, 1, 2);
                    }
                }
                // Width fills the cell in a grid (-1) or wraps in a row (-2); height is fixed at
                // 18 dp.
                itemView.addView(valueLabel, new LinearLayout.LayoutParams(grid ? -1 : -2, dpToPx(context, 18.0F)));
                itemView.addView(createLabel(context, 9.0F, withAlpha(textColor, 153), R.font.ios_medium));
                int margin = dpToPx(context, 3.0F);
                if (grid) {
                    // An undefined start (Integer.MIN_VALUE) with weight 1 and width 0 makes every
                    // column share the grid width equally.
                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(Integer.MIN_VALUE, 1.0f), GridLayout.spec(Integer.MIN_VALUE, 1.0f));
                    lp.width = 0;
                    lp.setMargins(margin, margin, margin, margin);
                    itemView.setLayoutParams(lp);
                } else {
                    // In a row layout each tile wraps its width, fills the height, keeps 6 dp of
                    // space at its end and is at least 62 dp wide.
                    ViewGroup.MarginLayoutParams lpx = new LinearLayout.LayoutParams(-2, -1);
                    lpx.setMarginEnd(dpToPx(context, 6.0F));
                    itemView.setMinimumWidth(dpToPx(context, 62.0F));
                    itemView.setLayoutParams(lpx);
                }
                container.addView(itemView);
            }
        }
        // Relies on the container holding exactly rows.size() tiles, which the rebuild check above
        // ensures.
        for (int i = 0; i < rows.size(); i++) {
            ViewGroup item = (ViewGroup)rowContainer.getChildAt(i);
            ((TextView)item.getChildAt(0)).setText(rows.get(i)[1]);
            ((TextView)item.getChildAt(1)).setText(rows.get(i)[0]);
        }
        long now = SystemClock.elapsedRealtime();
        // The chart is redrawn at most every 10 seconds.
        if (chart != null && (lastChartTime == 0L || now - lastChartTime >= 10000L)) {
            lastChartTime = now;
            Context chartContext = host.service;
            Context chartAppContext = chartContext.getApplicationContext();
            SharedPreferences chartPrefs = (chartAppContext != null ? chartAppContext : chartContext).getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
            // The stored index is resolved against ChartRange.values(), with PERCENT_24H given as
            // the fallback.
            ChartRange range = (ChartRange) BillingPrefs.valueOrDefault(
                ChartRange.values(),
                chartPrefs.getInt("cook_charging_chart_v1", 0),
                ChartRange.PERCENT_24H
            );
            long currentTime = System.currentTimeMillis();
            ChargingHistoryStore historyStore = ChargingHistoryStore.getInstance(host.service);
            // Switches on ordinal: 2 is live power, 3 is temperature, and any other range is
            // battery percent.
            switch (range.ordinal()) {
                case 2:
                    ArrayList<AnimationFrame> powerSamples;
                    synchronized (historyStore) {
                        // The samples are copied under the store's lock and then iterated outside
                        // it.
                        powerSamples = new ArrayList(historyStore.powerSamples);
                    }
                    long now2 = SystemClock.elapsedRealtime();
                    // The x-axis runs from the first sample's timestamp to now, or covers the last
                    // minute when there are no samples. The y maximum is at least 10 and rounded
                    // up to a multiple of 10, so a peak of 23.4 W gives 30.
                    long startMs = powerSamples.isEmpty() ? now2 - 60000L : powerSamples.get(0).timestamp;
                    float max = 10.0f;
                    for (AnimationFrame sample : powerSamples) {
                        max = Math.max(max, sample.progress);
                    }
                    chart.setData(powerSamples, startMs, now2, 0.0f, (float)Math.ceil(max / 10.0f) * 10.0f, "W", accentColor, true, "插电后开始记录功率");
                    // Returning here ends updateContent, since the chart is the last step.
                    return;
                default:
                    boolean monthRange = range == ChartRange.PERCENT_7D;
                    // PERCENT_7D spans 7 days (604800000 ms); every other percent range spans 24
                    // hours (86400000 ms).
                    long rangeMs = monthRange ? 604800000L : 86400000L;
                    chart.setData(
                        historyStore.getChartPoints(1, rangeMs, currentTime),
                        currentTime - rangeMs,
                        currentTime,
                        0.0f,
                        100.0f,
                        "%",
                        accentColor,
                        false,
                        getHistoryHint(historyStore, currentTime)
                    );
                    return;
                case 3:
                    // Temperature over the last 24 hours. The axis covers at least 20–45 ℃ and
                    // widens to include every point, so a reading of 18.6 makes the floor 18.
                    ArrayList<AnimationFrame> weekPoints = historyStore.getChartPoints(2, 86400000L, currentTime);
                    float minT = 20.0f;
                    float maxT = 45.0f;
                    for (AnimationFrame point : weekPoints) {
                        minT = Math.min(minT, point.progress);
                        maxT = Math.max(maxT, point.progress);
                    }
                    chart.setData(
                        weekPoints,
                        currentTime - 86400000L,
                        currentTime,
                        (float)Math.floor(minT),
                        (float)Math.ceil(maxT),
                        "℃",
                        accentColor,
                        false,
                        getHistoryHint(historyStore, currentTime)
                    );
            }
        }
    }

    public final WindowManager getWindowManager() {
        if (windowManager == null) {
            Context context = host.service;
            // Fetched once and cached. A null system service makes requireNonNull throw with the
            // message "window manager".
            WindowManager rawManager = context.getSystemService(WindowManager.class);
            Objects.requireNonNull(rawManager, "window manager");
            windowManager = WindowBlurBridge.installBridge(context, rawManager);
        }
        return windowManager;
    }

    /**
     * Tears everything down and resets dismissing. A repeat call finds panelView null, so it skips
     * window removal and onPanelDismissed.
     */
    public final void dismiss() {
        mainHandler.removeCallbacks(hideRunnable);
        controller.setListener(null);
        ValueAnimator oldAnimator = animator;
        animator = null;
        if (oldAnimator != null) oldAnimator.cancel();
        TouchInterceptLayout old = secondaryPanel;
        secondaryPanel = null;
        if (old != null) ViewStateTracker.stopTracking(old);
        if (animationView != null) animationView.cancelAnimation();
        if (secondAnimationView != null) secondAnimationView.cancelAnimation();
        TouchInterceptLayout root = panelView;
        panelView = null;
        dismissing = false;
        panelRoot = null;
        rowContainer = null;
        chart = null;
        if (root != null) {
            // A removal that fails is only logged. The host is told the panel is gone whenever a
            // root existed.
            try { getWindowManager().removeViewImmediate(root); } catch (RuntimeException e) { Log.w("CookChargingPanel", "Charging panel already removed", e); }
            this.host.config.onPanelDismissed();
        }
    }

    // Position and size of the small island relative to the panel window, or null if it is not laid out.
    private int[] measureStartRect(View smallIsland, View smallLayout) {
        // Returns null if any view is missing or the island has not been laid out.
        if (panelView == null || smallIsland == null || smallLayout == null) return null;
        if (!smallIsland.isAttachedToWindow() || smallIsland.getWidth() <= 0 || smallIsland.getHeight() <= 0) return null;
        int[] islandXY = new int[2];
        int[] layoutXY = new int[2];
        smallIsland.getLocationOnScreen(islandXY);
        smallLayout.getLocationOnScreen(layoutXY);
        // The island's screen offset inside smallLayout is added to smallLayout's window position.
        // That point is then made relative to the panel window's position.
        int sourceX = AppSupport.getWindowX(smallLayout) + islandXY[0] - layoutXY[0];
        int sourceY = AppSupport.getWindowY(smallLayout) + islandXY[1] - layoutXY[1];
        return new int[]{sourceX - AppSupport.getWindowX(panelView), sourceY - AppSupport.getWindowY(panelView), smallIsland.getWidth(), smallIsland.getHeight()};
    }

    public static int dpToPx(Context context, float value) {
        // For example 6 dp at density 2.75 gives round(16.5)=17 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits (mask 0xFFFFFF) and replaces the alpha byte. withAlpha(0xFF336699,
        // 61) gives 0x3D336699.
        return color & 16777215 | alpha << 24;
    }

    public static String getHistoryHint(ChargingHistoryStore historyStore, long value) {
        long firstSampleMs;
        synchronized (historyStore) {
            // History is loaded under the store's lock. With no charge entries the hint says
            // recording starts today; otherwise it says there is not yet enough data for a curve.
            historyStore.loadFromFile(value);
            firstSampleMs = historyStore.chargeEntries.isEmpty() ? -1L : ((TimedRange) historyStore.chargeEntries.get(0)).timeMillis;
        }
        return firstSampleMs < 0 ? "从今天开始记录" : "记录还不够画曲线";
    }

    public static LottieAnimationView createAnimationView(ContextThemeWrapper inflater, ChargingCallback data) {
        LottieAnimationView animationView = new LottieAnimationView(inflater);
        // -1 loops forever and FIT_START anchors the artwork at the top-left. A failure to load
        // the asset is logged and returns an empty view.
        animationView.setRepeatCount(-1);
        animationView.setScaleType(ImageView.ScaleType.FIT_START);
        try {
            animationView.setAnimation(data.asset);
        } catch (RuntimeException e) {
            Log.w("CookChargingPanel", "Charging character unavailable", e);
        }
        return animationView;
    }

    public static TextView createLabel(Context context, float textSize, int textColor, int resId) {
        TextView labelView = new TextView(context);
        // Size is in sp, on a single line, without extra font padding. If the font resource fails
        // to load, the default bold typeface is used.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        labelView.setTextColor(textColor);
        labelView.setSingleLine(true);
        labelView.setIncludeFontPadding(false);
        try {
            labelView.setTypeface(ResourcesCompat.getFont(context, resId));
        } catch (RuntimeException e) {
            labelView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return labelView;
    }
}
