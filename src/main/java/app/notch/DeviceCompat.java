package app.notch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static device and vendor checks, plus one shared background worker.
 */
public abstract class DeviceCompat {

    /** Cached result of {@link #isMiuiOs4}; {@code null} until the first call. */
    public static volatile Boolean miuiOs4Cache;

    /** Single-thread worker used by {@link #runInBackground}. */
    public static final ExecutorService backgroundExecutor =
        Executors.newSingleThreadExecutor(new NamedDaemonThreadFactory(11));
    /** Dynamic Island state read by {@link #isZenteNixEnabled}; {@code null} until set. */
    public static volatile Boolean zenteNixEnabled = null;

    /**
     * {@code true} on Xiaomi, Redmi or POCO builds, judged from {@code MANUFACTURER} and {@code BRAND}.
     */
    public static boolean isXiaomiDevice() {
        // Lowercasing with Locale.US keeps the match independent of the device locale.
        String id = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.US);
        return id.contains("xiaomi") || id.contains("redmi") || id.contains("poco");
    }

    /**
     * {@code true} on a Xiaomi device whose {@code ro.mi.os.version.code} is "4", or, when that code is
     * empty, whose {@code ro.mi.os.version.name} is "OS4" or starts with "OS4.". Cached after the first call.
     */
    public static boolean isMiuiOs4() {
        // The volatile field is read once. A race can only repeat the probe and write the result
        // again.
        Boolean cached = miuiOs4Cache;
        if (cached != null) return cached;
        boolean os4 = false;
        if (isXiaomiDevice()) {
            String code = readSystemProperty("ro.mi.os.version.code");
            String name = readSystemProperty("ro.mi.os.version.name");
            // A non-empty code decides alone. For example, code "14" is not OS4 even when the name
            // says "OS4".
            String normalizedCode = (code == null) ? "" : code.trim();
            if (!normalizedCode.isEmpty()) {
                os4 = "4".equals(normalizedCode);
            } else {
                String normalizedName = (name == null) ? "" : name.trim().toUpperCase(Locale.US);
                // For example, "os4.0.1" uppercases to "OS4.0.1" and matches, while "OS40" does
                // not.
                os4 = "OS4".equals(normalizedName) || normalizedName.startsWith("OS4.");
            }
        }
        // Non-Xiaomi devices cache false too, so they skip the property reads on later calls.
        cached = os4;
        miuiOs4Cache = cached;
        return cached;
    }

    /**
     * {@code true} on any Xiaomi, Redmi, POCO, MIUI or HyperOS build, also checking {@code DISPLAY}.
     */
    public static boolean isMiuiFamily() {
        // DISPLAY also admits builds whose manufacturer and brand do not match but whose display
        // string names miui or hyperos.
        String id = (Build.MANUFACTURER + " " + Build.BRAND + " " + Build.DISPLAY).toLowerCase(Locale.US);
        return id.contains("xiaomi") || id.contains("redmi") || id.contains("poco")
            || id.contains("miui") || id.contains("hyperos");
    }

    /**
     * {@code true} on a MIUI-family build where the global setting {@code support_dynamic_island} is 1
     * and the MIUI focus notification settings activity resolves. Any failure yields {@code false}.
     */
    public static boolean supportsZenteNix(Context context) {
        // A null context returns false before any lookup.
        if (!isMiuiFamily() || context == null) return false;
        try {
            // A missing setting reads as 0 and fails the check.
            if (Settings.Global.getInt(context.getContentResolver(), "support_dynamic_island", 0) != 1) {
                return false;
            }
            // The intent is only resolved and never started.
            Intent hostProbe = new Intent("miui.settings.FOCUS_NOTIFICATION_SETTINGS")
                .setPackage("com.miui.notification")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return context.getPackageManager()
                .resolveActivity(hostProbe, PackageManager.MATCH_DEFAULT_ONLY) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * {@code true} only once the Dynamic Island state has been set to {@code true}.
     */
    public static boolean isZenteNixEnabled() {
        Boolean cached = zenteNixEnabled;
        // A state that was never set counts as false.
        return cached != null && cached;
    }

    /**
     * Runs {@code task} on the background worker together with the application context, a main-thread
     * handler and the current Dynamic Island state. Does nothing for a {@code null} context.
     */
    public static void runInBackground(Context context, Runnable task) {
        if (context == null) return;
        // The queued task holds the application context rather than the caller's context.
        Context app = context.getApplicationContext();
        // The Dynamic Island state is captured at submit time, not when the task runs.
        boolean diEnabled = isZenteNixEnabled();
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // The single thread runs tasks one at a time in the order they were submitted. A
            // rejection arrives as a RuntimeException.
            backgroundExecutor.execute(new ActionTask3(10, app, task, main, diEnabled));
        } catch (RuntimeException ignored) {
            // Rejected by the executor: the task is dropped.
        }
    }

    /**
     * Reads an Android system property through the hidden {@code android.os.SystemProperties}
     * API. Returns the empty string on any reflective failure.
     */
    public static String readSystemProperty(String key) {
        try {
            // The default of "" makes a missing property come back empty.
            Object out = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, key, "");
            return out instanceof String ? (String) out : "";
        } catch (Throwable ignored) {
            return "";
        }
    }
}
