/*
 * Hides the system's own charging island when the user turns the option on and the device passes a
 * brand check plus a global dynamic-island setting. Static state, shared with the accessibility
 * service, holds the service, a receiver, the main-thread handler, a generation counter and the
 * overlays waiting to be restored. dismissNativeChargeIsland makes the app's attached overlay
 * roots untouchable, records them in pendingHides and injects a short swipe; flushPending later
 * makes them touchable again. Turning the option off or stopping the service bumps the generation,
 * drops all queued handler work and restores the overlays at once, and onServiceStopped also
 * unregisters the receiver.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.zentenix.notchscreenview.service.MyAccesibilityService;

import cook.display.CookOrientationRootLayout;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ChargeIslandHelper {
    /**
     * One main-looper handler for all of this class's work, so removeCallbacksAndMessages(null)
     * drops hideTask and every queued ExpiryRunnable together.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final DeferredTask3 hideTask = new DeferredTask3(5);
    /**
     * OverlayEntry records for overlays made untouchable, each holding the flags from before the
     * change; flushPending empties it.
     */
    public static final ArrayList pendingHides = new ArrayList<>();
    public static MyAccesibilityService service;
    public static boolean hideActive;
    public static boolean chargeWatch;
    public static ConnectivityReceiver receiver;
    public static long lastChangeTime;
    /**
     * Each dismissal takes the incremented value as its token for DismissGestureCallback and
     * ExpiryRunnable; disabling and stopping also increment it, so an older token no longer equals
     * the current value.
     */
    public static long generation;
    public static long lastUpdate;

    public static boolean isNativeChargeHidden(Context context) {
        return context != null && context.getSharedPreferences("cook_system_island_hider", 0).getBoolean("hide_native_charge", false);
    }

    public static boolean isXiaomiIsland(Context context) {
        if (context != null) {
            // Manufacturer and brand are joined and lowercased with Locale.US, so the substring
            // checks don't depend on the device locale's case rules.
            String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.US);
            if (brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco")) {
                try {
                    // The global setting must be exactly 1; a missing setting reads as 0 and any
                    // exception also gives false.
                    return Settings.Global.getInt(context.getContentResolver(), "support_dynamic_island", 0) == 1;
                } catch (Throwable ignored) { return false; }
            }
        }
        return false;
    }

    public static boolean isCharging(Context context, Intent batteryIntent) {
        // A passed intent is reused only if it is a battery-changed broadcast; otherwise
        // registering a null receiver returns the last sticky battery intent without registering
        // anything.
        if (batteryIntent == null || !Intent.ACTION_BATTERY_CHANGED.equals(batteryIntent.getAction())) {
            try { batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); }
            catch (Throwable ignored) { batteryIntent = null; }
        }
        if (batteryIntent == null) return false;
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // Both conditions are needed: plugged in with status FULL gives true, while status
        // CHARGING with EXTRA_PLUGGED 0 gives false.
        return plugged != 0 && (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
    }

    public static void flushPending() {
        // A snapshot is iterated after the shared list is cleared, so each entry is handled once
        // per flush and the list ends empty even when an entry throws.
        ArrayList pending = new ArrayList(pendingHides);
        pendingHides.clear();
        int count = pending.size();
        for (int index = 0; index < count; index++) {
            OverlayEntry entry = (OverlayEntry) pending.get(index);
            try {
                int entryFlags = entry.flags;
                WindowManager.LayoutParams lp = entry.params;
                View view = entry.view;
                boolean protectedView = (entryFlags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
                Handler handler = NotchOrientation.mainHandler;
                boolean touchBlocked = view instanceof CookOrientationRootLayout && ((CookOrientationRootLayout) view).touchLocked;
                // Entries that were untouchable originally, or whose root still blocks touches, stay untouchable.
                if (protectedView || touchBlocked) {
                    continue;
                }
                // Only the untouchable bit is cleared on the live params, leaving other flags as
                // they are; the layout is pushed only while attached, since updateViewLayout
                // rejects a view that is not in a window.
                lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                if (view.isAttachedToWindow()) entry.windowManager.updateViewLayout(view, lp);
            } catch (Throwable ignored) {
            }
        }
    }

    public static void setNativeChargeHidden(Context context, boolean enabled) {
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences("cook_system_island_hider", 0)
                .edit().putBoolean("hide_native_charge", enabled);
        // Enabling also writes "enabled" as true in the same file; disabling leaves that key
        // unchanged.
        if (enabled) editor.putBoolean("enabled", true);
        editor.apply();
        if (!enabled) {
            // Disabling invalidates outstanding tokens, cancels queued tasks and restores overlay
            // touchability immediately instead of waiting for the expiry.
            generation++;
            mainHandler.removeCallbacksAndMessages(null);
            flushPending();
            return;
        }
        if (isCharging(context, null) && service != null && shouldHideCharge(service)
                && SystemClock.elapsedRealtime() - lastChangeTime >= 480L) {
            // Removing before posting keeps at most one hideTask queued; a zero delay runs it on
            // the next pass of the main loop.
            mainHandler.removeCallbacks(hideTask);
            mainHandler.postDelayed(hideTask, 0L);
        }
    }

    public static boolean shouldHideCharge(Context context) {
        // All three checks must pass: the "enabled" flag from the hidden-prefs store, the
        // native-charge option and the brand plus global-setting check.
        return context != null && NotchUtils.getHiddenPrefs(context).getBoolean("enabled", false) && isNativeChargeHidden(context) && isXiaomiIsland(context);
    }

    public static void onServiceStopped(AccessibilityService stopped) {
        // A stop from an instance other than the registered service is ignored; with no service
        // registered the cleanup always runs.
        if (service != null && stopped != service) return;

        generation++;
        mainHandler.removeCallbacksAndMessages(null);
        flushPending();

        // Both fields are cleared before unregistering, and the stopped service is used as the
        // context when none was registered; failures from unregisterReceiver are swallowed.
        ConnectivityReceiver oldReceiver = receiver;
        receiver = null;
        MyAccesibilityService hostService = service;
        service = null;

        AccessibilityService receiverContext = hostService != null ? hostService : stopped;
        if (receiverContext != null && oldReceiver != null) {
            try {
                receiverContext.unregisterReceiver(oldReceiver);
            } catch (Throwable ignored) {
            }
        }
        hideActive = false;
        chargeWatch = false;
    }

    /**
     * hideTask: the island's own windows stop taking touches for a moment (pendingHides) and a
     * short upward swipe over the top centre dismisses the system's charging island; the callback
     * or, failing that, the expiry makes the windows touchable again.
     */
    public static void dismissNativeChargeIsland() {
        MyAccesibilityService host = service;
        // Without a running service or with any shouldHideCharge condition false, nothing changes.
        if (host == null || !shouldHideCharge(host)) return;
        // The stored time is the reference for the 480 ms gap checked in setNativeChargeHidden.
        lastChangeTime = lastUpdate = SystemClock.elapsedRealtime();
        long token = ++generation;
        WindowManager windowManager = (WindowManager) host.getSystemService(Context.WINDOW_SERVICE);
        for (CookOrientationRootLayout layout : NotchOrientation.layouts) {
            // Only attached roots with window layout params are changed, so every recorded entry
            // can be pushed back with updateViewLayout.
            if (!(layout.getLayoutParams() instanceof WindowManager.LayoutParams) || !layout.isAttachedToWindow()) continue;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) layout.getLayoutParams();
            // The flags are saved before FLAG_NOT_TOUCHABLE is added, so flushPending can leave
            // originally untouchable windows as they were.
            pendingHides.add(new OverlayEntry(windowManager, layout, lp, lp.flags));
            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            windowManager.updateViewLayout(layout, lp);
        }
        // The stroke runs at the horizontal centre from y 60 up to y 1 over 80 ms starting at
        // once; on a 1080-pixel-wide display x is 540.
        float x = host.getResources().getDisplayMetrics().widthPixels / 2f;
        Path swipe = new Path();
        swipe.moveTo(x, 60f);
        swipe.lineTo(x, 1f);
        GestureDescription gesture = new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(swipe, 0L, 80L)).build();
        // dispatchGesture returns false when the gesture can't be sent, and the overlays are then
        // restored at once; the 1000 ms expiry with the same token is posted either way.
        if (!host.dispatchGesture(gesture, new DismissGestureCallback(token), mainHandler)) flushPending();
        mainHandler.postDelayed(new ExpiryRunnable(token), 1000L);
    }
}
