/*
 * Collects crash and process-exit diagnostics and hands finished reports to a shared
 * CrashReportStore. Static state keeps a bounded breadcrumb trail, the last event and activity,
 * activity counts and a launch count. recordBreadcrumb and onProcessStart copy that trail into
 * private SharedPreferences, so a later process can read what this one was doing.
 * reportUncaughtException turns a live Throwable into an uncaught_exception report.
 * reportProcessExits reads the system exit history on API 30 and later and writes one process_exit
 * report per qualifying exit. Both paths use buildReportBase for device and memory context,
 * collectAppInfo and getInstallId for identity, and CrashReportUtils for trimming and the save
 * decision.
 */
package app.notch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CrashDiagnostics {

    /**
     * Name of the private preferences file that holds the install ID, the persisted trail, the
     * exit mark and the low-memory counter.
     */
    private static final String PREFS = "cook_crash_diagnostics";
    private static final String KEY_INSTALL_ID = "install_id";
    private static final String KEY_LAST_EVENT = "last_event";
    private static final String KEY_LAST_ACTIVITY = "last_activity";
    private static final String KEY_BREADCRUMBS = "breadcrumbs";
    private static final String KEY_RUN_STARTED_AT = "run_started_at";
    /**
     * JSON array of launch timestamps, rewritten by countRecentLaunches on each call.
     */
    private static final String KEY_LAUNCH_HISTORY = "launch_history";
    /**
     * Newest exit timestamp already processed; the key is absent until reportProcessExits first
     * completes.
     */
    private static final String KEY_LAST_EXIT_TIMESTAMP = "last_exit_timestamp";
    /**
     * Local day number and count that together cap low-memory exit reports at
     * LOW_MEMORY_DAILY_LIMIT per day.
     */
    private static final String KEY_LOW_MEMORY_DAY = "low_memory_day";
    private static final String KEY_LOW_MEMORY_COUNT = "low_memory_count";
    private static final int LOW_MEMORY_DAILY_LIMIT = 3;
    /**
     * A rapidLaunchCount at or above this adds a RAPID_RESTART_DETECTED breadcrumb in
     * onProcessStart.
     */
    private static final int RAPID_REPORT_THRESHOLD = 3;
    /**
     * Five minutes; stored launches older than this relative to the current launch are dropped
     * from the history.
     */
    private static final long RAPID_WINDOW_MS = 5 * 60 * 1000L;

    public static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    /**
     * Guards BREADCRUMBS and every preference write that serializes it, because ArrayDeque is not
     * thread-safe.
     */
    public static final Object LOCK = new Object();
    /**
     * Oldest entry first, holding at most 20 after each recordBreadcrumb.
     */
    public static final ArrayDeque<JSONObject> BREADCRUMBS = new ArrayDeque<>();

    public static volatile Application appContext;
    public static volatile CrashReportStore reportStore;
    /**
     * Volatile, so a crash handler running on any thread sees the latest values without taking
     * LOCK.
     */
    public static volatile String lastEvent = "APP_START";
    public static volatile String lastActivity = "";
    /**
     * These two counts decide appState in reportUncaughtException: foreground wins over visible,
     * and zero for both means background.
     */
    public static volatile int visibleActivityCount;
    public static volatile int foregroundActivityCount;
    public static volatile int lastTrimLevel;
    public static volatile int rapidLaunchCount;
    /**
     * Captured when the class is initialized; processUptimeMs in live reports is measured from
     * this point.
     */
    public static final long processStartElapsedMs = SystemClock.elapsedRealtime();

    public static void recordActivity(Activity activity, String event) {
        // The full class name is kept, sanitized to 180 characters, while the breadcrumb uses the
        // simple name and the event joined by a colon.
        lastActivity = CrashReportUtils.sanitize(180, activity.getClass().getName());
        recordBreadcrumb("lifecycle", activity.getClass().getSimpleName() + ":" + event);
    }

    public static void recordBreadcrumb(String category, String message) {
        // When the truncated message is empty, nothing is recorded and lastEvent keeps its old
        // value.
        String event = CrashReportUtils.truncate(160, message);
        if (!event.isEmpty()) {
            lastEvent = event;
            synchronized (LOCK) {
                BREADCRUMBS.addLast(
                        CrashReportUtils.breadcrumb(
                                System.currentTimeMillis(),
                                category,
                                event
                        )
                );

                // Keep only the 20 most recent breadcrumbs
                while (BREADCRUMBS.size() > 20) {
                    BREADCRUMBS.removeFirst();
                }

                // Until appContext is set, breadcrumbs live only in memory.
                Context context = appContext;
                if (context == null) {
                    return;
                }

                // The write happens inside LOCK, so the serialized trail matches the deque. apply
                // queues it without blocking, and any failure is swallowed so recording a
                // breadcrumb never throws to its caller.
                try {
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                            .edit()
                            .putString(KEY_LAST_EVENT, lastEvent)
                            .putString(KEY_LAST_ACTIVITY, lastActivity)
                            .putString(KEY_BREADCRUMBS, breadcrumbsToJson().toString())
                            .apply();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public static void reportUncaughtException(Thread thread, Throwable error) {

        Application app = appContext;

        // With no application context or no error there is nothing to report, so the method
        // returns.
        if (app == null || error == null) return;

        String threadName = thread == null ? "unknown" : thread.getName();

        JSONArray breadcrumbs;
        // Copies the trail under LOCK so a concurrent recordBreadcrumb cannot change the deque
        // while it is being serialized.
        synchronized (LOCK) {
            breadcrumbs = breadcrumbsToJson();
        }

        JSONObject report = CrashReportUtils.buildEvent(
                UUID.randomUUID().toString(),
                "uncaught_exception",
                System.currentTimeMillis(),
                collectAppInfo(app),
                getInstallId(app),
                lastEvent,
                breadcrumbs,
                buildReportBase(
                        app,
                        false,
                        lastActivity,
                        foregroundActivityCount > 0
                                ? "foreground"
                                : visibleActivityCount > 0
                                ? "visible"
                                : "background",
                        rapidLaunchCount,
                        threadName
                )
        );

        // Adds the thread name to the event object returned by buildEvent, separately from the
        // copy stored in the base report.
        CrashReportUtils.put(report, "thread", CrashReportUtils.sanitize(120, threadName));

        String exceptionType = error.getClass().getName();
        String exceptionMessage = error.getMessage();
        // printStackTrace writes the full trace, including causes, into the StringWriter.
        // try-with-resources closes the PrintWriter, which flushes it before toString reads the
        // text.
        StringWriter stringWriter = new StringWriter();
        try (PrintWriter printWriter = new PrintWriter(stringWriter)) {
            error.printStackTrace(printWriter);
        }
        String stackTrace = stringWriter.toString();

        CrashReportUtils.put(report, "exceptionType", CrashReportUtils.sanitize(240, exceptionType));
        CrashReportUtils.put(report, "exceptionMessage", CrashReportUtils.truncate(512, exceptionMessage));
        // Caps differ per field: the type at 240 characters, the message at 512 and the stack
        // trace at 32768.
        CrashReportUtils.put(report, "stackTrace", CrashReportUtils.truncate(32768, stackTrace));
        CrashReportUtils.put(report, "stackSource", "uncaught_handler");

        // Trimming runs before the save decision, and only an event that passes shouldSave reaches
        // the store.
        CrashReportUtils.trimReport(report);

        if (CrashReportUtils.shouldSave(report)) {
            reportStore.saveReport(report, System.currentTimeMillis());
        }
    }

    /**
     * Builds the context section used by both report kinds. When historical is true the data
     * describes an earlier process, so lastTrimLevel and processUptimeMs are written as 0 and the
     * memory block is skipped. Orientation, display size, accessibility, overlay, power-save and
     * battery values are read from the current device in both cases. Each optional block has its
     * own catch, so one failing probe leaves the fields from the others in place.
     */
    public static JSONObject buildReportBase(
            Application app,
            boolean historical,
            String currentActivity,
            String appState,
            int rapidLaunchCount,
            String threadName
    ) {

        JSONObject report = new JSONObject();

        CrashReportUtils.put(report, "reporterVersion", "3");
        CrashReportUtils.put(report, "historical", historical);
        CrashReportUtils.put(report, "currentActivity", CrashReportUtils.sanitize(180, currentActivity));
        CrashReportUtils.put(report, "appState", appState);
        // True only when appState is exactly foreground; visible, background, previous_process and
        // unknown all give false.
        CrashReportUtils.put(report, "foreground", "foreground".equals(appState));
        CrashReportUtils.put(report, "thread", CrashReportUtils.sanitize(120, threadName));
        // Negative counts are clamped to 0.
        CrashReportUtils.put(report, "rapidLaunchCount", Math.max(0, rapidLaunchCount));
        CrashReportUtils.put(report, "lastTrimLevel", historical ? 0 : lastTrimLevel);
        CrashReportUtils.put(
                report,
                "processUptimeMs",
                historical
                        ? 0L
                        : Math.max(
                        0L,
                        SystemClock.elapsedRealtime() - processStartElapsedMs
                )
        );

        if (!historical) {

            Runtime runtime = Runtime.getRuntime();

            // Heap in use is total minus free, clamped so it can never be negative.
            long javaUsedBytes =
                    Math.max(
                            0L,
                            runtime.totalMemory()
                                    - runtime.freeMemory()
                    );

            CrashReportUtils.put(report, "javaUsedBytes", javaUsedBytes);
            CrashReportUtils.put(
                    report,
                    "javaMaxBytes",
                    Math.max(
                            0L,
                            runtime.maxMemory()
                    )
            );

            // System memory is read only for live reports; if this probe fails, both
            // availableMemoryBytes and lowMemory are left out.
            try {

                ActivityManager activityManager =
                        app.getSystemService(
                                ActivityManager.class
                        );

                if (activityManager != null) {

                    ActivityManager.MemoryInfo memoryInfo =
                            new ActivityManager.MemoryInfo();

                    activityManager.getMemoryInfo(
                            memoryInfo
                    );

                    long availableMemoryBytes =
                            Math.max(
                                    0L,
                                    memoryInfo.availMem
                            );

                    CrashReportUtils.put(
                            report,
                            "availableMemoryBytes",
                            availableMemoryBytes
                    );

                    CrashReportUtils.put(
                            report,
                            "lowMemory",
                            memoryInfo.lowMemory
                    );
                }
            } catch (Throwable ignored) {
            }
        }

        try {

            // Any configuration value other than landscape or portrait is reported as undefined.
            String orientation =
                    app.getResources()
                            .getConfiguration()
                            .orientation
                            == Configuration.ORIENTATION_LANDSCAPE
                            ? "landscape"
                            : app.getResources()
                            .getConfiguration()
                            .orientation
                            == Configuration.ORIENTATION_PORTRAIT
                            ? "portrait"
                            : "undefined";

            CrashReportUtils.put(report, "screenOrientation", orientation);

            DisplayMetrics metrics =
                    app.getResources()
                            .getDisplayMetrics();

            CrashReportUtils.put(
                    report,
                    "displayWidthPx",
                    Math.max(
                            0,
                            metrics.widthPixels
                    )
            );

            CrashReportUtils.put(
                    report,
                    "displayHeightPx",
                    Math.max(
                            0,
                            metrics.heightPixels
                    )
            );

        } catch (Throwable ignored) {
        }

        try {

            String accessibility =
                    Settings.Secure.getString(
                            app.getContentResolver(),
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                    );

            // True only when the enabled-services list contains this package name followed by a
            // slash, which marks a service from this app.
            CrashReportUtils.put(
                    report,
                    "accessibilityEnabled",
                    accessibility != null
                            && accessibility.contains(
                            app.getPackageName() + "/"
                    )
            );

            CrashReportUtils.put(
                    report,
                    "overlayAllowed",
                    Settings.canDrawOverlays(app)
            );

        } catch (Throwable ignored) {
        }

        try {

            PowerManager powerManager =
                    app.getSystemService(
                            PowerManager.class
                    );

            CrashReportUtils.put(
                    report,
                    "powerSaveMode",
                    powerManager != null
                            && powerManager.isPowerSaveMode()
            );

            // Registering a null receiver for the sticky battery intent returns its last broadcast
            // without leaving a registration behind.
            Intent batteryIntent =
                    app.registerReceiver(
                            null,
                            new IntentFilter(
                                    Intent.ACTION_BATTERY_CHANGED
                            )
                    );

            int level =
                    batteryIntent == null
                            ? -1
                            : batteryIntent.getIntExtra(
                            BatteryManager.EXTRA_LEVEL,
                            -1
                    );

            int scale =
                    batteryIntent == null
                            ? -1
                            : batteryIntent.getIntExtra(
                            BatteryManager.EXTRA_SCALE,
                            -1
                    );

            // Level is scaled by scale and rounded, so level 45 at scale 50 gives 90. A missing
            // intent or an invalid level or scale gives 0.
            CrashReportUtils.put(
                    report,
                    "batteryPercent",
                    level >= 0 && scale > 0
                            ? Math.round(
                            level
                                    * 100f
                                    / scale
                    )
                            : 0
            );

        } catch (Throwable ignored) {
        }

        return report;
    }

    /**
     * Starts a fresh trail at process start and overwrites the given preferences with a single
     * PROCESS_START breadcrumb, an empty last activity and the run start time. rapidLaunchCount is
     * read as it already stands. This method writes to the preferences passed in, so the reset
     * persists even before appContext is set. The RAPID_RESTART_DETECTED breadcrumb goes through
     * recordBreadcrumb, which persists it only once appContext is set.
     */
    public static void onProcessStart(SharedPreferences preferences) {

        lastEvent = "APP_START";

        synchronized (LOCK) {

            BREADCRUMBS.clear();

            BREADCRUMBS.addLast(
                    CrashReportUtils.breadcrumb(
                            System.currentTimeMillis(),
                            "process",
                            "PROCESS_START"
                    )
            );

            preferences
                    .edit()
                    .putString(
                            KEY_LAST_EVENT,
                            lastEvent
                    )
                    .putString(
                            KEY_LAST_ACTIVITY,
                            ""
                    )
                    .putString(
                            KEY_BREADCRUMBS,
                            breadcrumbsToJson()
                                    .toString()
                    )
                    .putLong(
                            KEY_RUN_STARTED_AT,
                            System.currentTimeMillis()
                    )
                    .putInt(
                            "rapid_launch_count",
                            rapidLaunchCount
                    )
                    .apply();
        }

        if (rapidLaunchCount
                >= RAPID_REPORT_THRESHOLD) {

            recordBreadcrumb(
                    "process",
                    "RAPID_RESTART_DETECTED"
            );
        }
    }

    /**
     * Reads process exit history only on Android 11+.
     * Qualifying exits are saved locally as process_exit reports.
     */
    public static void reportProcessExits(
            BreadcrumbSnapshot snapshot
    ) {

        // Does nothing without an application context or below API 30 (R), where exit reasons are
        // not available.
        Application app = appContext;

        if (
                app == null
                        || Build.VERSION.SDK_INT
                        < Build.VERSION_CODES.R
        ) {
            return;
        }

        SharedPreferences preferences =
                app.getSharedPreferences(
                        PREFS,
                        Context.MODE_PRIVATE
                );

        // lastTimestamp is the mark left by the previous call. On the very first call the key is
        // absent, so every listed exit only moves the mark forward and none is reported.
        long lastTimestamp =
                preferences.getLong(
                        KEY_LAST_EXIT_TIMESTAMP,
                        0L
                );

        boolean firstObserve =
                !preferences.contains(
                        KEY_LAST_EXIT_TIMESTAMP
                );

        long now = System.currentTimeMillis();

        // Gives the local calendar day number: epoch millis are shifted by the default time zone
        // offset and floor-divided by the length of a day, so the low-memory cap resets at local
        // midnight.
        long currentDay =
                Math.floorDiv(
                        now + TimeZone
                                .getDefault()
                                .getOffset(now),
                        86_400_000L
                );

        long lowMemoryDay =
                preferences.getLong(
                        KEY_LOW_MEMORY_DAY,
                        -1L
                );

        int lowMemoryCount =
                preferences.getInt(
                        KEY_LOW_MEMORY_COUNT,
                        0
                );

        // Starts at the stored mark so the value written back can never move backwards.
        long newestTimestamp = lastTimestamp;

        try {

            ActivityManager activityManager =
                    app.getSystemService(
                            ActivityManager.class
                    );

            List<ApplicationExitInfo> exits =
                    activityManager == null
                            ? null
                            : SystemBridge.getProcessExitReasons(
                            activityManager,
                            app.getPackageName()
                    );

            // Returning here still runs the finally block, which writes back the stored values
            // unchanged.
            if (exits == null) return;

            boolean countedInSession = false;

            for (ApplicationExitInfo exit : exits) {

                long exitTimestamp =
                        exit.getTimestamp();

                // Exits at or before the mark were handled in an earlier call and are skipped.
                if (exitTimestamp <= lastTimestamp) {
                    continue;
                }

                newestTimestamp =
                        Math.max(
                                newestTimestamp,
                                exitTimestamp
                        );

                int reason = exit.getReason();

                // On the first observation the mark advances but no report is made.
                if (firstObserve) continue;

                boolean lowMemory =
                        reason
                                == ApplicationExitInfo.REASON_LOW_MEMORY;

                // Crashes, native crashes, ANRs, initialization failures, low-memory kills and
                // excessive resource use qualify. Other reasons are skipped but still move the
                // mark forward.
                boolean suspiciousReason =
                        reason
                                == ApplicationExitInfo.REASON_CRASH
                                || reason
                                == ApplicationExitInfo.REASON_CRASH_NATIVE
                                || reason
                                == ApplicationExitInfo.REASON_ANR
                                || reason
                                == ApplicationExitInfo.REASON_INITIALIZATION_FAILURE
                                || lowMemory
                                || reason
                                == ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE;

                if (!suspiciousReason) {
                    continue;
                }

                // An exit is skipped when the store says it already has a recent report for that
                // timestamp.
                boolean persistable =
                        !reportStore
                                .hasRecentReport(
                                        exitTimestamp
                                );

                if (!persistable) {
                    continue;
                }

                if (lowMemory) {

                    // Low-memory exits are capped per local day. With a limit of 3, a fourth one
                    // on the same day is skipped. When the stored day differs, the count resets to
                    // 0 and then becomes 1.
                    if (
                            lowMemoryDay == currentDay
                                    && lowMemoryCount
                                    >= LOW_MEMORY_DAILY_LIMIT
                    ) {
                        continue;
                    }

                    if (
                            lowMemoryDay != currentDay
                    ) {
                        lowMemoryDay = currentDay;
                        lowMemoryCount = 0;
                    }

                    lowMemoryCount++;
                }

                // Only the first qualifying exit since the snapshot's run start carries the snapshot's context
                boolean fromPreviousRun =
                        !countedInSession
                                && snapshot.runStartedAt > 0L
                                && exitTimestamp >= snapshot.runStartedAt;

                // Once one exit has taken the snapshot's context, every later exit in this loop
                // gets empty context.
                countedInSession |= fromPreviousRun;

                // A matched exit carries the snapshot's activity, the state previous_process and
                // the snapshot's rapid count; any other exit gets an empty activity, the state
                // unknown and a count of 0. The thread name is unknown for every historical
                // report.
                JSONObject report =
                        buildReportBase(
                                app,
                                true,
                                fromPreviousRun ? snapshot.lastActivity : "",
                                fromPreviousRun ? "previous_process" : "unknown",
                                fromPreviousRun ? snapshot.rapidLaunchCount : 0,
                                "unknown"
                        );

                // Memory figures from the exit record are clamped to non-negative and stored in
                // kilobytes, as their key names state.
                CrashReportUtils.put(
                        report,
                        "exitPssKb",
                        Math.max(
                                0L,
                                exit.getPss()
                        )
                );

                CrashReportUtils.put(
                        report,
                        "exitRssKb",
                        Math.max(
                                0L,
                                exit.getRss()
                        )
                );

                CrashReportUtils.put(
                        report,
                        "exitImportance",
                        Math.max(
                                0,
                                exit.getImportance()
                        )
                );

                // The event is stamped with the exit time, while the save call below passes the
                // current time.
                JSONObject event =
                        CrashReportUtils.buildEvent(
                                UUID.randomUUID().toString(),
                                "process_exit",
                                exitTimestamp,
                                collectAppInfo(app),
                                getInstallId(app),
                                fromPreviousRun ? snapshot.lastEvent : "UNKNOWN_PREVIOUS_EVENT",
                                fromPreviousRun ? snapshot.breadcrumbs : new JSONArray(),
                                report
                        );

                String trace = "";

                try (
                        InputStream input =
                                exit.getTraceInputStream()
                ) {

                    if (input != null) {

                        // Reads at most 32768 bytes of the trace. It loops because read may return
                        // fewer bytes than requested, and stops at a full buffer or at end of
                        // stream.
                        byte[] bytes =
                                new byte[32768];

                        int count = 0;
                        int read;

                        while (
                                count
                                        < bytes.length
                                        && (read =
                                        input.read(
                                                bytes,
                                                count,
                                                bytes.length
                                                        - count
                                        ))
                                        >= 0
                        ) {
                            count += read;
                        }

                        // Shrinks the buffer to the bytes actually read, so 1200 bytes read gives
                        // a 1200-byte array and the decoded text has no trailing zero characters.
                        bytes =
                                count == bytes.length
                                        ? bytes
                                        : Arrays.copyOf(
                                                bytes,
                                                count
                                        );

                        trace =
                                new String(
                                        bytes,
                                        StandardCharsets.UTF_8
                                );
                    }

                } catch (Throwable ignored) {

                    // If reading the trace fails, the trace is left empty and the report is still
                    // built and saved.
                    trace = "";

                }

                CrashReportUtils.putExitDetails(
                        event,
                        reason,
                        exit.getStatus(),
                        exit.getDescription(),
                        trace
                );

                CrashReportUtils.trimReport(event);

                if (CrashReportUtils.shouldSave(event)) {

                    reportStore.saveReport(
                            event,
                            System.currentTimeMillis()
                    );

                }
            }
        }

        catch (Throwable error) {

            // A failure anywhere in the loop is logged, and reports saved before it stay saved.
            Log.w(
                    "CookCrashReporter",
                    "process exit collection failed",
                    error
            );

        }

        finally {

            // Runs on every path past the API check, including the early return and failures, and
            // persists whatever mark and low-memory counter the loop reached.
            preferences.edit()
                    .putLong(
                            KEY_LAST_EXIT_TIMESTAMP,
                            newestTimestamp
                    )
                    .putLong(
                            KEY_LOW_MEMORY_DAY,
                            lowMemoryDay
                    )
                    .putInt(
                            KEY_LOW_MEMORY_COUNT,
                            lowMemoryCount
                    )
                    .apply();
        }
    }

    public static AppInfo collectAppInfo(Application app) {
        // Falls back to version name unknown and version code 0 when package info cannot be read.
        String versionName = "unknown";
        long versionCode = 0L;
        try {
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // getLongVersionCode exists from API 28 (P); older releases use the int versionCode.
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (Throwable ignored) {
        }
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        int sdkInt = Build.VERSION.SDK_INT;
        String display = Build.DISPLAY;
        return new AppInfo(sdkInt, versionName, versionCode);
    }

    /**
     * Creates a random UUID on first use, or when the stored value is shorter than 16 characters.
     * It saves the ID with commit so the write finishes before returning. Callers receive the
     * value passed through toReportId, not the stored ID.
     */
    public static String getInstallId(Application app) {
        SharedPreferences preferences = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String installId = preferences.getString(KEY_INSTALL_ID, "");
        if (installId == null || installId.length() < 16) {
            installId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_INSTALL_ID, installId).commit();
        }
        return CrashReportUtils.toReportId(installId);
    }

    /** Records this launch and returns how many of the recent launches fall within the rapid-restart window. */
    public static int countRecentLaunches(SharedPreferences preferences, long now) {
        // Only the last 7 stored launches are examined. Those that are not positive or are older
        // than RAPID_WINDOW_MS are dropped, then now is appended, so the result ranges from 1 to
        // 8. For example, launches 1 and 6 minutes ago plus now give 2. Unparsable history counts
        // as empty and gives 1.
        JSONArray recentLaunches = new JSONArray();
        try {
            JSONArray history = new JSONArray(preferences.getString(KEY_LAUNCH_HISTORY, "[]"));
            for (int index = Math.max(0, history.length() - 7); index < history.length(); index++) {
                long launchedAt = history.optLong(index, 0L);
                if (launchedAt > 0L && now - launchedAt <= RAPID_WINDOW_MS) {
                    recentLaunches.put(launchedAt);
                }
            }
        } catch (Throwable ignored) {
        }
        recentLaunches.put(now);
        preferences.edit().putString(KEY_LAUNCH_HISTORY, recentLaunches.toString()).apply();
        return recentLaunches.length();
    }

    /**
     * Every call in this class is made while holding LOCK, because the loop walks the shared
     * deque.
     */
    public static JSONArray breadcrumbsToJson() {
        JSONArray array = new JSONArray();
        for (JSONObject breadcrumb : BREADCRUMBS) {
            array.put(breadcrumb);
        }
        return array;
    }

}
