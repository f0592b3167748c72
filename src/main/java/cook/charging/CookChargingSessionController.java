/*
 * Coordinates showing and hiding the charging animation over a power session. Power connect and
 * disconnect increment powerSessionGeneration and cancel any pending hide. onAnimationShown makes
 * the views visible, records the time and, unless continuous mode is on, schedules forceHideNow
 * after the configured duration. forceHideNow pushes hide state through reflective calls, then
 * posts a final-state pass at once and again after 1800 ms; both passes are dropped if the session
 * generation has changed. onContinuousChanged, called from the settings switch, either shows the
 * animation again or switches to a timed hide. The counters and pendingHide are guarded by the
 * class lock.
 */
package cook.charging;

import managers.ChargingStateManager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import cook.diagnostics.CookCrashReporter;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class CookChargingSessionController {
    private static final String TAG = "CookChargingSession";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Voids a scheduled auto-hide runnable; cancelPendingLocked increments it.
     */
    private static long generation = 0L;
    /**
     * Voids the final-state passes posted by forceHideNow; power events and the switch to
     * continuous mode increment it.
     */
    private static long powerSessionGeneration = 0L;
    /**
     * The one queued auto hide, or null when none is queued.
     */
    private static java.lang.Runnable pendingHide = null;

    private CookChargingSessionController() {
    }

    public static void onPowerConnected(Context context) {
        CookCrashReporter.mark(context, "CHARGING_POWER_CONNECTED");
        synchronized (CookChargingSessionController.class) {
            powerSessionGeneration++;
            // A new session drops any auto hide left from the previous one.
            cancelPendingLocked();
            Log.d(TAG, "power session connected");
        }
    }

    public static void onPowerDisconnected(Context context) {
        CookCrashReporter.mark(context, "CHARGING_POWER_DISCONNECTED");
        synchronized (CookChargingSessionController.class) {
            powerSessionGeneration++;
            cancelPendingLocked();
            if (context != null) {
                // The generation is incremented first, so the passes posted here capture the new
                // session token. The class lock is reentrant, so the synchronized blocks inside
                // forceHideNow do not block.
                forceHideNow(context.getApplicationContext());
            }
            Log.d(TAG, "power session disconnected");
        }
    }

    public static void forceHideNow(Context context) {
        if (context == null) {
            return;
        }

        // The charging view state is private to the app, so it is reached through reflection.
        try {
            // A failure in this reflective step is logged, and the final-state passes below are
            // still scheduled.
            Class<?> managerClass = Class.forName("aaaaaaaaaaaaa.c1");
            Object instance = managerClass.getField("a").get(null);

            Method firstFlagSetter = managerClass.getMethod("w", boolean.class);
            firstFlagSetter.invoke(instance, false);

            Method secondFlagSetter = managerClass.getMethod("c0", boolean.class);
            secondFlagSetter.invoke(instance, false);

            Method visibilitySetter = managerClass.getMethod("b0", int.class);
            visibilitySetter.invoke(instance, 0);

            managerClass.getField("g").set(null, null);

            Class<?> serviceHelperClass = Class.forName("com.zentenix.notchscreenview.service.MyAccesibilityService$b");
            serviceHelperClass.getMethod("e").invoke(null);
        } catch (Throwable e) {
            Log.w(TAG, "charging collapse request failed", e);
        }

        // The token is read after the reflective step; any later power event or switch to
        // continuous mode voids both passes.
        final long sessionToken;
        synchronized (CookChargingSessionController.class) {
            sessionToken = powerSessionGeneration;
        }

        Runnable hideFinalState = new Runnable() {
            @Override
            public void run() {
                synchronized (CookChargingSessionController.class) {
                    if (sessionToken != powerSessionGeneration) {
                        return;
                    }
                }
                // The final state is applied unless the device is still charging in continuous
                // mode.
                if (!isCharging(context) || !CookChargingDuration.isContinuous(context)) {
                    finalizeHiddenState();
                }
            }
        };

        // The same runnable is posted twice, at once and after 1800 ms, and each run checks the
        // token on its own.
        MAIN.post(hideFinalState);
        MAIN.postDelayed(hideFinalState, 1800L);

        Log.d(TAG, "charging animation hidden");
    }

    /**
     * Repeats the reflective hide with View.GONE, then also sets the view held in field b to GONE,
     * clears its animation, and updates the scroller.
     */
    private static void finalizeHiddenState() {
        try {
            Class<?> managerClass = Class.forName("aaaaaaaaaaaaa.c1");
            Object instance = managerClass.getField("a").get(null);

            managerClass.getMethod("w", boolean.class).invoke(instance, false);
            managerClass.getMethod("c0", boolean.class).invoke(instance, false);
            managerClass.getMethod("b0", int.class).invoke(instance, View.GONE);

            managerClass.getField("g").set(null, null);

            Field effectViewField = managerClass.getField("d");
            Object effectView = effectViewField.get(null);
            if (effectView != null) {
                effectView.getClass().getMethod("r").invoke(effectView);
            }

            Field chargingViewField = managerClass.getField("b");
            Object chargingView = chargingViewField.get(null);
            // The direct view calls are made only when the field holds a View.
            if (chargingView instanceof View) {
                ((View) chargingView).clearAnimation();
                ((View) chargingView).setVisibility(View.GONE);
            }
            // Called even if the field is not a View; a null value returns early inside.
            updateChargingItemInScroller(chargingView, true);

            setChargingViewVisible(false);
            Log.d(TAG, "charging view final state applied");
        } catch (Throwable e) {
            Log.w(TAG, "charging view final hide failed", e);
        }
    }

    /**
     * Passes the hide flag and the NONE enum constant, looked up by name, to the scroller method;
     * a null scroller or any failure ends quietly.
     */
    private static void updateChargingItemInScroller(Object chargingView, boolean hide) {
        if (chargingView == null) {
            return;
        }
        try {
            Class<?> serviceClass = Class.forName("com.zentenix.notchscreenview.service.MyAccesibilityService");
            Object service = serviceClass.getField("k").get(null);
            Object scroller = service.getClass().getMethod("u4").invoke(service);
            if (scroller == null) {
                return;
            }
            Class<?> viewClass = Class.forName("com.zentenix.notchscreenview.utils.FlexibleRelativeLayout");
            Class<?> stateClass = Class.forName("com.zentenix.notchscreenview.customviews.DynamicNotchScroller$f");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Enum none = Enum.valueOf((Class<Enum>) stateClass, "NONE");
            scroller.getClass()
                    .getMethod("j1", viewClass, boolean.class, stateClass, Class.forName("ri.a"))
                    .invoke(scroller, chargingView, hide, none, null);
        } catch (Throwable e) {
            Log.w(TAG, "charging item scroller update failed", e);
        }
    }

    /**
     * The order matters: make the views visible, record the time, drop any older pending hide, and
     * only then decide whether to schedule a new one.
     */
    public static synchronized void onAnimationShown(Context context) {
        if (context == null) {
            return;
        }
        setChargingViewVisible(true);
        CookChargingDuration.markAnimationShown();
        // At most one hide is queued at a time, because each show replaces the previous one.
        cancelPendingLocked();
        if (CookChargingDuration.isContinuous(context)) {
            Log.d(TAG, "continuous charging animation retained");
            return;
        }

        final Context appContext = context.getApplicationContext();
        // If a later show, power event or switch change increments generation, this runnable does
        // nothing when it fires.
        final long token = ++generation;
        pendingHide = new java.lang.Runnable() {
            @Override
            public void run() {
                synchronized (CookChargingSessionController.class) {
                    if (token != generation) {
                        return;
                    }
                    // Cleared under the lock before hiding, so cancelPendingLocked will not try to
                    // remove a runnable that is already running.
                    pendingHide = null;
                }
                // Checked again at fire time, because continuous mode may have been switched on
                // during the delay.
                if (!CookChargingDuration.isContinuous(appContext)) {
                    forceHideNow(appContext);
                }
            }
        };
        // Worked example: a 5 s setting gives 5000 ms.
        long delay = CookChargingDuration.getDurationMillis(appContext);
        MAIN.postDelayed(pendingHide, delay);
        Log.d(TAG, "auto hide scheduled in " + delay + "ms");
    }

    public static synchronized void onContinuousChanged(Context context, boolean continuous) {
        if (context == null) {
            return;
        }
        // Every toggle first drops any queued auto hide.
        cancelPendingLocked();
        Context appContext = context.getApplicationContext();
        // When not charging, switching off hides the animation, and switching on does nothing.
        if (!isCharging(appContext)) {
            if (!continuous) {
                forceHideNow(appContext);
            }
            return;
        }
        if (continuous) {
            // Incrementing the session voids any final-state passes still queued from an earlier
            // forceHideNow, so they cannot hide the animation about to be shown.
            powerSessionGeneration++;
            showNow(appContext);
        } else {
            // Switching off while charging restarts the timed hide from now; the class lock is
            // reentrant here.
            onAnimationShown(appContext);
        }
    }

    private static void showNow(Context context) {
        try {
            // The continuation ignores the result, so a suspended call completes with no further
            // effect here.
            Object result = ChargingStateManager.INSTANCE.showAnimation(
                    context,
                    true,
                    new CookChargingContinuation(context)
            );
            // A suspended call reports the shown animation later.
            if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                // An immediate result is treated as a shown animation, which makes the views
                // visible and applies the continuous check.
                onAnimationShown(context);
            }
            Log.d(TAG, "native charging animation requested for continuous mode");
        } catch (Throwable e) {
            Log.w(TAG, "charging animation show failed", e);
        }
    }

    /**
     * Must be called while holding the class lock. Incrementing generation voids a runnable even
     * if it has already been taken off the queue and is waiting for the lock.
     */
    private static void cancelPendingLocked() {
        generation++;
        if (pendingHide != null) {
            MAIN.removeCallbacks(pendingHide);
            pendingHide = null;
        }
    }

    private static boolean isCharging(Context context) {
        try {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return false;
            }
            int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Charging if plugged into any source, or if the status is charging or full; any
            // failure counts as not charging.
            return plugged != 0
                    || status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Sets the views held in fields b and d to VISIBLE or GONE together, skipping any that is not
     * a View.
     */
    private static void setChargingViewVisible(boolean visible) {
        try {
            Class<?> managerClass = Class.forName("aaaaaaaaaaaaa.c1");
            Field chargingViewField = managerClass.getField("b");
            Object chargingView = chargingViewField.get(null);
            if (chargingView instanceof View) {
                ((View) chargingView).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            Field effectViewField = managerClass.getField("d");
            Object effectView = effectViewField.get(null);
            if (effectView instanceof View) {
                ((View) effectView).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable e) {
            Log.w(TAG, "charging view visibility failed", e);
        }
    }
}
