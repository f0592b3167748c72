package app.notch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.telrevia.cook.R;

/**
 * The charging settings panel of the charging page, built in code under the page root. Each row
 * shows the stored choice and opens its option dialog; buildPanel() redraws the rows from the
 * "time_pref_key" prefs. Create and close it on the main thread.
 */
public final class ChargingPanel implements AutoCloseable {
    public static final String[] CONNECT_LABELS = {"卡片", "动画", "先卡片后动画"};
    public static final String[] STYLE_LABELS = {"常规岛", "大岛"};
    public static final String[] BACKGROUND_LABELS = {"动画", "黑色"};
    public static final String[] FIELD_LABELS = {"电量", "剩余容量", "温度", "功率", "电压"};
    public static final String[] CHART_LABELS = {"24 小时电量", "7 天电量", "本次功率", "24 小时温度"};

    public Activity activity;
    public Context context;
    public final BillingPrefs chargingPrefs;
    public final String hintText = "先打开充电提醒";
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 4);
    public LinearLayout block;
    public boolean closed;

    public ChargingPanel(Activity activity, View root) {
        if (activity == null || root == null) {
            throw new IllegalArgumentException("activity and root are required");
        }
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            throw new IllegalStateException("Charging panel must be used on the main thread");
        }
        this.activity = activity;
        this.context = activity;
        this.chargingPrefs = new BillingPrefs(activity, 2);
        block = new LinearLayout(activity);
        block.setOrientation(LinearLayout.VERTICAL);
        block.setTag("cook_charging_resident_block");
        contentParent(root).addView(block, new ViewGroup.LayoutParams(-1, -2));
        chargingPrefs.prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        buildPanel();
    }

    /** The view the block is appended to: the content of a scrolling root, else the root itself. */
    public static ViewGroup contentParent(View root) {
        if ((root instanceof ScrollView || root instanceof NestedScrollView)
                && ((ViewGroup) root).getChildCount() > 0 && ((ViewGroup) root).getChildAt(0) instanceof ViewGroup) {
            return (ViewGroup) ((ViewGroup) root).getChildAt(0);
        }
        if (root instanceof ViewGroup) {
            return (ViewGroup) root;
        }
        throw new IllegalStateException("Charging page root has no container");
    }

    /** True while the panel is open and the charging feature is active. */
    public final boolean isEnabled() {
        return activity != null && !closed && CookUtils.isCapabilityActive(activity, "feature.charging");
    }

    /** Rebuilds the rows from the stored choices. */
    public final void buildPanel() {
        if (closed || activity == null) {
            return;
        }
        block.removeAllViews();
        android.content.SharedPreferences prefs = chargingPrefs.prefs;
        BatterySnapshot battery = null;
        try {
            battery = ChargeTelemetry.getInstance(activity).buildSnapshot(BatteryStatus.read(activity, null));
        } catch (RuntimeException e) {
            android.util.Log.w("CookChargingPanel", "Battery read failed", e);
        }
        TextView header = label(18.0F, true);
        header.setText("常驻充电岛");
        header.setTag("cook_charging_resident_header");
        block.addView(header);

        NotifyMode connect = chargingPrefs.getConnectStyle();
        addRow("插电时显示", CONNECT_LABELS[connect.ordinal()],
                new ClickAction2(this, true, null, new TaskRunner(this, CONNECT_LABELS, connect, 6)));
        PanelStyle style = (PanelStyle) BillingPrefs.valueOrDefault(PanelStyle.values(),
                prefs.getInt("cook_charging_expanded_style_v1", 0), PanelStyle.REGULAR);
        addRow("展开样式", STYLE_LABELS[style.ordinal()],
                new ClickAction2(this, true, null, new TaskRunner(this, STYLE_LABELS, style, 7)));
        BackgroundStyle background = (BackgroundStyle) BillingPrefs.valueOrDefault(BackgroundStyle.values(),
                prefs.getInt("cook_charging_expanded_bg_v1", 0), BackgroundStyle.ANIMATION);
        addRow("展开背景", BACKGROUND_LABELS[background.ordinal()],
                new ClickAction2(this, true, null, new TaskRunner(this, BACKGROUND_LABELS, background, 8)));
        FieldType field = (FieldType) BillingPrefs.valueOrDefault(FieldType.values(),
                prefs.getInt("cook_charging_small_field_v1", 0), FieldType.PERCENT);
        // PERCENT is always there; the others need the reading the system reports.
        boolean[] supported = {true,
                battery != null && battery.remainingCapacity > 0,
                battery != null && battery.temperature != Integer.MIN_VALUE,
                battery != null && !Float.isNaN(battery.power),
                battery != null && battery.voltage > 0};
        addRow("小岛右侧显示", FIELD_LABELS[field.ordinal()],
                new ClickAction2(this, true, null, new DispatchTask5(this, FIELD_LABELS, supported, field, 1)));
        ChartRange chart = (ChartRange) BillingPrefs.valueOrDefault(ChartRange.values(),
                prefs.getInt("cook_charging_chart_v1", 0), ChartRange.PERCENT_24H);
        boolean hasPower = battery != null && !Float.isNaN(battery.power);
        addRow("大岛曲线", CHART_LABELS[chart.ordinal()],
                new ClickAction2(this, true, null, new ActionTask3(this, CHART_LABELS, hasPower, chart, 0)));
        int capacity = prefs.getInt("cook_charging_design_capacity_v1", 0);
        addRow("电池设计容量", capacity >= 1000 && capacity <= 30000 ? capacity + " mAh" : "自动",
                new ClickAction2(this, true, null, new Runnable() {
                    @Override
                    public void run() {
                        showCapacityDialog();
                    }
                }));

        // The switches work only while the charging alerts are on; otherwise they show the hint.
        boolean alertsOn = chargingPrefs.isEnabled();
        addSwitch("锁屏时显示", "cook_charging_in_lock_screen_v1", true, alertsOn);
        addSwitch("充满后保持显示", "cook_charging_full_behavior_v1", false, alertsOn);
    }

    /** Asks for the battery design capacity in mAh; ChargingSettingsListener kind 0 stores it. */
    public final void showCapacityDialog() {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("1000 - 30000");
        final ChargingSettingsListener listener = new ChargingSettingsListener(this, 0);
        new AlertDialog.Builder(activity)
                .setTitle("电池设计容量")
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    int value = 0;
                    try {
                        value = text.isEmpty() ? 0 : Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        value = 0;
                    }
                    listener.accept(value);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final TextView label(float sizeSp, boolean bold) {
        TextView text = new TextView(activity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setTextColor(CookUiHelper.resolveColorAttr(activity, android.R.attr.textColorPrimary, 0xFF000000));
        if (bold) {
            text.setTypeface(text.getTypeface(), android.graphics.Typeface.BOLD);
        }
        int pad = dp(8);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        return text;
    }

    public final void addRow(String title, String value, View.OnClickListener listener) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(48));
        TextView name = label(15.0F, false);
        row.addView(name, new LinearLayout.LayoutParams(0, -2, 1.0F));
        name.setText(title);
        TextView current = label(14.0F, false);
        current.setAlpha(0.6F);
        current.setText(value);
        row.addView(current, new LinearLayout.LayoutParams(-2, -2));
        row.setOnClickListener(listener);
        block.addView(row, new LinearLayout.LayoutParams(-1, -2));
    }

    public final void addSwitch(String title, final String key, final boolean defaultValue, boolean available) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(48));
        TextView name = label(15.0F, false);
        name.setText(title);
        row.addView(name, new LinearLayout.LayoutParams(0, -2, 1.0F));
        boolean on = chargingPrefs.prefs.getBoolean(key, defaultValue);
        ImageView toggle = new ImageView(activity);
        toggle.setImageResource(on ? R.drawable.switch_on_new : R.drawable.switch_off_new);
        LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(dp(44), dp(28));
        toggleParams.rightMargin = dp(16);
        row.addView(toggle, toggleParams);
        // The write triggers buildPanel() through the prefs listener, which redraws the switch.
        row.setOnClickListener(new ClickAction(this, available, new Runnable() {
            @Override
            public void run() {
                chargingPrefs.prefs.edit().putBoolean(key, !chargingPrefs.prefs.getBoolean(key, defaultValue)).apply();
            }
        }, 1));
        block.addView(row, new LinearLayout.LayoutParams(-1, -2));
    }

    public final int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public final void close() {
        // A second close does nothing; from here on isEnabled() is false.
        if (closed) {
            return;
        }
        closed = true;
        chargingPrefs.prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        if (block != null) {
            block.removeAllViews();
            ViewGroup parent = (ViewGroup) block.getParent();
            if (parent != null) {
                parent.removeView(block);
            }
        }
        block = null;
        activity = null;
        context = null;
    }
}
