package app.notch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The auto-disappear page (activity_notch_auto_kill): two expandable steps, the battery
 * optimisation and the auto-start path for the device's maker, with "done" buttons that open the
 * maker's settings screens through SettingsLauncher. Makers without their own steps get the
 * generic card instead. Vendor guide dialogs live in dialogs; close() drops every listener.
 */
public final class AutoDisappearPanel implements AutoCloseable {
    public Activity activity;
    public View root;
    public final DialogHolder dialogs;
    public final ArrayList clickViews = new ArrayList();
    // Step 1 starts open and step 2 closed; ToggleRowUpdater flips them.
    public boolean batteryStepExpanded = true;
    public boolean autoStartStepExpanded = false;
    public boolean closed;

    public AutoDisappearPanel(Activity activity, View root) {
        if (activity == null || root == null) {
            throw new IllegalArgumentException("Auto-disappear Activity and page root are required");
        }
        this.activity = activity;
        this.root = root;
        this.dialogs = new DialogHolder(activity);
        int blue = Color.parseColor("#3478F6");
        setText(R.id.autoStartPathPreview, highlightPath(activity, R.string.auto_start_path, 2, blue));
        setText(R.id.autoStartPath, highlightPath(activity, R.string.auto_start_path, 2, Color.BLACK));
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        ImageView screenshot = root.findViewById(R.id.imgAppearanceScreenShot);
        // The first matching maker wins. Only tecno, infinix and xiaomi get the two steps; the
        // others see the generic card.
        if (manufacturer.contains("tecno")) {
            screenshot.setImageResource(R.drawable.ic_img_tecno_dialogue);
            setText(R.id.batteryPath, highlightPath(activity, R.string.battery_optimization_path_techno, 1, Color.BLACK));
            setText(R.id.batteryPathPreview, highlightPath(activity, R.string.battery_optimization_path_techno, 1, blue));
            setVisibility(R.id.otherOptimization, View.GONE);
            bindClick(R.id.batteryDone, new SettingsLauncher(this, 2));
            bindClick(R.id.autoStartDone, new SettingsLauncher(this, 3));
        } else if (manufacturer.contains("infinix")) {
            setVisibility(R.id.otherOptimization, View.GONE);
            screenshot.setImageResource(R.drawable.ic_img_infinix_dialogue);
            setText(R.id.batteryPath, highlightPath(activity, R.string.battery_optimization_path_infinex, 1, Color.BLACK));
            bindClick(R.id.batteryDone, new SettingsLauncher(this, 4));
            bindClick(R.id.autoStartDone, new SettingsLauncher(this, 3));
        } else if (manufacturer.contains("xiaomi")) {
            // Without the MIUI power centre the Infinix screenshot is shown instead.
            if (!hasComponent(activity, "com.miui.securitycenter", "com.miui.powercenter.PowerMainActivity")) {
                screenshot.setImageResource(R.drawable.ic_img_infinix_dialogue);
            }
            setVisibility(R.id.otherOptimization, View.GONE);
            setText(R.id.batteryPath, highlightPath(activity, R.string.battery_optimization_path_xiomi1, 1, Color.BLACK));
            setText(R.id.batteryPathPreview, highlightPath(activity, R.string.battery_optimization_path_xiomi2, 1, blue));
            bindClick(R.id.batteryDone, new SettingsLauncher(this, 5));
            bindClick(R.id.autoStartDone, new SettingsLauncher(this, 0));
        } else {
            int deviceText = R.id.txt_allDevice;
            if (manufacturer.contains("oppo")) {
                deviceText = R.id.txt_oppoDevice;
                setText(deviceText, highlightPath(activity, R.string.battery_optimization_path_oppo, 2, blue));
            } else if (manufacturer.contains("vivo")) {
                deviceText = R.id.txt_vivoDevice;
            } else {
                setText(deviceText, highlightPath(activity, R.string.auto_start_path, 2, blue));
            }
            setVisibility(deviceText, View.VISIBLE);
            setVisibility(R.id.otherOptimization, View.VISIBLE);
            setVisibility(R.id.batteryOptimization, View.GONE);
            setVisibility(R.id.autoKillOptimization, View.GONE);
        }
        bindClick(R.id.notchAppearanceSwitch, new ToggleRowUpdater(this, root, 0));
        bindClick(R.id.notchKillSwitch, new ToggleRowUpdater(this, root, 1));
        bindClick(R.id.otherDone, new SettingsLauncher(this, 1));
    }

    /**
     * Colours and bolds the last place segments of a path written with ">" (or "<") between its
     * steps. A path of fewer than three segments is left plain.
     */
    public static SpannableString highlightPath(Context context, int stringRes, int place, int color) {
        String text = context.getString(stringRes);
        SpannableString spannable = new SpannableString(text);
        String[] parts = text.split(text.contains(">") ? ">" : "<", -1);
        if (parts.length <= 2 || place <= 0) {
            return spannable;
        }
        int searchEnd = text.length();
        for (int i = 0; i < place && i < parts.length; i++) {
            String part = parts[parts.length - 1 - i].trim();
            int start = text.lastIndexOf(part, searchEnd - part.length());
            int end = start + part.length();
            searchEnd = start;
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static Intent componentIntent(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    public static boolean hasComponent(Context context, String packageName, String className) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean isAlive() {
        return !closed && activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The maker's own screen could not be opened: the app details page with a hint. */
    public final void openFallback() {
        if (isAlive()) {
            CallLabels.openAppDetailsSettings(activity);
        }
    }

    public final void setViewsVisibility(int[] ids, int visibility) {
        if (closed) {
            return;
        }
        for (int id : ids) {
            setVisibility(id, visibility);
        }
    }

    public final void setVisibility(int id, int visibility) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public final void setText(int id, CharSequence text) {
        View view = root.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public final void bindClick(int id, Runnable action) {
        View view = root.findViewById(id);
        if (view == null) {
            return;
        }
        // Clicks after close, or once the activity is going, do nothing.
        view.setOnClickListener(v -> {
            if (isAlive()) {
                action.run();
            }
        });
        clickViews.add(view);
    }

    @Override
    public final void close() {
        if (closed) {
            return;
        }
        closed = true;
        for (Object view : clickViews) {
            ((View) view).setOnClickListener(null);
        }
        clickViews.clear();
        dialogs.close();
        root = null;
        activity = null;
    }
}
