/*
 * Owns the small charging-animation slot of a NativeScene. It binds the slot's layout, its
 * CustomNotchChargingView and that view's Lottie child, reads battery snapshots, and writes the
 * field text chosen in preferences. Methods that touch views first check that they run on the main
 * looper and throw if not. playAnimation and close both start with cancelAll, which increments
 * generation and cancels the pending ChargingCheckTask and every GuardedTask in pendingRequests.
 * close also stops the view, hides the slot and clears the handler, and a second close does
 * nothing.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.customviews.CustomNotchChargingView;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

public final class ChargingNotchController implements AutoCloseable {
    public final NativeScene host;
    public final BillingPrefs settings;
    public final BillingPrefs fieldSettings;
    public final ChargeTelemetry batteryReader;
    public final FlexibleRelativeLayout root;
    public final CustomNotchChargingView chargingView;
    public final LottieAnimationView animationView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ScreenWatchdog refreshTask = new ScreenWatchdog(this, 1);
    /**
     * Holds GuardedTask entries. cancelAll iterates over a copy of this set, so the set can change
     * while each task is cancelled.
     */
    public final HashSet pendingRequests = new HashSet<>();

    public CallbackDispatcher listener;
    public BatterySnapshot battery;
    public ChargingCheckTask pendingUpdate;
    public String state = "idle";
    public boolean visible;
    public boolean animating;
    public boolean closed;
    /** Whether the animation last started is the full-charge one. */
    public boolean fullCharge;
    /**
     * Incremented by every cancelAll, including the one inside close.
     */
    public long generation;

    /**
     * Must run on the main thread. It throws NullPointerException when the slot view or
     * R.id.chargingNotchAnimation is missing, and IllegalStateException when the first child is
     * not a LottieAnimationView.
     */
    public ChargingNotchController(NativeScene host) {
        assertMainThread();
        this.host = Objects.requireNonNull(host);
        this.settings = new BillingPrefs(this.host.service, 2);
        this.fieldSettings = new BillingPrefs(this.host.service, 1);
        this.batteryReader = ChargeTelemetry.getInstance(this.host.service);

        View layoutView = this.host.state.smallSlot(NotchLayoutType.CHARGING_ANIMATION).view;
        Objects.requireNonNull(layoutView);
        this.root = (FlexibleRelativeLayout) layoutView;

        CustomNotchChargingView notchView = (CustomNotchChargingView) this.root.findViewById(R.id.chargingNotchAnimation);
        Objects.requireNonNull(notchView);
        this.chargingView = notchView;

        View child = this.chargingView.getChildAt(0);
        if (child instanceof LottieAnimationView) {
            this.animationView = (LottieAnimationView) child;
        } else {
            throw new IllegalStateException("Actual charging character child is absent");
        }
    }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Charging native owner requires Main");
        }
    }

    /**
     * Returns false once close has run, and also while the host reports the service as inactive.
     */
    public final boolean canShow() {
        return this.closed == false && this.host.isActiveService(this.host.service);
    }

    /**
     * All earlier work is cancelled before the new GuardedTask runs a TaskRunner for the given
     * name. The returned task is the caller's handle for cancelling it.
     */
    public final GuardedTask playAnimation(String name, ResultCallback12 callback) {
        assertMainThread();
        this.cancelAll();
        GuardedTask task = new GuardedTask(this, callback, false);
        TaskRunner runner = new TaskRunner(this, name, task);
        task.runGuarded(runner);
        return task;
    }

    @Override
    public final void close() {
        assertMainThread();
        if (closed) {
            return;
        }
        cancelAll();
        // closed is set after cancelAll, so tasks cancelled during that call still see the
        // controller as open.
        closed = true;
        chargingView.stop();
        reset();
        listener = null;
        root.setVisibility(View.GONE);
        host.state.setSmallVisibility(NotchLayoutType.CHARGING_ANIMATION, View.GONE);
        // A null token removes every callback and message on this handler, not only refreshTask,
        // which reset already removed.
        handler.removeCallbacksAndMessages(null);
        state = "closed";
    }

    public final void cancelAll() {
        ++generation;
        ChargingCheckTask update = pendingUpdate;
        if (update != null) {
            handler.removeCallbacks(update);
            pendingUpdate = null;
        }
        Iterator<GuardedTask> requests = (new ArrayList<GuardedTask>(pendingRequests)).iterator();

        while (requests.hasNext()) {
            requests.next().cancel();
        }
    }

    public final boolean isListed() {
        return host.views.smallScroller.allChildren.contains(root);
    }

    /**
     * On a RuntimeException the failure is only logged. If buildSnapshot threw, the previous
     * snapshot is returned unchanged. If recording the sample threw, battery already holds the new
     * snapshot but the text is not refreshed.
     */
    public final BatterySnapshot readBattery() {
        NativeScene host = this.host;
        assertMainThread();

        try {
            battery = batteryReader.buildSnapshot(BatteryStatus.read(host.service, null));
            ChargingHistoryStore.getInstance(host.service)
                    .recordPowerSample(battery, SystemClock.elapsedRealtime());
            updateText();
        } catch (RuntimeException e) {
            Log.w("CookChargingSmall", "Battery read failed", e);
        }

        return battery;
    }

    /**
     * The stored preference index is mapped to a FieldType, with PERCENT as the default. When
     * there is no snapshot, or the resolved unit is PERCENT, the field text is set to null.
     */
    public final void updateText() {
        BillingPrefs prefs = fieldSettings;
        FieldType[] types = FieldType.values();
        int stored = prefs.prefs.getInt("cook_charging_small_field_v1", 0);
        FieldType percent = FieldType.PERCENT;
        FieldType selected = (FieldType) BillingPrefs.valueOrDefault(types, stored, percent);
        BatterySnapshot snapshot = battery;
        CustomNotchChargingView view = chargingView;

        if (snapshot != null && BillingPrefs.resolveUnit(selected, snapshot) != percent) {
            String text;
            snapshot = battery;
            FieldType unit = BillingPrefs.resolveUnit(selected, snapshot);

            // Ordinals 1 to 4 select capacity, temperature, power and voltage formatting. Any
            // other ordinal shows the level with a percent sign, for example level 57 gives "57%",
            // or empty text when the level is negative.
            switch (unit.ordinal()) {
                case 1:
                    text = CookLauncherUtils.formatCapacity(snapshot);
                    break;
                case 2:
                    text = CookLauncherUtils.formatTemperature(snapshot);
                    break;
                case 3:
                    text = CookLauncherUtils.formatPower(snapshot);
                    break;
                case 4:
                    text = CookLauncherUtils.formatVoltage(snapshot);
                    break;
                default:
                    if (snapshot.level >= 0) {
                        text = ResourceUtils.appendIntAndString(new StringBuilder(), snapshot.level, "%");
                    } else {
                        text = "";
                    }
                    break;
            }

            view.setFieldText(text);
        } else {
            view.setFieldText(null);
        }
    }

    public final boolean isAnimationShown() {
        boolean shown;
        // A visibility of 0 is View.VISIBLE.
        if (host.state.smallSlot(NotchLayoutType.CHARGING_ANIMATION).visibility == 0) {
            shown = true;
        } else {
            shown = false;
        }

        return shown;
    }

    /**
     * Stops the refresh loop and clears the field text but leaves generation and pending tasks
     * untouched.
     */
    public final void reset() {
        animating = false;
        handler.removeCallbacks(refreshTask);
        chargingView.setFieldText(null);
    }
}
