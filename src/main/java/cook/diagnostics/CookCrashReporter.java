/*
 * Collects crash and abnormal process-exit reports for the app's main process. Each report is
 * stored as a JSON file in an app-private queue, and a low-priority background thread posts queued
 * files to a fixed HTTP endpoint. install must run first: it reads the previous run's persisted
 * breadcrumbs before resetting them, records the launch for rapid-restart counting, hooks
 * lifecycle and memory callbacks, and chains a default uncaught-exception handler. Breadcrumbs
 * live in an in-memory trail guarded by TRAIL_LOCK and are mirrored into SharedPreferences on each
 * change, so the next process can attach them to a system-reported exit.
 */
package cook.diagnostics;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/** Crash and process-exit diagnostics: collected locally, queued as JSON files and uploaded later. */
public final class CookCrashReporter {
    private static final String TAG = "CookCrashReporter";
    /**
     * Single URL that upload posts every queued report to.
     */
    private static final String ENDPOINT = "https://crash-reports.example/api/v1/app/crash-reports";
    /**
     * The last-event, last-activity, breadcrumbs, run-start and rapid-launch keys describe the
     * running process, and PreviousRun.read reads them back on the next install.
     */
    private static final String PREFS = "cook_crash_diagnostics";
    private static final String PREF_BREADCRUMBS = "breadcrumbs";
    private static final String PREF_INSTALL_ID = "install_id";
    private static final String PREF_LAST_ACTIVITY = "last_activity";
    private static final String PREF_LAST_EVENT = "last_event";
    private static final String PREF_LAST_EXIT = "last_exit_timestamp";
    private static final String PREF_LAUNCH_HISTORY = "launch_history";
    private static final String PREF_RAPID_LAUNCH_COUNT = "rapid_launch_count";
    private static final String PREF_RUN_STARTED_AT = "run_started_at";
    /**
     * Subdirectory of getFilesDir holding the queue: ".tmp" files while a write is in progress and
     * ".json" files once complete.
     */
    private static final String REPORT_DIR = "cook_crash_reports";
    /**
     * Written into every report body; upload sends its own literal schema header and diagnostics
     * its own reporterVersion string, so neither follows this constant.
     */
    private static final int SCHEMA_VERSION = 2;
    /**
     * trimToLimit keeps at most this many ".json" files, deleting the oldest by modification time
     * first.
     */
    private static final int MAX_REPORTS = 10;
    /**
     * Caps the live trail and also how many persisted entries Breadcrumb.parse keeps from the end
     * of the stored array.
     */
    private static final int MAX_BREADCRUMBS = 20;
    /**
     * 48 * 1024 = 49152; used as a character cap for stack text and as the byte cap when reading
     * an exit trace stream.
     */
    private static final int MAX_STACK_CHARS = 48 * 1024;
    private static final int MAX_DESCRIPTION_CHARS = 2048;
    /**
     * Upload responses are read up to this many bytes and then discarded.
     */
    private static final int MAX_RESPONSE_BYTES = 4096;
    /**
     * 14 days = 1,209,600,000 ms; cleanupQueue deletes any queued file whose lastModified is older
     * than now minus this.
     */
    private static final long RETENTION_MS = 14L * 24L * 60L * 60L * 1000L;
    /**
     * 5 minutes = 300,000 ms; recordLaunch counts only launches inside this window.
     */
    private static final long RAPID_RESTART_WINDOW_MS = 5L * 60L * 1000L;
    /**
     * Captured when this class is initialized, so processUptimeMs measures from class load rather
     * than from the exact process start.
     */
    private static final long PROCESS_START_ELAPSED = SystemClock.elapsedRealtime();
    /**
     * Guards install so the handler, callbacks and worker thread are set up once per process.
     */
    private static final AtomicBoolean INSTALLED = new AtomicBoolean(false);
    /**
     * Held whenever TRAIL is read or changed, and while it is written to preferences, so the
     * persisted copy matches the in-memory trail.
     */
    private static final Object TRAIL_LOCK = new Object();
    private static final ArrayDeque<Breadcrumb> TRAIL = new ArrayDeque<>();

    /**
     * Assigned before the INSTALLED check, so a repeated install call replaces the stored context
     * even though setup is skipped.
     */
    private static volatile Context appContext;
    private static volatile Thread.UncaughtExceptionHandler previousHandler;
    /**
     * These run-state fields are written from lifecycle and breadcrumb calls and read from the
     * crash handler on another thread; volatile makes the latest value visible, but the ++ and --
     * updates are not atomic.
     */
    private static volatile String lastEvent = "APP_START";
    private static volatile String currentActivityName = "";
    /**
     * startedActivities and resumedActivities feed appState(): any resumed activity means
     * foreground, any started one means visible.
     */
    private static volatile int startedActivities;
    private static volatile int resumedActivities;
    /**
     * Most recent level from onTrimMemory or onLowMemory, reported only in live (non-historical)
     * diagnostics.
     */
    private static volatile int lastTrimLevel;
    /**
     * Number of launches inside the rapid-restart window, including this one, as computed by
     * recordLaunch.
     */
    private static volatile int rapidLaunchCount;

    private CookCrashReporter() {
    }

    public static void install(Context context) {
        // Context-free calls and calls from a secondary process (detected on Android P and later)
        // do nothing.
        if (context == null || !isMainProcess(context)) return;
        appContext = context.getApplicationContext();
        if (!INSTALLED.compareAndSet(false, true)) return;

        Context safeContext = appContext;
        SharedPreferences preferences = prefs(safeContext);
        // Must run before resetCurrentRun, which overwrites the same preference keys; swapping the
        // order would attach this run's fresh trail to the previous process's exit.
        PreviousRun previousRun = PreviousRun.read(preferences);
        // Set before resetCurrentRun because that method persists the count and checks it for the
        // rapid-restart breadcrumb.
        rapidLaunchCount = recordLaunch(preferences);
        resetCurrentRun(preferences);
        registerLifecycleAndMemoryCallbacks(safeContext);

        // Captured before replacing the default, so the new handler can hand the crash on after
        // saving it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Saving happens synchronously on the crashing thread, so the report file exists
            // before the process dies.
            try {
                saveThrowable(thread, throwable);
            } catch (Throwable ignored) {
                // The process is already terminating; never throw from here.
            }
            Thread.UncaughtExceptionHandler fallback = previousHandler;
            // The earlier handler receives the crash unless it is the one now installed as
            // default, which would route straight back here. Without a usable handler, the process
            // kills itself and calls System.exit.
            if (fallback != null && fallback != Thread.getDefaultUncaughtExceptionHandler()) {
                fallback.uncaughtException(thread, throwable);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });
        // Order matters: exit collection runs first so its hasPendingNear checks see reports
        // written by the previous crash handler. Cleanup then prunes old or excess files before
        // uploadPending sends what remains.
        Thread worker = new Thread(() -> {
            try {
                collectPreviousProcessExit(previousRun);
                cleanupQueue();
                uploadPending();
            } catch (Throwable error) {
                Log.w(TAG, "deferred diagnostics failed", error);
            }
        }, "cook-crash-upload");
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    /**
     * Shorthand that files the event under the "feature" category.
     */
    public static void mark(Context context, String event) {
        addBreadcrumb(context, "feature", event);
    }

    public static void addBreadcrumb(Context context, String category, String name) {
        // Redaction turns "token: abcdef123" into "token=[REDACTED]"; a name that is null or blank
        // after trimming adds nothing.
        String safeName = redactSensitive(name, 160);
        if (safeName.isEmpty()) return;
        String safeCategory = redactSensitive(category, 32);
        if (safeCategory.isEmpty()) safeCategory = "app";
        // Updated outside the lock; only the trail and its persistence are serialized.
        lastEvent = safeName;
        synchronized (TRAIL_LOCK) {
            TRAIL.addLast(new Breadcrumb(System.currentTimeMillis(), safeCategory, safeName));
            while (TRAIL.size() > MAX_BREADCRUMBS) TRAIL.removeFirst();
            // Falls back to appContext when no context is given; if that is also null, the trail
            // stays in memory only.
            persistTrailLocked(context == null ? appContext : context.getApplicationContext());
        }
    }

    /**
     * Clears the run state and seeds the trail with one PROCESS_START crumb. commit writes
     * synchronously, so the previous run's keys are replaced on disk before any callbacks or the
     * crash handler run.
     */
    private static void resetCurrentRun(SharedPreferences preferences) {
        currentActivityName = "";
        resumedActivities = 0;
        startedActivities = 0;
        lastEvent = "APP_START";
        synchronized (TRAIL_LOCK) {
            TRAIL.clear();
            TRAIL.addLast(new Breadcrumb(System.currentTimeMillis(), "process", "PROCESS_START"));
            preferences.edit()
                    .putString(PREF_LAST_EVENT, lastEvent)
                    .putString(PREF_LAST_ACTIVITY, currentActivityName)
                    .putString(PREF_BREADCRUMBS, breadcrumbsJsonLocked().toString())
                    .putLong(PREF_RUN_STARTED_AT, System.currentTimeMillis())
                    .putInt(PREF_RAPID_LAUNCH_COUNT, rapidLaunchCount)
                    .commit();
        }
        // Example: launches 4 minutes ago, 1 minute ago and now give a count of 3, which adds
        // RAPID_RESTART_DETECTED after the PROCESS_START crumb.
        if (rapidLaunchCount >= 3) addBreadcrumb(appContext, "process", "RAPID_RESTART_DETECTED");
    }

    private static void registerLifecycleAndMemoryCallbacks(Context context) {
        // When the given context is not an Application instance, no callbacks are registered, and
        // appState stays "background" for the whole run.
        if (!(context instanceof Application)) return;
        Application application = (Application) context;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                lifecycle(activity, "CREATED");
            }
            @Override public void onActivityStarted(Activity activity) {
                startedActivities++;
                lifecycle(activity, "STARTED");
            }
            @Override public void onActivityResumed(Activity activity) {
                resumedActivities++;
                lifecycle(activity, "RESUMED");
            }
            @Override public void onActivityPaused(Activity activity) {
                // Clamped at zero because an activity can pause or stop without a counted resume
                // or start, for example when install runs after it began.
                resumedActivities = Math.max(0, resumedActivities - 1);
                lifecycle(activity, "PAUSED");
            }
            @Override public void onActivityStopped(Activity activity) {
                startedActivities = Math.max(0, startedActivities - 1);
                lifecycle(activity, "STOPPED");
            }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { lifecycle(activity, "DESTROYED"); }
        });
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override public void onConfigurationChanged(Configuration newConfig) {
                addBreadcrumb(application, "system", "CONFIGURATION_CHANGED");
            }
            @Override public void onLowMemory() {
                lastTrimLevel = 80;
                addBreadcrumb(application, "memory", "LOW_MEMORY");
            }
            @Override public void onTrimMemory(int level) {
                lastTrimLevel = level;
                // Every level is stored in lastTrimLevel, but only levels at or above
                // TRIM_MEMORY_RUNNING_LOW become breadcrumbs.
                if (level >= TRIM_MEMORY_RUNNING_LOW) addBreadcrumb(application, "memory", "TRIM_MEMORY_" + level);
            }
        });
    }

    /**
     * Records the full activity class name as the current activity (cut to 180 characters) and
     * adds a crumb such as "MainActivity:RESUMED" using the simple name. The breadcrumb call
     * persists the activity name again together with the trail.
     */
    private static void lifecycle(Activity activity, String phase) {
        if (activity == null) return;
        currentActivityName = safeText(activity.getClass().getName(), 180);
        Context context = activity.getApplicationContext();
        try {
            // apply is asynchronous, keeping disk writes off the lifecycle callback.
            prefs(context).edit().putString(PREF_LAST_ACTIVITY, currentActivityName).apply();
        } catch (Throwable ignored) {
            // Persistence must never affect UI lifecycle.
        }
        addBreadcrumb(context, "lifecycle", activity.getClass().getSimpleName() + ":" + phase);
    }

    /**
     * Builds and writes an uncaught_exception report from a snapshot of the live run state.
     * finishReport runs only after every field is set, because the fingerprint reads kind,
     * exceptionType, stack and breadcrumbs.
     */
    private static void saveThrowable(Thread thread, Throwable throwable) {
        Context context = appContext;
        if (context == null || throwable == null) return;
        Snapshot snapshot = currentSnapshot();
        JSONObject report = baseReport(context, "uncaught_exception", snapshot, false, thread == null ? "unknown" : thread.getName());
        put(report, "thread", thread == null ? "unknown" : thread.getName());
        put(report, "exceptionType", throwable.getClass().getName());
        // The message is redacted and cut to MAX_DESCRIPTION_CHARS; the stack text on the next
        // lines is only cut to MAX_STACK_CHARS.
        put(report, "exceptionMessage", redactSensitive(throwable.getMessage(), MAX_DESCRIPTION_CHARS));
        put(report, "stackTrace", safeText(stackTrace(throwable), MAX_STACK_CHARS));
        put(report, "stackSource", "uncaught_handler");
        finishReport(report);
        writeReport(context, report);
    }

    /**
     * Only these exit reasons produce reports; any other reason just advances the collected-exit
     * watermark.
     */
    private static boolean isActionableExitReason(int reason) {
        return reason == ApplicationExitInfo.REASON_CRASH
                || reason == ApplicationExitInfo.REASON_CRASH_NATIVE
                || reason == ApplicationExitInfo.REASON_ANR
                || reason == ApplicationExitInfo.REASON_INITIALIZATION_FAILURE
                || reason == ApplicationExitInfo.REASON_LOW_MEMORY
                || reason == ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE;
    }

    /**
     * Runs on Android R and later, turning system-recorded exits newer than the stored watermark
     * into process_exit reports. Up to 10 records are requested. An exit is skipped when a queued
     * report lies within 10 seconds of it, which avoids a duplicate for a crash the uncaught
     * handler already saved.
     */
    private static void collectPreviousProcessExit(PreviousRun previousRun) {
        Context context = appContext;
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        SharedPreferences preferences = prefs(context);
        long lastCollected = preferences.getLong(PREF_LAST_EXIT, 0L);
        long newest = lastCollected;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return;
            List<ApplicationExitInfo> exits = am.getHistoricalProcessExitReasons(context.getPackageName(), 0, 10);
            if (exits == null) return;
            boolean usedCurrentBreadcrumbs = false;
            for (ApplicationExitInfo exit : exits) {
                long timestamp = exit.getTimestamp();
                if (timestamp <= lastCollected) continue;
                // The watermark advances for every newer record, actionable or not, so each record
                // is examined once across launches.
                newest = Math.max(newest, timestamp);
                int reason = exit.getReason();
                if (!isActionableExitReason(reason) || hasPendingNear(context, timestamp)) continue;
                // Only the first record in list order that is at or after the previous run's start
                // gets that run's breadcrumbs. Example: previous run started at 1000, with exits
                // at 1500 and 1200: 1500 gets the previous snapshot, while 1200 gets
                // Snapshot.empty(). A startedAt of 0 (no prior run recorded) matches nothing.
                boolean likelyCurrent = !usedCurrentBreadcrumbs && previousRun.startedAt > 0L && timestamp >= previousRun.startedAt;
                Snapshot snapshot = likelyCurrent ? previousRun.snapshot : Snapshot.empty();
                usedCurrentBreadcrumbs = usedCurrentBreadcrumbs || likelyCurrent;
                JSONObject report = baseReport(context, "process_exit", snapshot, true, "unknown");
                // The diagnostics object built by baseReport is extended in place with the memory
                // figures the system recorded at exit.
                JSONObject diagnostics = report.optJSONObject("diagnostics");
                if (diagnostics != null) {
                    put(diagnostics, "exitPssKb", Math.max(0L, exit.getPss()));
                    put(diagnostics, "exitRssKb", Math.max(0L, exit.getRss()));
                    put(diagnostics, "exitImportance", Math.max(0, exit.getImportance()));
                }
                // Overrides the build time set by baseReport with the exit time, which
                // hasPendingNear later compares against.
                put(report, "occurredAt", timestamp);
                put(report, "processReason", reason);
                put(report, "processStatus", exit.getStatus());
                put(report, "description", redactSensitive(exit.getDescription(), MAX_DESCRIPTION_CHARS));
                String trace = "";
                try {
                    // A null trace stream reads as an empty string; read failures leave trace
                    // empty and only log.
                    try (InputStream traceInput = exit.getTraceInputStream()) {
                        trace = readTrace(traceInput);
                    }
                } catch (Throwable traceError) {
                    Log.w(TAG, "process exit trace unavailable", traceError);
                }
                put(report, "stackTrace", trace);
                put(report, "stackSource", trace.isEmpty() ? "none" : "application_exit_trace");
                finishReport(report);
                writeReport(context, report);
            }
        } catch (Throwable error) {
            Log.w(TAG, "process exit collection failed", error);
        } finally {
            // The watermark is saved even when the loop stops on an error, so records seen before
            // the failure are not examined again.
            if (newest > lastCollected) {
                preferences.edit().putLong(PREF_LAST_EXIT, newest).apply();
            }
        }
    }

    /**
     * Deletes leftover ".tmp" files from interrupted writes and any file past RETENTION_MS, then
     * enforces MAX_REPORTS on the ".json" files.
     */
    private static void cleanupQueue() {
        Context context = appContext;
        if (context == null) return;
        File directory = reportDirectory(context);
        File[] files = directory.listFiles();
        if (files == null) return;
        long now = System.currentTimeMillis();
        long oldestAllowed = now - RETENTION_MS;
        for (File file : files) {
            if (file.getName().endsWith(".tmp") || file.lastModified() < oldestAllowed) file.delete();
        }
        trimToLimit(directory);
    }

    private static void trimToLimit(File directory) {
        File[] files = jsonReports(directory);
        if (files.length <= MAX_REPORTS) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        // Example: 13 reports sorted oldest first delete indexes 0 to 2, leaving the newest 10.
        for (int index = 0; index < files.length - MAX_REPORTS; index++) files[index].delete();
    }

    /**
     * Sends reports oldest first and deletes each only after a successful upload. The first
     * failure stops the loop, so later files wait for a future launch's worker.
     */
    private static void uploadPending() {
        Context context = appContext;
        if (context == null) return;
        File[] files = jsonReports(reportDirectory(context));
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (!upload(file)) break;
            file.delete();
        }
    }

    /**
     * Posts one report file and returns whether it may be removed from the queue. Any 2xx status
     * counts as delivered. Other statuses and any exception return false, and the file is kept.
     */
    public static boolean upload(File reportFile) {
        HttpURLConnection connection = null;
        try {
            byte[] body = readFile(reportFile, 128 * 1024);
            // An empty file returns true, so uploadPending deletes it instead of retrying it on
            // every launch.
            if (body.length == 0) return true;
            connection = (HttpURLConnection) new URL(ENDPOINT).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Cook-Crash-Schema", "2");
            // The body is fully read beforehand (at most 128 * 1024 = 131072 bytes), so the exact
            // length is known and sent without chunking.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream output = new BufferedOutputStream(connection.getOutputStream())) {
                output.write(body);
            }
            int status = connection.getResponseCode();
            InputStream response = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // The response is read up to MAX_RESPONSE_BYTES and discarded; the status code alone
            // decides the result.
            if (response != null) readLimited(response, MAX_RESPONSE_BYTES);
            return status >= 200 && status < 300;
        } catch (Throwable error) {
            Log.w(TAG, "crash upload deferred", error);
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Fills the fields shared by both report kinds: identity, build time, device build data,
     * snapshot state, diagnostics, hashed install id and app version. If the package lookup fails,
     * the version fields become "unknown" and 0.
     */
    private static JSONObject baseReport(Context context, String kind, Snapshot snapshot, boolean historical, String thread) {
        JSONObject report = new JSONObject();
        put(report, "schemaVersion", SCHEMA_VERSION);
        put(report, "reportId", UUID.randomUUID().toString());
        put(report, "occurredAt", System.currentTimeMillis());
        put(report, "kind", kind);
        put(report, "manufacturer", safeText(Build.MANUFACTURER, 80));
        put(report, "brand", safeText(Build.BRAND, 80));
        put(report, "model", safeText(Build.MODEL, 120));
        put(report, "androidRelease", safeText(Build.VERSION.RELEASE, 40));
        put(report, "sdkInt", Build.VERSION.SDK_INT);
        put(report, "romDisplay", safeText(Build.DISPLAY, 160));
        put(report, "lastEvent", snapshot.lastEvent);
        put(report, "breadcrumbs", snapshot.breadcrumbsJson());
        put(report, "diagnostics", diagnostics(context, snapshot, historical, thread));
        put(report, "installHash", installHash(context));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            put(report, "appVersionName", safeText(info.versionName, 80));
            // getLongVersionCode exists from Android P; older releases use the int versionCode
            // field.
            long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? info.getLongVersionCode() : info.versionCode;
            put(report, "appVersionCode", versionCode);
        } catch (Throwable ignored) {
            put(report, "appVersionName", "unknown");
            put(report, "appVersionCode", 0);
        }
        return report;
    }

    /**
     * Gathers device and process state for a report. Each optional probe sits in its own try
     * block, so one failing service drops only its own keys.
     */
    private static JSONObject diagnostics(Context context, Snapshot snapshot, boolean historical, String thread) {
        JSONObject diagnostics = new JSONObject();
        put(diagnostics, "reporterVersion", "2");
        put(diagnostics, "historical", historical);
        put(diagnostics, "currentActivity", snapshot.currentActivity);
        put(diagnostics, "appState", snapshot.appState);
        put(diagnostics, "foreground", "foreground".equals(snapshot.appState));
        put(diagnostics, "thread", safeText(thread, 120));
        put(diagnostics, "rapidLaunchCount", snapshot.rapidLaunchCount);
        put(diagnostics, "lastTrimLevel", historical ? 0 : lastTrimLevel);
        put(diagnostics, "processUptimeMs", historical ? 0L
                : Math.max(0L, SystemClock.elapsedRealtime() - PROCESS_START_ELAPSED));
        // Live memory and process values describe this process, not one that already exited, so
        // historical reports omit them and report lastTrimLevel and processUptimeMs as 0.
        if (!historical) {
            Runtime runtime = Runtime.getRuntime();
            put(diagnostics, "javaUsedBytes", Math.max(0L, runtime.totalMemory() - runtime.freeMemory()));
            put(diagnostics, "javaMaxBytes", Math.max(0L, runtime.maxMemory()));
            put(diagnostics, "freeStorageBytes", Math.max(0L, context.getFilesDir().getUsableSpace()));
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    put(diagnostics, "availableMemoryBytes", Math.max(0L, memoryInfo.availMem));
                    put(diagnostics, "lowMemory", memoryInfo.lowMemory);
                    ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
                    ActivityManager.getMyMemoryState(processInfo);
                    put(diagnostics, "processImportance", Math.max(0, processInfo.importance));
                }
            } catch (Throwable ignored) { }
        }
        try {
            Configuration configuration = context.getResources().getConfiguration();
            put(diagnostics, "screenOrientation", configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
                    : configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "undefined");
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);
                put(diagnostics, "displayWidthPx", Math.max(0, size.x));
                put(diagnostics, "displayHeightPx", Math.max(0, size.y));
                // Stored as an integer in hundredths: 59.94 Hz becomes 5994.
                put(diagnostics, "displayRefreshRateX100", Math.max(0,
                        Math.round(display.getRefreshRate() * 100f)));
            }
        } catch (Throwable ignored) { }
        try {
            put(diagnostics, "overlayAllowed", Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || Settings.canDrawOverlays(context));
        } catch (Throwable ignored) { }
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            put(diagnostics, "powerSaveMode", powerManager != null && powerManager.isPowerSaveMode());
        } catch (Throwable ignored) { }
        try {
            // Passing a null receiver returns the current sticky battery intent without
            // registering anything. Example: level 45 and scale 50 give 90 percent; a missing
            // intent or scale gives 0.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int percent = level >= 0 && scale > 0 ? Math.round(level * 100f / scale) : 0;
            put(diagnostics, "batteryPercent", Math.max(0, percent));
        } catch (Throwable ignored) { }
        return diagnostics;
    }

    /**
     * Must run after all other fields are set, since the fingerprint is derived from them.
     */
    private static void finishReport(JSONObject report) {
        put(report, "stackAvailable", !report.optString("stackTrace", "").trim().isEmpty());
        put(report, "fingerprint", fingerprint(report));
    }

    /**
     * Builds a grouping key by joining kind, exception type, exit reason and status, last event,
     * up to 8 normalized stack frames and the last 5 breadcrumb names with "|". It hashes them
     * with SHA-256 and keeps the first 24 hex characters. The defaults -1 and 0 fill the exit
     * fields in uncaught reports.
     */
    public static String fingerprint(JSONObject report) {
        StringBuilder seed = new StringBuilder();
        appendSeed(seed, report.optString("kind", ""));
        appendSeed(seed, report.optString("exceptionType", ""));
        appendSeed(seed, String.valueOf(report.optInt("processReason", -1)));
        appendSeed(seed, String.valueOf(report.optInt("processStatus", 0)));
        appendSeed(seed, report.optString("lastEvent", ""));
        String stack = report.optString("stackTrace", "");
        int frames = 0;
        for (String line : stack.split("\\r?\\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("at ") || trimmed.startsWith("Caused by:")) {
                // Normalization makes builds with shifted line numbers, different addresses or
                // renumbered lambdas hash alike: "at a.B.c(B.java:42)" becomes "at
                // a.B.c(B.java:#)".
                String frame = trimmed.replaceAll(":\\d+\\)", ":#)")
                        .replaceAll("0x[0-9a-fA-F]+", "0x#")
                        .replaceAll("\\$\\$ExternalSyntheticLambda\\d+", "SyntheticLambda");
                appendSeed(seed, safeText(frame, 300));
                if (++frames >= 8) break;
            }
        }
        JSONArray breadcrumbs = report.optJSONArray("breadcrumbs");
        if (breadcrumbs != null) {
            for (int index = Math.max(0, breadcrumbs.length() - 5); index < breadcrumbs.length(); index++) {
                JSONObject item = breadcrumbs.optJSONObject(index);
                if (item != null) appendSeed(seed, item.optString("name", ""));
            }
        }
        return sha256Hex(seed.toString()).substring(0, 24);
    }

    private static void appendSeed(StringBuilder builder, String value) {
        builder.append(value == null ? "" : value).append('|');
    }

    /**
     * Copies the trail under the lock, so crumbs added while the report is built do not change it.
     */
    private static Snapshot currentSnapshot() {
        synchronized (TRAIL_LOCK) {
            return new Snapshot(lastEvent, new ArrayList<>(TRAIL), currentActivityName, appState(), rapidLaunchCount);
        }
    }

    private static String appState() {
        if (resumedActivities > 0) return "foreground";
        if (startedActivities > 0) return "visible";
        return "background";
    }

    /**
     * Returns true if any queued ".json" report has an occurredAt within 10,000 ms of the given
     * time. Example: a queued crash at 1,000,000 and an exit at 1,004,000 differ by 4000, so the
     * exit is skipped.
     */
    private static boolean hasPendingNear(Context context, long timestamp) {
        for (File file : jsonReports(reportDirectory(context))) {
            try {
                JSONObject report = new JSONObject(new String(readFile(file, 128 * 1024), StandardCharsets.UTF_8));
                if (Math.abs(report.optLong("occurredAt", 0L) - timestamp) <= 10_000L) return true;
            } catch (Throwable ignored) {
                // Unreadable reports are skipped.
            }
        }
        return false;
    }

    private static File reportDirectory(Context context) {
        return new File(context.getFilesDir(), REPORT_DIR);
    }

    private static File[] jsonReports(File directory) {
        // A missing or unreadable directory makes listFiles return null, which becomes an empty
        // array.
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".json"));
        return files == null ? new File[0] : files;
    }

    /**
     * Keeps stored launch times inside the 5-minute window, appends this launch and trims from the
     * front to at most 8 entries, then returns the count. Example: [now-10min, now-3min] becomes
     * [now-3min, now], count 2. Unparseable history starts over as empty.
     */
    private static int recordLaunch(SharedPreferences preferences) {
        long now = System.currentTimeMillis();
        JSONArray previous;
        try {
            previous = new JSONArray(preferences.getString(PREF_LAUNCH_HISTORY, "[]"));
        } catch (Throwable ignored) {
            previous = new JSONArray();
        }
        JSONArray current = new JSONArray();
        for (int index = 0; index < previous.length(); index++) {
            long value = previous.optLong(index, 0L);
            if (value > 0L && now - value <= RAPID_RESTART_WINDOW_MS) current.put(value);
        }
        current.put(now);
        while (current.length() > 8) {
            JSONArray trimmed = new JSONArray();
            for (int index = 1; index < current.length(); index++) trimmed.put(current.optLong(index));
            current = trimmed;
        }
        preferences.edit().putString(PREF_LAUNCH_HISTORY, current.toString()).commit();
        return current.length();
    }

    /**
     * Callers hold TRAIL_LOCK; apply queues the write asynchronously, so the next process sees
     * only writes that reached disk.
     */
    private static void persistTrailLocked(Context context) {
        if (context == null) return;
        try {
            prefs(context).edit()
                    .putString(PREF_LAST_EVENT, lastEvent)
                    .putString(PREF_LAST_ACTIVITY, currentActivityName)
                    .putString(PREF_BREADCRUMBS, breadcrumbsJsonLocked().toString())
                    .apply();
        } catch (Throwable ignored) {
            // Breadcrumb persistence is best-effort by design.
        }
    }

    private static JSONArray breadcrumbsJsonLocked() {
        JSONArray array = new JSONArray();
        for (Breadcrumb crumb : TRAIL) array.put(crumb.toJson());
        return array;
    }

    /**
     * Creates a random install id on first use, or when the stored one is shorter than 16
     * characters, and reports only its SHA-256 hex.
     */
    private static String installHash(Context context) {
        SharedPreferences preferences = prefs(context);
        String installId = preferences.getString(PREF_INSTALL_ID, "");
        if (installId == null || installId.length() < 16) {
            installId = UUID.randomUUID().toString();
            preferences.edit().putString(PREF_INSTALL_ID, installId).commit();
        }
        return sha256Hex(installId);
    }

    /**
     * Writes to "<reportId>.tmp" and renames to ".json", so a partly written file does not carry
     * the suffix that jsonReports filters on. A failed write or rename deletes the temp file and
     * the report is lost. The final trim counts the new file, which as the newest survives.
     */
    private static void writeReport(Context context, JSONObject report) {
        File directory = reportDirectory(context);
        if (!directory.exists() && !directory.mkdirs()) return;
        cleanupQueue();
        String reportId = report.optString("reportId", UUID.randomUUID().toString());
        File tempFile = new File(directory, reportId + ".tmp");
        File finalFile = new File(directory, reportId + ".json");
        byte[] body = report.toString().getBytes(StandardCharsets.UTF_8);
        try (OutputStream output = new BufferedOutputStream(new FileOutputStream(tempFile))) {
            output.write(body);
            output.flush();
        } catch (Throwable error) {
            tempFile.delete();
            return;
        }
        if (!tempFile.renameTo(finalFile)) tempFile.delete();
        trimToLimit(directory);
    }

    /**
     * Below Android P the process name is not queried and the process counts as main. A null name
     * or a lookup error also counts as main; a name such as "<package>:remote" does not.
     */
    private static boolean isMainProcess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return true;
        try {
            String processName = Application.getProcessName();
            return processName == null || processName.equals(context.getPackageName());
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Null values are stored as empty strings, so the key is still present.
     */
    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value == null ? "" : value);
        } catch (Throwable ignored) {
            // Values JSONObject rejects are left out.
        }
    }

    private static byte[] readFile(File file, int maxBytes) throws Exception {
        try (InputStream input = new BufferedInputStream(new FileInputStream(file))) {
            return readLimited(input, maxBytes);
        }
    }

    /**
     * Reads until maxBytes are filled or the stream ends. Example: a 300-byte stream with a 4096
     * limit returns a 300-byte copy; bytes past the limit stay unread.
     */
    private static byte[] readLimited(InputStream input, int maxBytes) throws Exception {
        byte[] data = new byte[maxBytes];
        int offset = 0;
        while (offset < data.length) {
            int read = input.read(data, offset, data.length - offset);
            if (read < 0) break;
            offset += read;
        }
        return offset == data.length ? data : Arrays.copyOf(data, offset);
    }

    private static String readTrace(InputStream input) {
        if (input == null) return "";
        try {
            // The byte cap comes first, then the character cap; a multi-byte character cut at the
            // byte limit decodes as a replacement character.
            return safeText(new String(readLimited(input, MAX_STACK_CHARS), StandardCharsets.UTF_8), MAX_STACK_CHARS);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Truncates, redacts, then truncates again, because a replacement can lengthen text:
     * "token=abcdef" (12 chars) becomes "token=[REDACTED]" (16). The first pattern needs a listed
     * keyword followed by a separator and a value of at least 6 characters. The second replaces
     * three-part dot-separated tokens starting with "eyJ".
     */
    private static String redactSensitive(String value, int maxLength) {
        String safe = safeText(value, maxLength);
        safe = safe.replaceAll("(?i)\\b(authorization|bearer|token|password|cookie|openid|unionid)\\s*[:= ]\\s*[^\\s,;]{6,}", "$1=[REDACTED]");
        safe = safe.replaceAll("\\beyJ[A-Za-z0-9_-]{8,}\\.[A-Za-z0-9_-]{8,}(?:\\.[A-Za-z0-9_-]{8,})?\\b", "[REDACTED]");
        return safeText(safe, maxLength);
    }

    /**
     * Null becomes "", NUL characters become spaces, and the trimmed result is cut to maxLength
     * UTF-16 characters.
     */
    private static String safeText(String value, int maxLength) {
        if (value == null) return "";
        String clean = value.replace('\0', ' ').trim();
        return clean.length() <= maxLength ? clean : clean.substring(0, maxLength);
    }

    private static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        // printStackTrace writes the causes and their frames too, so "Caused by:" lines reach the
        // fingerprint.
        throwable.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }

    /**
     * Produces 64 lowercase hex characters, two per digest byte.
     */
    private static String sha256Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte item : bytes) hex.append(String.format(Locale.US, "%02x", item & 0xff));
            return hex.toString();
        } catch (Throwable error) {
            return "0000000000000000000000000000000000000000000000000000000000000000";
        }
    }

    /**
     * Immutable trail entry. The constructor only trims and truncates, so callers that take
     * outside text redact it first.
     */
    private static final class Breadcrumb {
        final long timestamp;
        final String category;
        final String name;

        Breadcrumb(long timestamp, String category, String name) {
            this.timestamp = timestamp;
            this.category = safeText(category, 32);
            this.name = safeText(name, 160);
        }

        JSONObject toJson() {
            JSONObject object = new JSONObject();
            put(object, "timestamp", timestamp);
            put(object, "category", category);
            put(object, "name", name);
            return object;
        }

        /**
         * Keeps the last MAX_BREADCRUMBS stored entries, drops unnamed ones and redacts names and
         * categories again. An unparseable string yields an empty list.
         */
        static List<Breadcrumb> parse(String value) {
            List<Breadcrumb> result = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(value == null ? "[]" : value);
                for (int index = Math.max(0, array.length() - MAX_BREADCRUMBS); index < array.length(); index++) {
                    JSONObject item = array.optJSONObject(index);
                    if (item == null) continue;
                    String name = redactSensitive(item.optString("name", ""), 160);
                    if (!name.isEmpty()) {
                        result.add(new Breadcrumb(item.optLong("timestamp", 0L),
                                redactSensitive(item.optString("category", "app"), 32), name));
                    }
                }
            } catch (Throwable ignored) {
                // A corrupt breadcrumb trail must not prevent crash collection.
            }
            return result;
        }
    }

    /**
     * The persisted state of the process that ran before this one, read in install before
     * resetCurrentRun overwrites it.
     */
    private static final class PreviousRun {
        final long startedAt;
        final Snapshot snapshot;

        PreviousRun(long startedAt, Snapshot snapshot) {
            this.startedAt = startedAt;
            this.snapshot = snapshot;
        }

        static PreviousRun read(SharedPreferences preferences) {
            long startedAt = preferences.getLong(PREF_RUN_STARTED_AT, 0L);
            // The fallback event applies when no previous run wrote the key.
            String event = redactSensitive(preferences.getString(PREF_LAST_EVENT, "UNKNOWN_PREVIOUS_EVENT"), 160);
            List<Breadcrumb> trail = Breadcrumb.parse(preferences.getString(PREF_BREADCRUMBS, "[]"));
            String activity = safeText(preferences.getString(PREF_LAST_ACTIVITY, ""), 180);
            int rapid = Math.max(0, preferences.getInt(PREF_RAPID_LAUNCH_COUNT, 0));
            return new PreviousRun(startedAt, new Snapshot(event, trail, activity, "previous_process", rapid));
        }
    }

    /**
     * Fixed view of run state for one report. Text fields are trimmed and truncated, a negative
     * launch count becomes 0, and a non-null breadcrumb list is kept as the given object.
     */
    private static final class Snapshot {
        final String lastEvent;
        final List<Breadcrumb> breadcrumbs;
        final String currentActivity;
        final String appState;
        final int rapidLaunchCount;

        Snapshot(String lastEvent, List<Breadcrumb> breadcrumbs, String currentActivity,
                 String appState, int rapidLaunchCount) {
            this.lastEvent = safeText(lastEvent, 160);
            this.breadcrumbs = breadcrumbs == null ? new ArrayList<>() : breadcrumbs;
            this.currentActivity = safeText(currentActivity, 180);
            this.appState = safeText(appState, 32);
            this.rapidLaunchCount = Math.max(0, rapidLaunchCount);
        }

        /**
         * Used for exits that cannot be tied to the previous run's persisted state.
         */
        static Snapshot empty() {
            return new Snapshot("UNKNOWN_PREVIOUS_EVENT", new ArrayList<>(), "", "unknown", 0);
        }

        JSONArray breadcrumbsJson() {
            JSONArray array = new JSONArray();
            for (Breadcrumb item : breadcrumbs) array.put(item.toJson());
            return array;
        }
    }
}
