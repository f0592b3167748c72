/*
 * Chooses a refresh rate for overlay windows from the modes of the default display, the device's
 * memory, cores and OpenGL ES level, the power-save and thermal state, and a saved cap.
 * resolveRefreshInfo does the work and caches its ShapeParams for three seconds. applyRefreshRate
 * writes that result's limit into a window's LayoutParams and keeps a weak reference to them.
 * releaseRefreshRate clears the rate and drops the reference, and prepareWindowStrategy reuses the
 * cached result. Support is held as a boolean array indexed in step with supportedRates.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class RefreshRateManager {
    /**
     * Floor for every pick: both pick helpers return it when nothing matches, and
     * resolveRefreshInfo always marks index 0 (60) supported.
     */
    static final int MIN_FPS = 60;
    /**
     * Age after which resolveRefreshInfo recomputes instead of returning cachedInfo, measured on
     * the uptime clock.
     */
    private static final long INFO_TTL_MS = 3000L;
    /**
     * Ascending order matters: the pick helpers walk forward and keep the last match, which is the
     * highest.
     */
    public static final int[] supportedRates = new int[]{60, 90, 120, 144, 165, 185};
    private static final String CACHE_DIR = "cook_adaptive_frame_rate";
    private static final String CACHE_KEY_FPS = "target_fps";
    /**
     * Weak references let tracked params be collected; dead entries are pruned on each apply and
     * release.
     */
    public static final ArrayList<WeakReference<WindowManager.LayoutParams>> trackedParams =
            new ArrayList<>();
    public static final ArrayList<WindowManager.LayoutParams> activeParams = new ArrayList<>();
    public static final ArrayList<WeakReference<WindowManager.LayoutParams>> activeRefs = new ArrayList<>();
    /** Views given a requested frame rate (API 35+), each held once. */
    public static final ArrayList<WeakReference<View>> trackedViews = new ArrayList<>();
    /** Surfaces given a requested frame rate, each held once. */
    public static final ArrayList<WeakReference<Surface>> trackedSurfaces = new ArrayList<>();

    /**
     * Last result of resolveRefreshInfo; null until a call with a usable context has completed.
     */
    public static volatile ShapeParams cachedInfo;
    public static volatile long cachedAtMillis;

    public static void applyRefreshRate(AccessibilityService ct, WindowManager.LayoutParams layoutParams) {
        if (ct == null) {
            return;
        }
        // The rate is written before the tracking check, so params that are already tracked still
        // get the new limit.
        layoutParams.preferredRefreshRate = (float) resolveRefreshInfo(ct, false).limit;
        ArrayList<WeakReference<WindowManager.LayoutParams>> weakRefs = trackedParams;
        // Pruning, the membership check and the add all run under the list's lock, so concurrent
        // callers cannot add the same params twice.
        synchronized (weakRefs) {
            Iterator<WeakReference<WindowManager.LayoutParams>> iterator = weakRefs.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == null) {
                    iterator.remove();
                }
            }
            for (WeakReference<WindowManager.LayoutParams> weakRef : trackedParams) {
                // Membership is by identity, not equals, so each params object is tracked at most
                // once.
                if (weakRef.get() == layoutParams) {
                    return;
                }
            }
            trackedParams.add(new WeakReference<>(layoutParams));
        }
    }

    /**
     * For windows added without the service at hand: gives them the last resolved limit. Before
     * any limit is resolved the params are left as they are.
     */
    public static void prepareWindowStrategy(WindowManager.LayoutParams layoutParams) {
        ShapeParams info = cachedInfo;
        // Reads cachedInfo with no age check, so the limit may come from any earlier resolve; null
        // params are ignored.
        if (layoutParams == null || info == null) {
            return;
        }
        layoutParams.preferredRefreshRate = (float) info.limit;
    }

    public static void releaseRefreshRate(WindowManager.LayoutParams layoutParams) {
        if (layoutParams == null) {
            return;
        }
        // Zero tells the window manager the window has no preferred rate.
        layoutParams.preferredRefreshRate = 0.0f;

        ArrayList<WeakReference<WindowManager.LayoutParams>> weakRefs = trackedParams;
        synchronized (weakRefs) {
            Iterator<WeakReference<WindowManager.LayoutParams>> iterator = weakRefs.iterator();
            while (iterator.hasNext()) {
                WeakReference<WindowManager.LayoutParams> weakRef = iterator.next();
                WindowManager.LayoutParams param = weakRef.get();
                // Removes the given params and any collected entries in the same pass.
                if (param == null || param == layoutParams) {
                    iterator.remove();
                }
            }
        }
    }

    public static int loadSavedFps(Context context) {
        if (context == null) {
            return 0;
        }
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(CACHE_DIR, Context.MODE_PRIVATE);
        int savedFps = prefs.getInt(CACHE_KEY_FPS, 0);
        // Zero means no cap has been saved.
        if (savedFps == 0) {
            return 0;
        }
        // A saved value outside supportedRates, e.g. 75, is reset to 0 in the preferences and
        // treated as no cap.
        for (int rate : supportedRates) {
            if (rate == savedFps) {
                return savedFps;
            }
        }
        appContext.getSharedPreferences(CACHE_DIR, Context.MODE_PRIVATE)
                .edit().putInt(CACHE_KEY_FPS, 0).apply();
        return 0;
    }

    /**
     * Highest supported rate strictly below cap, or 60 if there is none; e.g. with 60, 90 and 120
     * supported and cap 120 it gives 90. The loop stops at the first rate not below cap, which
     * relies on the ascending order.
     */
    public static int highestSupportedBelow(boolean[] supported, int cap) {
        int best = MIN_FPS;
        for (int i = 0; i < supportedRates.length && supportedRates[i] < cap; i++) {
            if (supported[i]) {
                best = supportedRates[i];
            }
        }
        return best;
    }

    /**
     * Inclusive and over the whole table, unlike highestSupportedBelow; e.g. with 60 and 120
     * supported, maxRate 90 gives 60 and 144 gives 120.
     */
    public static int pickRateAtMost(boolean[] supported, int maxRate) {
        int best = MIN_FPS;
        for (int i = 0; i < supportedRates.length; i++) {
            if (supported[i] && supportedRates[i] <= maxRate) {
                best = supportedRates[i];
            }
        }
        return best;
    }

    public static ShapeParams resolveRefreshInfo(Context context, boolean force) {
        Context appContext = context == null ? null : context.getApplicationContext();
        // Without a context, only 60 is marked supported and every rate is 60; this result is not
        // cached.
        if (appContext == null) {
            boolean[] supported = new boolean[supportedRates.length];
            supported[0] = true;
            return new ShapeParams(MIN_FPS, supported, MIN_FPS, MIN_FPS, false, 0);
        }
        long now = SystemClock.uptimeMillis();
        ShapeParams cached = cachedInfo;
        // force skips the cache; otherwise a result younger than three seconds is reused.
        if (!force && cached != null && now - cachedAtMillis < INFO_TTL_MS) {
            return cached;
        }

        // Starting at 60 keeps the reported rate from falling below it, even on a display whose
        // modes are all slower.
        float currentRate = MIN_FPS;
        Display display = null;
        try {
            DisplayManager displayManager = (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
            display = displayManager == null ? null : displayManager.getDisplay(android.view.Display.DEFAULT_DISPLAY);
        } catch (Throwable ignored) {
        }
        // Falls back to the WindowManager's default display if DisplayManager gives none or
        // throws.
        if (display == null) {
            try {
                WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                display = wm == null ? null : wm.getDefaultDisplay();
            } catch (Throwable ignored) {
            }
        }

        boolean[] supported = new boolean[supportedRates.length];
        if (display != null) {
            try {
                Display.Mode current = display.getMode();
                int activeWidth = current == null ? 0 : current.getPhysicalWidth();
                int activeHeight = current == null ? 0 : current.getPhysicalHeight();
                Display.Mode[] modes = display.getSupportedModes();
                if (modes != null) {
                    for (Display.Mode mode : modes) {
                        if (mode == null) {
                            continue;
                        }
                        // Only modes at the active physical resolution count, so rates offered
                        // only at other resolutions are not marked; when the current size is
                        // unknown, every mode counts.
                        if (activeWidth > 0 && activeHeight > 0
                                && (mode.getPhysicalWidth() != activeWidth
                                || mode.getPhysicalHeight() != activeHeight)) {
                            continue;
                        }
                        float modeRate = mode.getRefreshRate();
                        // Ends as the highest rate among the matching modes, not necessarily the
                        // active mode's rate.
                        currentRate = Math.max(currentRate, modeRate);
                        markSupportedRates(supported, modeRate);
                    }
                }
            } catch (Throwable ignored) {
                // Mode query failed: fall back to the display's current refresh rate
                float fallbackRate = display.getRefreshRate();
                currentRate = Math.max(currentRate, fallbackRate);
                markSupportedRates(supported, fallbackRate);
            }
        }
        // 60 is marked even if no mode matched, so the pick helpers always have a floor.
        supported[0] = true;

        boolean low = false;
        long totalMemoryBytes = 0L;
        int openGlEs = 0;

        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            try {
                activityManager.getMemoryInfo(memoryInfo);
                totalMemoryBytes = memoryInfo.totalMem;
                low = activityManager.isLowRamDevice();

                ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
                if (configurationInfo != null) {
                    openGlEs = configurationInfo.reqGlEsVersion;
                }
            } catch (Throwable ignored) {
            }
        }

        int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        // Unknown memory counts as 4 GB, which passes the first tier's memory test; e.g. 8 cores,
        // 6 GB and OpenGL ES 3.0 on API 30 or later give 120.
        float totalGb = totalMemoryBytes <= 0L ? 4.0f : totalMemoryBytes / 1_073_741_824.0f;
        // Hardware ceiling from memory, core count and OpenGL ES 3.0 support
        int baseLimit;
        if (low || totalGb < 4.0f || cores <= 4 || openGlEs < 196608) {
            baseLimit = 60;
        } else if (totalGb < 5.0f || cores <= 6) {
            baseLimit = 90;
        } else if (totalGb < 7.0f || cores < 8 || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            baseLimit = 120;
        } else {
            baseLimit = 185;
        }
        // Snaps the tier to a rate the display supports; e.g. 185 on a panel with 60 and 144 modes
        // becomes 144.
        baseLimit = pickRateAtMost(supported, baseLimit);

        boolean powerSave = false;
        try {
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            powerSave = powerManager != null && powerManager.isPowerSaveMode();
        } catch (Throwable ignored) {
        }

        int thermalStatus = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                thermalStatus = powerManager == null ? 0 : powerManager.getCurrentThermalStatus();
            } catch (Throwable ignored) {
            }
        }

        int limit = baseLimit;
        // Thermal levels are PowerManager's THERMAL_STATUS values: critical (4) or above, or power
        // save, forces 60; severe (3) steps down two supported rates, moderate (2) one. E.g. base
        // 120 with 60, 90 and 120 supported becomes 90 at moderate and 60 at severe.
        if (powerSave || thermalStatus >= 4) {
            limit = MIN_FPS;
        } else if (thermalStatus >= 3) {
            limit = highestSupportedBelow(supported, highestSupportedBelow(supported, limit));
        } else if (thermalStatus >= 2) {
            limit = highestSupportedBelow(supported, limit);
        }
        limit = pickRateAtMost(supported, limit);

        // A saved cap that the display lacks, or that is above the hardware tier, is lowered and
        // written back; e.g. a saved 144 with base 120 and 120 supported becomes 120 in the
        // preferences.
        int cappedFps = loadSavedFps(appContext);
        if (cappedFps != 0) {
            boolean hasSupport = false;
            for (int i = 0; i < supportedRates.length; i++) {
                if (supportedRates[i] == cappedFps) {
                    hasSupport = supported[i];
                    break;
                }
            }

            if (!hasSupport || cappedFps > baseLimit) {
                cappedFps = pickRateAtMost(supported, Math.min(cappedFps, baseLimit));
                appContext.getSharedPreferences(CACHE_DIR, Context.MODE_PRIVATE)
                        .edit().putInt(CACHE_KEY_FPS, cappedFps).apply();
            }
        }

        // The saved cap can only lower the preferred rate below the adjusted limit, never raise
        // it; e.g. cap 120 with limit 90 gives 90.
        int preferred = cappedFps != 0 ? pickRateAtMost(supported, Math.min(cappedFps, limit)) : limit;
        ShapeParams result = new ShapeParams(currentRate, supported, baseLimit, preferred, powerSave, thermalStatus);

        // Cached even when force was set, so later unforced calls reuse it.
        cachedInfo = result;
        cachedAtMillis = now;
        return result;
    }

    public static void markSupportedRates(boolean[] supported, float rate) {
        for (int i = 0; i < supportedRates.length; i++) {
            // The 2.5 Hz tolerance lets reported rates such as 59.94 or 119.88 mark 60 and 120;
            // the table's entries are far enough apart that one rate marks at most one of them.
            if (Math.abs(rate - supportedRates[i]) <= 2.5f) {
                supported[i] = true;
            }
        }
    }

    public static void requestFrameRate(Surface surface, int fps) {
        // Needs API 30 or later and a valid surface; otherwise the request is skipped without
        // notice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !surface.isValid()) {
            return;
        }
        try {
            // Calls setFrameRate by reflection with 0 for FRAME_RATE_COMPATIBILITY_DEFAULT and, on
            // API 31 or later, 0 for CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Method method = Surface.class.getMethod("setFrameRate", float.class, int.class, int.class);
                method.invoke(surface, (float) fps, 0, 0);
            } else {
                Method method = Surface.class.getMethod("setFrameRate", float.class, int.class);
                method.invoke(surface, (float) fps, 0);
            }
        } catch (Throwable ignored) {
            Log.d("CookFrameRate", "surface frame-rate request unavailable");
        }
    }
}
