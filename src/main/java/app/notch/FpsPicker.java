/*
 * Drives a refresh-rate picker dialog and a few permission-gate helpers. The variant chosen at
 * construction decides what host holds and how close tears it down: variant 0 wires click
 * listeners onto tagged rows of a dialog view, and refreshLabels redraws those rows from
 * RefreshRateManager's resolved refresh info. The static weather helpers share two keys in the
 * "cook_feature_authorization_gate" preferences. requestWeatherPermission writes them before
 * opening PermissionActivity, isWeatherPending reads them within a 30-minute window, and
 * clearWeatherPending removes them once the activity is reopened with WeatherActivity as its
 * return component.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.notchscreenview.activity.PermissionActivity;
import com.telrevia.cook.R;

public final class FpsPicker implements AutoCloseable {
    /**
     * FPS_VALUES and FPS_TAGS are parallel arrays. Index i pairs a rate with the tag of its dialog
     * row, so both arrays must keep the same length and order. The value 0 is the auto row.
     */
    public static final int[] FPS_VALUES = { 0, 60, 90, 120, 144, 165, 185 };
    public static final String[] FPS_TAGS = {
            "cook_fps_auto", "cook_fps_60", "cook_fps_90", "cook_fps_120",
            "cook_fps_144", "cook_fps_165", "cook_fps_185"
    };
    /**
     * Close behaviour depends on this value. Variant 0 treats host as the dialog View, 1 as a
     * DialogHolder, and 2 as a String key for QuickPermissionGate. Any other value treats host as
     * a Dialog.
     */
    public final int variant;
    public Activity activity;
    public Object host;
    public boolean closed;
    public static long lastChangeMillis;
    /** Variant 2: the permission page was requested once for this gate. */
    public boolean started;
    /** Variant 2: last launch of the permission page, shared by every gate (700 ms throttle). */
    public static long lastLaunchAt;

    /**
     * This constructor leaves activity and host null. The caller must set them for its variant
     * before close, and before isAlive, which dereferences activity.
     */
    public FpsPicker(int variant) {
        this.variant = variant;
    }

    /**
     * The pending keys are removed only when this activity's intent names WeatherActivity as its
     * return component. Other launches leave a pending weather request for isWeatherPending to
     * keep reporting.
     */
    public static void clearWeatherPending(Activity activity) {
        if (activity.getIntent() != null
                && "com.zentenix.notchscreenview.activity.WeatherActivity".equals(
                activity.getIntent().getStringExtra(
                        "cook_permission_return_component"))) {
            activity.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE)
                    .edit()
                    .remove("weather_pending_target")
                    .remove("weather_pending_at")
                    .apply();
        }
    }

    public FpsPicker(Activity activity, View dialog) {
        variant = 0;
        this.activity = activity;
        host = dialog;
        // Each row gets a listener bound to its own rate from the parallel arrays. A tag with no
        // matching view in the dialog is skipped, not treated as an error.
        for (int i = 0; i < FPS_TAGS.length; i++) {
            final int fps = FPS_VALUES[i];
            View row = dialog.findViewWithTag(FPS_TAGS[i]);
            if (row != null) {
                row.setOnClickListener(new ValueClickListener(this, fps, 6));
            }
        }
        View stableRow = dialog.findViewWithTag("cook_stable_mode");
        if (stableRow != null) {
            stableRow.setOnClickListener(new ClickDispatcher5(this, 12));
        }
        if (!closed) {
            // Zeroing the cached info and its timestamp makes the following refreshLabels call
            // resolve refresh info afresh instead of reusing an earlier result.
            RefreshRateManager.cachedInfo = null;
            RefreshRateManager.cachedAtMillis = 0L;
            refreshLabels();
        }
    }

    public boolean isAlive() {
        return !closed && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void close() {
        switch (variant) {
            case 0: {
                // The closed flag makes a second close a no-op. Removing the listeners stops them
                // from acting on this picker after it is closed.
                if (closed) return;
                closed = true;
                View dialog = (View) host;
                for (String tag : FPS_TAGS) {
                    View row = dialog.findViewWithTag(tag);
                    if (row != null) {
                        row.setOnClickListener(null);
                    }
                }
                View stableRow = dialog.findViewWithTag("cook_stable_mode");
                if (stableRow != null) {
                    stableRow.setOnClickListener(null);
                }
                return;
            }
            case 1:
                if (!closed) {
                    closed = true;
                    ((DialogHolder) host).close();
                }
                return;
            case 2: {
                // Variant 2 never sets closed. Instead, activity is nulled before the call, so a
                // repeated close skips clearPendingReturn.
                Activity target = activity;
                activity = null;
                if (target != null) {
                    QuickPermissionGate.clearPendingReturn(target, (String) host);
                }
                host = null;
                return;
            }
            default:
                if (!closed) {
                    closed = true;
                    Dialog dialog = (Dialog) host;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    host = null;
                    activity = null;
                }
                return;
        }
    }

    /**
     * A pending request counts only while its timestamp is positive and no more than 30 minutes
     * old. For example, a startedAt 10 minutes ago gives an age of 600,000 ms, which is at most
     * 1,800,000 and returns true.
     */
    public static boolean isWeatherPending(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "cook_feature_authorization_gate", Context.MODE_PRIVATE);
        if (!"com.zentenix.notchscreenview.activity.WeatherActivity".equals(
                preferences.getString("weather_pending_target", ""))) {
            return false;
        }
        long startedAt = preferences.getLong("weather_pending_at", 0L);
        long age = System.currentTimeMillis() - startedAt;
        // A negative age means the stored time is later than the current clock. Such a record,
        // like one older than 30 minutes, falls through to the cleanup below.
        if (startedAt > 0L && age >= 0L && age <= 30L * 60L * 1000L) {
            return true;
        }
        // Stale or out-of-range records are deleted here, so a later request starts from a clean
        // state.
        preferences.edit()
                .remove("weather_pending_target")
                .remove("weather_pending_at")
                .apply();
        return false;
    }

    /**
     * host is cast to View throughout, so this method applies only to variant 0.
     */
    public void refreshLabels() {
        ShapeParams refresh = RefreshRateManager.resolveRefreshInfo(
                activity, false);
        View summaryView = ((View) host).findViewWithTag("cook_fps_summary");
        TextView summary = summaryView instanceof TextView
                ? (TextView) summaryView : null;
        if (summary != null) {
            // Power saving takes priority, then mode 4 or higher, then mode 2 or higher. Otherwise
            // the device cap (refresh.count) is shown.
            String cap = refresh.enabled
                    ? "省电模式已降至60帧"
                    : (refresh.mode >= 4
                    ? "温度较高，已降至60帧" : (refresh.mode >= 2
                    ? "温控中，已自动降档" : "设备安全上限 " + refresh.count + "帧"));
            summary.setText("屏幕最高 " + Math.round(refresh.scale) + "Hz · " + cap + " · 当前 " + refresh.limit + "帧");
        }
        View tipView = ((View) host).findViewWithTag("cook_fps_runtime_hint");
        TextView tip = tipView instanceof TextView
                ? (TextView) tipView : null;
        // From Android 15 (VANILLA_ICE_CREAM) the text says the chosen rate applies during island
        // animations. Below that, it says the system decides and the selection has no effect.
        String apiText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
                ? "只在超级岛动画时提高帧率，平时交给系统自动调节，不影响其他应用。"
                : "安卓 15 以下由系统自动决定超级岛的帧率，这里的选择暂不生效。";
        if (tip != null) tip.setText(apiText + (refresh.enabled || refresh.mode >= 2 ? "省电或温控生效时会临时降档。" : "超出设备安全上限的档位已锁定。"));
        int current = RefreshRateManager.loadSavedFps(activity);
        int tickId = activity.getResources().getIdentifier(
                "tick_blue", "drawable", activity.getPackageName());
        int untickId = activity.getResources().getIdentifier(
                "untick_blue", "drawable", activity.getPackageName());
        for (int i = 0; i < FPS_TAGS.length; i++) {
            View row = ((View) host).findViewWithTag(FPS_TAGS[i]);
            if (row == null) continue;
            boolean supported;
            // The auto row (value 0) is always selectable. Any other rate must be found in the
            // first six entries of supportedRates, have its flag set, and not exceed
            // refresh.count.
            if (FPS_VALUES[i] == 0) {
                supported = true;
            } else {
                supported = false;
                for (int index = 0; index < 6; index++) {
                    if (RefreshRateManager.supportedRates[index] == FPS_VALUES[i]) {
                        supported = refresh.flags[index];
                        break;
                    }
                }
                // For example, 144 is enabled only if its entry in supportedRates has a true flag
                // and count is at least 144. With count 120, the 144 row is disabled and dimmed to
                // alpha 0.36.
                supported = supported && (FPS_VALUES[i] <= refresh.count);
            }
            row.setEnabled(supported);
            row.setAlpha(supported ? 1.0f : 0.36f);
            View markView = ((View) host).findViewWithTag(FPS_TAGS[i] + "_mark");
            ImageView mark = markView instanceof ImageView
                    ? (ImageView) markView : null;
            if (mark != null) {
                // Only the row whose rate equals the saved fps gets the tick, so at most one row
                // is ticked.
                mark.setImageResource(FPS_VALUES[i] == current ? tickId : untickId);
            }
        }
        View stableMarkView = ((View) host).findViewWithTag(
                "cook_stable_mode_switch");
        ImageView stableMark = stableMarkView instanceof ImageView
                ? (ImageView) stableMarkView : null;
        if (stableMark != null) {
            stableMark.setImageResource(ViewEffectUtils.stableMode ? R.drawable.switch_on_new
                    : R.drawable.switch_off_new);
        }
        View autoDetailView = ((View) host).findViewWithTag(
                "cook_fps_auto_detail");
        TextView autoDetail = autoDetailView instanceof TextView
                ? (TextView) autoDetailView : null;
        if (autoDetail != null)
            autoDetail.setText("自动模式当前将使用 " + refresh.limit + " 帧");
    }

    public static void requestWeatherPermission(Activity activity) {
        // A finishing or destroyed activity returns before writing, so no pending record is left
        // behind without a launch.
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed()) return;
        // The target and timestamp are stored before the launch, so isWeatherPending can see the
        // request once the permission page returns. The return component extra below is the value
        // clearWeatherPending matches.
        activity.getSharedPreferences("cook_feature_authorization_gate", Context.MODE_PRIVATE)
                .edit()
                .putString("weather_pending_target",
                        "com.zentenix.notchscreenview.activity.WeatherActivity")
                .putLong("weather_pending_at", System.currentTimeMillis())
                .apply();
        activity.startActivity(new Intent(activity,
                PermissionActivity.class)
                .putExtra("imfromact",
                        "cook_feature_gate")
                .putExtra(
                        "cook_permission_return_component",
                        "com.zentenix.notchscreenview.activity.WeatherActivity"));
    }

    /**
     * Variant 1 owns a DialogHolder created here. Its close closes that holder once.
     */
    public FpsPicker(Activity activity) {
        variant = 1;
        this.activity = activity;
        host = new DialogHolder(activity);
    }
}
