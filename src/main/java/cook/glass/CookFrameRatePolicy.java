/*
 * Picks one refresh rate for the app's windows and surfaces and pushes it to them. inspect gathers
 * several inputs into an Info: the default display's supported rates at the active resolution,
 * memory, core count, OpenGL ES version, power saving and thermal state. It caches that Info for
 * three seconds in shared static fields and derives a device ceiling, a runtime ceiling and the
 * effective rate from the stored user selection. applyToLayoutParams and applyToSurface apply that
 * rate and keep weak references to their targets. setSelected or refreshTracked can then reapply a
 * new rate to every tracked target that is still alive.
 */
package cook.glass;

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
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the display modes the OS exposes, requests refresh rates through the
 * framework APIs, and clamps the result against memory, CPU, GPU hint, thermal
 * state, and power saving.
 */
public final class CookFrameRatePolicy {
    /**
     * FPS_AUTO means there is no user choice, and the effective rate then follows the runtime
     * ceiling. Every other constant matches an entry of STANDARD_RATES.
     */
    public static final int FPS_AUTO = 0;
    public static final int FPS_60 = 60;
    public static final int FPS_90 = 90;
    public static final int FPS_120 = 120;
    public static final int FPS_144 = 144;
    public static final int FPS_165 = 165;
    public static final int FPS_185 = 185;

    /**
     * Ascending order matters because highestSupported and stepDown scan low to high. inspect
     * always marks index 0 (60) supported, which gives every result a 60 floor. The boolean arrays
     * built by inspect are indexed in parallel with this table.
     */
    private static final int[] STANDARD_RATES = {60, 90, 120, 144, 165, 185};
    private static final String PREFS = "cook_adaptive_frame_rate";
    private static final String KEY_TARGET = "target_fps";
    private static final String TAG = "CookFrameRate";

    /**
     * Weak references let tracked targets be collected, and cleared entries are pruned on the next
     * add or refresh. Each list is guarded by synchronizing on itself.
     */
    private static final List<WeakReference<WindowManager.LayoutParams>> PARAMS = new ArrayList<>();
    private static final List<WeakReference<Surface>> SURFACES = new ArrayList<>();

    /**
     * This is the process-wide cache of the last inspect result, with its uptime stamp in
     * cachedAt. invalidate clears both to force a rebuild.
     */
    private static volatile Info cachedInfo;
    private static volatile long cachedAt;

    private CookFrameRatePolicy() {
    }

    /** Tracks params and applies the latest safe request. */
    public static void applyToLayoutParams(Context context, WindowManager.LayoutParams params) {
        if (context == null || params == null) return;
        // The rate is written before tracking, so the caller's params carry it even on the
        // duplicate path that returns early.
        params.preferredRefreshRate = effectiveFps(context);
        synchronized (PARAMS) {
            cleanupParams();
            for (WeakReference<WindowManager.LayoutParams> ref : PARAMS) {
                // Duplicates are found by identity, so the same params object is tracked only
                // once.
                if (ref.get() == params) return;
            }
            PARAMS.add(new WeakReference<>(params));
        }
    }

    /** Applies the API 30+ frame-rate compatibility vote without fabricating a mode. */
    public static void applyToSurface(Context context, Surface surface) {
        // Invalid surfaces are neither voted on nor tracked.
        if (context == null || surface == null || !surface.isValid()) return;
        setSurfaceFrameRate(surface, effectiveFps(context));
        synchronized (SURFACES) {
            cleanupSurfaces();
            for (WeakReference<Surface> ref : SURFACES) {
                if (ref.get() == surface) return;
            }
            SURFACES.add(new WeakReference<>(surface));
        }
    }

    private static void cleanupParams() {
        Iterator<WeakReference<WindowManager.LayoutParams>> iterator = PARAMS.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) iterator.remove();
        }
    }

    private static void cleanupSurfaces() {
        Iterator<WeakReference<Surface>> iterator = SURFACES.iterator();
        while (iterator.hasNext()) {
            Surface surface = iterator.next().get();
            // Released surfaces are dropped here as well as collected ones.
            if (surface == null || !surface.isValid()) iterator.remove();
        }
    }

    @SuppressWarnings("deprecation")
    private static Display defaultDisplay(Context context) {
        // DisplayManager is tried first and the deprecated WindowManager path second. If both fail
        // the result is null, which inspect treats as a display offering only 60 Hz.
        try {
            DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = manager == null ? null : manager.getDisplay(Display.DEFAULT_DISPLAY);
            if (display != null) return display;
        } catch (Throwable ignored) {
        }
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return windowManager == null ? null : windowManager.getDefaultDisplay();
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static int effectiveFps(Context context) {
        return inspect(context).effectiveFps;
    }

    public static long frameIntervalMillis(Context context) {
        // The effective rate is clamped into 60..185 before dividing, then rounded and floored at
        // 5 ms. For example, 120 gives 1000/120 = 8.33, rounded to 8 ms; 185 gives 5.4, rounded to
        // 5; 60 gives 16.67, rounded to 17.
        return Math.max(5L, Math.round(1000f / Math.min(FPS_185, Math.max(FPS_60, effectiveFps(context)))));
    }

    public static int getSelected(Context context) {
        if (context == null) return FPS_AUTO;
        // A stored value that is neither AUTO nor in STANDARD_RATES, such as 75, is overwritten
        // with AUTO, and AUTO is returned.
        int stored = prefs(context).getInt(KEY_TARGET, FPS_AUTO);
        if (isKnownSelection(stored)) return stored;
        prefs(context).edit().putInt(KEY_TARGET, FPS_AUTO).apply();
        return FPS_AUTO;
    }

    private static int highestSupported(boolean[] supported, int limit) {
        // Starting at 60 keeps the result at 60 or above even when the limit is below every
        // supported rate. Later indexes overwrite earlier ones, so the result is the largest
        // supported rate not above limit. For example, supported 60/90/120 with limit 144 yields
        // 120.
        int best = FPS_60;
        for (int index = 0; index < STANDARD_RATES.length; index++) {
            if (supported[index] && STANDARD_RATES[index] <= limit) best = STANDARD_RATES[index];
        }
        return best;
    }

    public static Info inspect(Context context) {
        return inspect(context, false);
    }

    private static Info inspect(Context context, boolean force) {
        Context app = context == null ? null : context.getApplicationContext();
        // Without a context, a fixed 60 Hz Info is returned and the cache is left untouched.
        if (app == null) return Info.fallback();

        long now = SystemClock.uptimeMillis();
        Info cached = cachedInfo;
        // A cached result younger than 3000 ms is reused for any caller unless force is set.
        // Changes in power saving, thermal state or the stored selection can therefore take up to
        // three seconds to show, unless invalidate or setSelected runs.
        if (!force && cached != null && now - cachedAt < 3000L) return cached;

        Display display = defaultDisplay(app);
        boolean[] supported = new boolean[STANDARD_RATES.length];
        float displayMax = FPS_60;
        if (display != null) {
            try {
                Display.Mode activeMode = display.getMode();
                int activeWidth = activeMode == null ? 0 : activeMode.getPhysicalWidth();
                int activeHeight = activeMode == null ? 0 : activeMode.getPhysicalHeight();
                Display.Mode[] modes = display.getSupportedModes();
                if (modes != null) {
                    for (Display.Mode mode : modes) {
                        if (mode == null) continue;
                        // Only modes at the active physical resolution count, so a higher rate
                        // offered only at another resolution is not treated as available. If the
                        // active mode is unknown (size 0), every mode counts.
                        if (activeWidth > 0 && activeHeight > 0
                                && (mode.getPhysicalWidth() != activeWidth
                                || mode.getPhysicalHeight() != activeHeight)) {
                            continue;
                        }
                        float rate = mode.getRefreshRate();
                        displayMax = Math.max(displayMax, rate);
                        markSupportedRate(supported, rate);
                    }
                }
            } catch (Throwable ignored) {
                // If reading the modes throws, the display's current refresh rate is the only
                // evidence used. Marks already set before the throw are kept.
                float rate = display.getRefreshRate();
                displayMax = Math.max(displayMax, rate);
                markSupportedRate(supported, rate);
            }
        }
        // 60 is always treated as supported, which matches the 60 floor of highestSupported and
        // stepDown.
        supported[0] = true;

        long totalMemory = 0L;
        boolean lowRamDevice = false;
        int glEsVersion = 0;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        try {
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                totalMemory = memoryInfo.totalMem;
                lowRamDevice = activityManager.isLowRamDevice();
                ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
                if (configurationInfo != null) glEsVersion = configurationInfo.reqGlEsVersion;
            }
        } catch (Throwable ignored) {
        }
        int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        // When total memory cannot be read it counts as 4 GiB, which passes the memory part of the
        // first tier check.
        float ramGiB = totalMemory <= 0L ? 4f : totalMemory / (1024f * 1024f * 1024f);

        int staticLimit = FPS_60;
        // Any of these keeps 60: the low-RAM flag, under 4 GiB, 4 or fewer cores, or OpenGL ES
        // below 3.0. Otherwise the limit is 90, rising to 120 with at least 5 GiB and more than 6
        // cores, and to 185 with at least 7 GiB, 8 or more cores and API 30 or newer. For example,
        // 8 GiB with 8 cores on API 33 allows 185, and a display offering only 60 and 120 then
        // gets a device ceiling of 120.
        if (!lowRamDevice && ramGiB >= 4f && cores > 4 && glEsVersion >= 0x00030000) {
            if (ramGiB >= 5f && cores > 6) {
                if (ramGiB >= 7f && cores >= 8 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    staticLimit = FPS_185;
                } else {
                    staticLimit = FPS_120;
                }
            } else {
                staticLimit = FPS_90;
            }
        }
        int deviceLimit = highestSupported(supported, staticLimit);

        boolean powerSave = isPowerSave(app);
        int thermal = thermalStatus(app);
        int runtimeLimit = FPS_60;
        // Power saving, or a critical or worse thermal status, pins the runtime limit at 60.
        // Severe steps down two supported rates and moderate steps down one. With supported
        // 60/90/120 and a ceiling of 120, moderate gives 90 and severe gives 60.
        if (!powerSave && thermal < PowerManager.THERMAL_STATUS_CRITICAL) {
            if (thermal >= PowerManager.THERMAL_STATUS_SEVERE) {
                runtimeLimit = stepDown(supported, stepDown(supported, deviceLimit));
            } else if (thermal >= PowerManager.THERMAL_STATUS_MODERATE) {
                runtimeLimit = stepDown(supported, deviceLimit);
            } else {
                runtimeLimit = deviceLimit;
            }
        }

        int selected = getSelected(app);
        // A stored selection that the display lacks or the device ceiling forbids is lowered and
        // persisted; for example, 144 with a ceiling of 120 becomes 120. It is not lowered for
        // thermal or power limits, so the user's choice returns once those clear.
        if (selected != FPS_AUTO && (!supports(supported, selected) || selected > deviceLimit)) {
            selected = highestSupported(supported, Math.min(selected, deviceLimit));
            prefs(app).edit().putInt(KEY_TARGET, selected).apply();
        }
        // AUTO follows the runtime limit. An explicit choice is capped by the runtime limit and
        // snapped to a supported rate; for example, a selection of 120 under a runtime limit of 90
        // gives 90.
        int desired = selected == FPS_AUTO ? runtimeLimit : highestSupported(supported, Math.min(selected, runtimeLimit));
        Info built = new Info(displayMax, ramGiB, cores, glEsVersion, lowRamDevice, supported,
                deviceLimit, runtimeLimit, selected, desired, powerSave, thermal);
        cachedInfo = built;
        cachedAt = now;
        return built;
    }

    public static void invalidate() {
        cachedInfo = null;
        cachedAt = 0L;
    }

    private static boolean isKnownSelection(int fps) {
        if (fps == FPS_AUTO) return true;
        for (int rate : STANDARD_RATES) {
            if (rate == fps) return true;
        }
        return false;
    }

    private static boolean isPowerSave(Context context) {
        try {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return manager != null && manager.isPowerSaveMode();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void markSupportedRate(boolean[] supported, float refreshRate) {
        for (int index = 0; index < STANDARD_RATES.length; index++) {
            // A 2.5 Hz tolerance lets near rates count, so 59.94 marks 60 and 88 marks 90. Each
            // reported rate is compared against every standard entry.
            if (Math.abs(refreshRate - STANDARD_RATES[index]) <= 2.5f) supported[index] = true;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reapplies the latest policy to all tracked params and live surfaces. */
    public static void refreshTracked(Context context) {
        if (context == null) return;
        // One rate is computed up front and written to every live target, so all targets get the
        // same value.
        int fps = effectiveFps(context);
        synchronized (PARAMS) {
            Iterator<WeakReference<WindowManager.LayoutParams>> paramIterator = PARAMS.iterator();
            while (paramIterator.hasNext()) {
                WindowManager.LayoutParams params = paramIterator.next().get();
                if (params == null) {
                    paramIterator.remove();
                } else {
                    // Cleared references are pruned in the same pass that applies the rate.
                    params.preferredRefreshRate = fps;
                }
            }
        }
        synchronized (SURFACES) {
            Iterator<WeakReference<Surface>> surfaceIterator = SURFACES.iterator();
            while (surfaceIterator.hasNext()) {
                Surface surface = surfaceIterator.next().get();
                if (surface == null || !surface.isValid()) {
                    surfaceIterator.remove();
                } else {
                    setSurfaceFrameRate(surface, fps);
                }
            }
        }
    }

    public static boolean setSelected(Context context, int fps) {
        if (context == null) return false;
        // force bypasses the three-second cache, so the check uses current display and device
        // data.
        Info info = inspect(context, true);
        // Rates the display lacks, or rates above the device ceiling, are refused and nothing is
        // stored. AUTO is always accepted.
        if (fps != FPS_AUTO && !info.canSelect(fps)) return false;
        prefs(context).edit().putInt(KEY_TARGET, fps).apply();
        // The cache is cleared before refreshTracked runs. That way its effectiveFps call rebuilds
        // Info from the new selection rather than reusing the one stored by the forced inspect.
        invalidate();
        refreshTracked(context);
        return true;
    }

    /** Calls the framework frame-rate voter via reflection and never invents a surface mode. */
    private static void setSurfaceFrameRate(Surface surface, int fps) {
        // Below API 30 nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || surface == null || !surface.isValid()) return;
        try {
            // API 31 and later use the three-argument overload, which asks for a change only when
            // it can be seamless; API 30 uses the two-argument form. Reflection failures are
            // logged at debug level and otherwise ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Surface.class.getMethod("setFrameRate", float.class, int.class, int.class)
                        .invoke(surface, (float) fps,
                                Surface.FRAME_RATE_COMPATIBILITY_DEFAULT,
                                Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS);
            } else {
                Surface.class.getMethod("setFrameRate", float.class, int.class)
                        .invoke(surface, (float) fps,
                                Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
            }
        } catch (Throwable ignored) {
            Log.d(TAG, "surface frame-rate request unavailable");
        }
    }

    private static int stepDown(boolean[] supported, int currentLimit) {
        // Returns the largest supported rate strictly below currentLimit, or 60 when there is
        // none. For example, supported 60/90/120 with a limit of 120 gives 90, and a limit of 60
        // gives 60.
        int lower = FPS_60;
        for (int index = 0; index < STANDARD_RATES.length; index++) {
            int rate = STANDARD_RATES[index];
            if (rate >= currentLimit) break;
            if (supported[index]) lower = rate;
        }
        return lower;
    }

    private static boolean supports(boolean[] supported, int fps) {
        for (int index = 0; index < STANDARD_RATES.length; index++) {
            // Rates outside STANDARD_RATES are reported as unsupported.
            if (STANDARD_RATES[index] == fps) return supported[index];
        }
        return false;
    }

    private static int thermalStatus(Context context) {
        // Before API 29, and on any failure, the status is 0. That is below the moderate
        // threshold, so no thermal step-down applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return 0;
        try {
            PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return manager == null ? 0 : manager.getCurrentThermalStatus();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /** Immutable runtime evidence behind the effective request. */
    public static final class Info {
        public final float displayMaxHz;
        public final float memoryGb;
        public final int cpuCores;
        public final int glVersion;
        public final boolean lowRam;
        public final int deviceCeiling;
        public final int runtimeCeiling;
        public final int selectedFps;
        public final int effectiveFps;
        public final boolean powerSave;
        public final int thermalStatus;
        private final boolean[] supported;

        Info(float displayMaxHz, float memoryGb, int cpuCores, int glVersion, boolean lowRam,
             boolean[] supported, int deviceCeiling, int runtimeCeiling, int selectedFps,
             int effectiveFps, boolean powerSave, int thermalStatus) {
            this.displayMaxHz = displayMaxHz;
            this.memoryGb = memoryGb;
            this.cpuCores = cpuCores;
            this.glVersion = glVersion;
            this.lowRam = lowRam;
            // The array is cloned, so later changes to the caller's array cannot alter this
            // snapshot.
            this.supported = supported.clone();
            this.deviceCeiling = deviceCeiling;
            this.runtimeCeiling = runtimeCeiling;
            this.selectedFps = selectedFps;
            this.effectiveFps = effectiveFps;
            this.powerSave = powerSave;
            this.thermalStatus = thermalStatus;
        }

        static Info fallback() {
            // The fallback assumes only 60 Hz is supported, with both ceilings and the effective
            // rate at 60.
            return new Info(FPS_60, 4f, 4, 0x00030000, false, new boolean[]{true, false, false, false, false, false},
                    FPS_60, FPS_60, FPS_AUTO, FPS_60, false, 0);
        }

        public boolean canSelect(int fps) {
            // This checks the device ceiling, not the runtime one, so a rate blocked only by heat
            // or power saving can still be chosen.
            return fps == FPS_AUTO || (supports(fps) && fps <= deviceCeiling);
        }

        public String summary() {
            // The reason text is chosen in priority order: power saving, then critical thermal,
            // then moderate or worse thermal, otherwise the device ceiling.
            String reason = powerSave ? "省电模式已降至60帧" :
                    thermalStatus >= PowerManager.THERMAL_STATUS_CRITICAL ? "温度较高，已降至60帧" :
                            thermalStatus >= PowerManager.THERMAL_STATUS_MODERATE ? "温控中，已自动降档" :
                                    "设备安全上限 " + deviceCeiling + "帧";
            return "屏幕最高 " + Math.round(displayMaxHz) + "Hz · " + reason + " · 当前 " + effectiveFps + "帧";
        }

        public boolean supports(int fps) {
            return CookFrameRatePolicy.supports(supported, fps);
        }
    }
}
