/*
 * Tracks today's step count and pushes states to the live step pills of the StepSink's registry.
 * start registers a preference listener and a date/time broadcast receiver, then calls refresh.
 * refresh checks the show-steps preference and the activity permission, then registers a sensor,
 * preferring the cumulative step counter over the accelerometer. Readings become todayCount and
 * are persisted in SharedPreferences under date-keyed entries. On Xiaomi devices scheduleQuery
 * also submits a cancellable task to the single-thread executor, and a cachedCount for today takes
 * precedence when publishing. cancelQuery bumps a generation counter that each submitted task
 * captures.
 */
package app.notch;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class StepCounter implements SensorEventListener, AutoCloseable {

    public final Context appContext;
    public final SharedPreferences prefs;
    public final SensorManager sensorManager;
    // Whether the Xiaomi step providers are queried.
    public final boolean supported;
    /**
     * Sensor events are delivered on this handler, so onSensorChanged runs on the main thread like
     * start, refresh and close.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single thread, so at most one submitted query runs at a time; close calls shutdownNow on it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Sensor reference held during an active session so onSensorChanged
    // can check event.sensor.getType() against what we registered.
    public Sensor sensor;
    /**
     * Day key that todayCount belongs to. When todayKey() differs, the count is cleared and the
     * accelerometer baseline is reseeded.
     */
    public String todayDate;
    /**
     * Day key of the vendor-provider result in cachedCount. publishState uses that result only
     * while this key matches today.
     */
    public String cachedCountDate;
    /**
     * Day key of the last scheduled query. Together with lastQueryMillis it limits scheduleQuery
     * to one query per minute for the same day.
     */
    public String lastQueryDate;
    public String cachedCountSource;
    public Integer todayCount;
    public Integer cachedCount;
    public long lastQueryMillis;
    public long lastAttemptMillis;
    /**
     * System.nanoTime of the last counted accelerometer step, used for the 300 ms debounce.
     */
    public long lastStepNanos;
    public float lastX;
    public float lastY;
    public float lastZ;
    /**
     * When true, the next accelerometer sample only seeds lastX, lastY and lastZ and is not
     * counted.
     */
    public boolean firstSample = true;
    public boolean sensorRegistered;
    public boolean started;
    public boolean closed;
    public boolean prefsListening;
    public boolean receiverRegistered;
    /**
     * Set when a step-counter registration ends, so the next reading rebases the stored sensor
     * total on the saved count.
     */
    public boolean counterResetPending;
    /**
     * Incremented by every cancelQuery; scheduleQuery passes the current value to the task it
     * submits.
     */
    public int generation;
    /**
     * State published when there is no count and the sensor is not registered; the codes are
     * listed above publish.
     */
    public int statusCode = 3;
    /**
     * When publishState reports an error, lastError wins over fallbackError.
     */
    public RuntimeException lastError;
    public RuntimeException fallbackError;
    public Future queryFuture;
    public CancellationSignal cancelSignal;
    public StepSink listener;

    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 22);

    public final EventReceiver screenReceiver = new EventReceiver(this, 7);

    /**
     * Keeps the application context rather than the passed one; a null context throws
     * NullPointerException. supported is fixed at construction.
     */
    public StepCounter(Context context, StepSink listener) {
        checkMainThread();
        this.appContext = Objects.requireNonNull(context).getApplicationContext();
        this.listener = listener;
        prefs = appContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        supported = DeviceCompat.isXiaomiDevice();
    }

    /**
     * Only the first call registers anything; later calls just refresh. started stays true even if
     * a registration throws. In that case the sensor is dropped and state 6 is published with the
     * failure. Flags for registrations that already succeeded stay set, so close still undoes
     * them.
     */
    public final void start() {
        checkMainThread();
        if (closed) {
            throw new IllegalStateException("Step producer is closed");
        }
        if (started) {
            refresh();
            return;
        }
        started = true;
        RuntimeException error = null;
        try {
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
            prefsListening = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(screenReceiver, filter);
            }
            receiverRegistered = true;
            refresh();
        } catch (RuntimeException failure) {
            error = failure;
            unregisterSensor();
            publish(6, null, null, error);
        }
    }

    /**
     * Checks run in order. A disabled preference publishes 1 and missing permission publishes 2,
     * each after dropping the sensor. Otherwise stale day data is cleared, the sensor is
     * registered if needed, the current state is published and a vendor query may be scheduled.
     * Any runtime failure drops the sensor and publishes 6.
     */
    public final void refresh() {
        checkMainThread();
        if (!started || closed) {
            return;
        }
        try {
            if (!prefs.getBoolean("key_show_stepsCount", false)) {
                unregisterSensor();
                publish(1, null, null, null);
                return;
            }

            if (!hasActivityPermission()) {
                unregisterSensor();
                publish(2, null, null, null);
                return;
            }

            String today = todayKey();
            if (!today.equals(todayDate)) {
                todayCount = null;
                todayDate = today;
                firstSample = true;
            }
            if (!today.equals(cachedCountDate)) {
                // An in-flight query is canceled only if it was started for another day; one
                // already running for today is left to finish.
                if (queryFuture != null && !today.equals(lastQueryDate)) {
                    cancelQuery();
                }
                cachedCount = null;
            }
            if (!sensorRegistered) {
                registerSensor();
            }
            publishState();
            scheduleQuery();
        } catch (RuntimeException failure) {
            unregisterSensor();
            publish(6, null, null, failure);
        }
    }

    /**
     * Prefers TYPE_STEP_COUNTER and falls back to TYPE_ACCELEROMETER. statusCode ends as 3 when
     * neither sensor exists, 4 after a successful registration, 3 with fallbackError when
     * registerListener returns false, and 2 on SecurityException.
     */
    public final void registerSensor() {
        statusCode = 3;
        fallbackError = null;
        sensor = sensorManager != null
                ? sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
                : null;
        if (sensor == null && sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            try {
                // The hardware counter is sampled with SENSOR_DELAY_FASTEST and the accelerometer
                // with SENSOR_DELAY_NORMAL.
                int samplingPeriod = sensor.getType() == Sensor.TYPE_STEP_COUNTER
                        ? SensorManager.SENSOR_DELAY_FASTEST
                        : SensorManager.SENSOR_DELAY_NORMAL;
                sensorRegistered = sensorManager.registerListener(
                        this,
                        sensor,
                        samplingPeriod,
                        mainHandler);
                statusCode = sensorRegistered ? 4 : 3;
                if (!sensorRegistered) {
                    fallbackError = new IllegalStateException("Sensor registration returned false");
                }
                firstSample = true;
            } catch (SecurityException failure) {
                statusCode = 2;
                fallbackError = failure;
            }
        }
    }

    /**
     * Drops in-memory counts, the last error and the query throttle (lastQueryDate), so the next
     * refresh may query at once. The persisted preference values stay. cancelQuery runs in
     * finally, so a pending query is canceled even if unregisterListener throws.
     */
    public final void unregisterSensor() {
        boolean wasRegistered = sensorRegistered;
        if (wasRegistered && sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // Re-derive the baseline from the stored count on the next reading.
            counterResetPending = true;
        }
        sensorRegistered = false;
        todayCount = null;
        cachedCount = null;
        lastError = null;
        lastQueryDate = null;
        firstSample = true;
        try {
            if (wasRegistered) {
                sensorManager.unregisterListener(this);
            }
        } finally {
            cancelQuery();
        }
    }

    /**
     * The generation is bumped first, so a task submitted earlier now holds an older value. Both
     * references are cleared before canceling, so no pending query remains even if signal.cancel
     * throws. The future is still canceled in finally.
     */
    public final void cancelQuery() {
        generation++;
        CancellationSignal signal = cancelSignal;
        Future future = queryFuture;
        cancelSignal = null;
        queryFuture = null;
        try {
            if (signal != null) {
                signal.cancel();
            }
        } finally {
            if (future != null) {
                future.cancel(true);
            }
        }
    }

    /**
     * closed is set first, so a repeated close returns at once and later publish calls do nothing.
     * Each teardown step runs even if an earlier one throws. The first failure is rethrown at the
     * end with later failures suppressed. Pending main-handler work is removed and executor tasks
     * are interrupted.
     */
    @Override
    public final void close() {
        checkMainThread();
        if (closed) {
            return;
        }
        closed = true;
        listener = null;
        RuntimeException error = null;
        try {
            unregisterSensor();
        } catch (RuntimeException failure) {
            error = failure;
        }
        try {
            if (prefsListening) {
                prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            }
        } catch (RuntimeException failure) {
            if (error == null) {
                error = failure;
            } else {
                error.addSuppressed(failure);
            }
        }
        try {
            if (receiverRegistered) {
                appContext.unregisterReceiver(screenReceiver);
            }
        } catch (RuntimeException failure) {
            if (error == null) {
                error = failure;
            } else {
                error.addSuppressed(failure);
            }
        }
        prefsListening = false;
        receiverRegistered = false;
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        sensor = null;
        if (error != null) {
            throw error;
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Ignores events from a sensor type other than the one registered.
        if (closed || !sensorRegistered || event == null || event.sensor == null
                || sensor == null || event.sensor.getType() != sensor.getType()) {
            return;
        }
        // If the preference was switched off or the permission revoked, refresh tears the sensor
        // down and publishes the matching state instead of counting.
        if (!prefs.getBoolean("key_show_stepsCount", false) || !hasActivityPermission()) {
            refresh();
            return;
        }
        RuntimeException error = null;
        try {
            String today = todayKey();
            if (!today.equals(todayDate)) {
                todayCount = null;
                todayDate = today;
                firstSample = true;
            }
            if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                if (event.values.length < 1 || !Float.isFinite(event.values[0])) {
                    return;
                }
                float value = event.values[0];
                // Negative and non-finite readings are dropped; the float total is truncated to
                // int.
                if (value < 0) {
                    return;
                }
                onStepCounter((int) value, today);
            } else {
                if (event.values.length < 3 || !Float.isFinite(event.values[0])
                        || !Float.isFinite(event.values[1])
                        || !Float.isFinite(event.values[2])) {
                    return;
                }
                onAccelerometer(event.values, today);
            }
            publishState();
            scheduleQuery();
        } catch (RuntimeException failure) {
            error = failure;
            unregisterSensor();
            publish(6, null, null, error);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Turns the sensor's cumulative total into today's count using three stored values: the sensor
     * total at day start, a baseline saved across a counter reset, and the last saved count. On a
     * new day the total becomes the start, so 10000 gives 0. With a rebase pending, a saved 500
     * and a reading of 10500 set the start to 10000 and keep 500. A reading of 0 or one below the
     * start means the counter reset: a saved 1200 becomes the baseline, so 30 gives 1230 and a
     * later 80 gives 1280.
     */
    public final void onStepCounter(int cumulative, String today) {
        int lastCounter = prefs.getInt("last_sensor_step_total", 0);
        int midnightBaseline = prefs.getInt("today_steps_backup", 0);
        int storedToday = prefs.getInt("today_steps_count", 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (!today.equals(prefs.getString("last_steps_count_date", ""))) {
            lastCounter = cumulative;
            midnightBaseline = 0;
            editor.putString("last_steps_count_date", today);
        } else if (counterResetPending) {
            lastCounter = cumulative - storedToday;
            midnightBaseline = 0;
        } else if (cumulative == 0 || cumulative < lastCounter) {
            lastCounter = 0;
            midnightBaseline = storedToday;
        }

        long delta = midnightBaseline != 0 && lastCounter != midnightBaseline
                ? (long) midnightBaseline + cumulative
                : (long) cumulative - lastCounter;
        // A count outside the int range throws; onSensorChanged catches it, drops the sensor and
        // publishes state 6.
        if (delta < 0 || delta > Integer.MAX_VALUE) {
            throw new IllegalStateException("Invalid cumulative sensor count");
        }
        todayCount = (int) delta;
        counterResetPending = false;
        statusCode = 5;
        editor.putInt("last_sensor_step_total", lastCounter)
                .putInt("today_steps_backup", midnightBaseline)
                .putInt("today_steps_count", todayCount)
                .apply();
    }

    /**
     * A step counts when the acceleration change between consecutive samples exceeds 6.0 m/s² and
     * more than 300 ms have passed since the last counted step. Example: (0, 0, 9.8) followed by
     * (4, 3, 15.8) gives sqrt(16 + 9 + 36) ≈ 7.81, one step. The running count lives in
     * preferences and restarts at 0 when the stored date is not today.
     */
    public final void onAccelerometer(float[] values, String today) {
        if (firstSample) {
            lastX = values[0];
            lastY = values[1];
            lastZ = values[2];
            lastStepNanos = System.nanoTime();
            firstSample = false;
            return;
        }

        int count = today.equals(prefs.getString("last_steps_count_date", ""))
                ? prefs.getInt("today_steps_count", 0)
                : 0;
        double deltaX = values[0] - lastX;
        double deltaY = values[1] - lastY;
        double deltaZ = values[2] - lastZ;
        lastX = values[0];
        lastY = values[1];
        lastZ = values[2];
        long now = System.nanoTime();
        double magnitude = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        if (magnitude > 6.0 && now - lastStepNanos > 300000000L) {
            if (count == Integer.MAX_VALUE) {
                throw new IllegalStateException("Step count overflow");
            }
            count++;
            lastStepNanos = now;
        }
        if (count < 0) {
            throw new IllegalStateException("Invalid saved accelerometer count");
        }
        todayCount = count;
        statusCode = 5;
        prefs.edit()
                .putString("last_steps_count_date", today)
                .putInt("today_steps_count", count)
                .apply();
    }

    /**
     * Before Android 10 there is no runtime ACTIVITY_RECOGNITION permission, so it counts as
     * granted.
     */
    public final boolean hasActivityPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || appContext.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Publishes in priority order: the vendor cachedCount for today, then the sensor's todayCount
     * labeled by sensor type, else a state without a count. That state is 4 while the sensor is
     * registered or a Xiaomi query is pending, 2 when unregistered after a SecurityException, and
     * statusCode otherwise.
     */
    public final void publishState() {
        String today = todayKey();
        if (cachedCount != null && today.equals(cachedCountDate)) {
            publish(5, cachedCount, cachedCountSource, null);
            return;
        }
        if (todayCount != null && today.equals(todayDate)) {
            publish(
                    5,
                    todayCount,
                    sensor.getType() == Sensor.TYPE_STEP_COUNTER
                            ? "step-counter"
                            : "accelerometer",
                    null);
            return;
        }
        int state = sensorRegistered ? 4 : statusCode;
        if (supported && queryFuture != null) {
            state = 4;
        } else if (!sensorRegistered && lastError instanceof SecurityException) {
            state = 2;
        }
        publish(
                state,
                null,
                null,
                lastError != null ? lastError : fallbackError);
    }

    // States: 1 disabled, 2 permission denied, 3 unavailable, 4 pending,
    // 5 count available, 6 error.
    public final void publish(
            int state,
            Integer steps,
            String source,
            Throwable error) {
        // Nothing is shown after close or while no sink is attached.
        if (closed || listener == null) {
            return;
        }
        StepPillRegistry registry = listener.registry;
        // Loops over a copy of the registry's pills, so changes to the map during the loop do not
        // affect it. Detached and released pills are skipped.
        ArrayList list = new ArrayList<>(registry.pills.values());
        int size = list.size();
        for (int index = 0; index < size; index++) {
            StepPill pill = (StepPill) list.get(index);
            if (!pill.isAttached()) {
                continue;
            }
            StepPillView view = pill.view;
            if (view == null) {
                continue;
            }
            StepPillView.checkMainThread();
            if (view.released) {
                continue;
            }
            // Validation happens per live pill. A count with a non-empty source is required
            // exactly for state 5, and every other state must carry none. A violation throws from
            // inside the loop; pills already handled keep their update.
            ResourceUtils.checkNotNull(state, "actual producer state");
            if (state == 5) {
                if (steps == null || steps < 0 || source == null || source.isEmpty()) {
                    throw new IllegalArgumentException("AVAILABLE requires an actual nonnegative count and source");
                }
            } else if (steps != null) {
                throw new IllegalArgumentException("Nonavailable state must not carry a count");
            }
            if (state == 5) {
                view.countText.setText(String.valueOf(steps));
                view.countText.setVisibility(View.VISIBLE);
                view.hintView.setVisibility(View.GONE);
            } else {
                view.countText.setVisibility(View.GONE);
                // The hint is shown only for state 1 (disabled) and state 2 (permission denied).
                view.hintView.setVisibility(state == 2 || state == 1 ? View.VISIBLE : View.GONE);
            }
            StepPillRegistry owner = view.sink.registry;
            // The error is reported once for each live pill; a Throwable that is not an Exception
            // is wrapped in IllegalStateException.
            if (error != null) {
                owner.controller.reportError(
                        error instanceof Exception ? (Exception) error : new IllegalStateException(error));
            }
        }
    }

    public final void scheduleQuery() {
        // Skipped when the device is not Xiaomi, after close, or while a query is pending.
        if (!supported || closed || queryFuture != null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Also skipped while today's cached count is under 60 s older than lastAttemptMillis, or
        // when a query for today began under 60 s ago. For example, a query at elapsed 100000 ms
        // blocks retries for that day until 160000 ms.
        if (cachedCount != null && todayKey().equals(cachedCountDate)
                && now - lastAttemptMillis < 60000L) {
            return;
        }
        if (todayKey().equals(lastQueryDate)
                && now - lastQueryMillis < 60000L) {
            return;
        }
        lastQueryDate = todayKey();
        lastQueryMillis = now;
        // The generation, signal and day key are captured now, so a later cancelQuery leaves this
        // task holding an older generation than the field.
        final int callGeneration = generation;
        CancellationSignal signal = new CancellationSignal();
        cancelSignal = signal;
        final String callKey = lastQueryDate;
        DispatchTask2 task =
                new DispatchTask2(this, signal, callGeneration, callKey, 6);
        queryFuture = executor.submit(task);
        // Pending is published only when no count is known, so a count already on screen is not
        // hidden during the query.
        if (todayCount == null && cachedCount == null) {
            publish(4, null, null, null);
        }
    }

    /**
     * Sums the _steps column of every record whose _begin_time is at or after local midnight.
     * Returns -1 when there is no cursor or no row. Zero-step rows still count as records, so rows
     * of only zeros return 0, while rows of 120, 0 and 340 return 460. The total is summed in a
     * long so an overflow past Integer.MAX_VALUE is caught. A canceled signal throws
     * OperationCanceledException from the loop.
     */
    public final int queryMiuiSteps(CancellationSignal signal) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        ContentResolver resolver = appContext.getContentResolver();
        try (Cursor cursor = resolver.query(
                Uri.parse("content://com.miui.providers.steps/item"),
                new String[]{"_steps"},
                "_begin_time >= ?",
                new String[]{String.valueOf(today.getTimeInMillis())},
                "_id ASC",
                signal)) {
            if (cursor == null) {
                return -1;
            }
            int stepColumn = cursor.getColumnIndex("_steps");
            if (stepColumn < 0) {
                throw new IllegalStateException("Xiaomi response lacks _steps column");
            }
            long total = 0;
            int records = 0;
            while (cursor.moveToNext()) {
                signal.throwIfCanceled();
                int value = cursor.getInt(stepColumn);
                if (value < 0) {
                    throw new IllegalStateException("Invalid Xiaomi step record");
                }
                if (value > 0) {
                    total += value;
                }
                records++;
            }
            if (total > Integer.MAX_VALUE) {
                throw new IllegalStateException("Xiaomi count overflow");
            }
            return records > 0 ? (int) total : -1;
        }
    }

    /**
     * Reads the steps text from the first row only. Returns -1 for no cursor, no row or blank
     * text. A fractional part is cut off, so " 1234.7 " gives 1234; negative values map to -1, and
     * non-numeric text throws NumberFormatException.
     */
    public final int queryXiaomiHealth(CancellationSignal signal) {
        ContentResolver resolver = appContext.getContentResolver();
        try (Cursor cursor = resolver.query(
                Uri.parse("content://com.mi.health.provider.main/activity/steps/brief"),
                new String[]{"steps"},
                null,
                null,
                null,
                signal)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }
            int stepColumn = cursor.getColumnIndex("steps");
            if (stepColumn < 0) {
                throw new IllegalStateException("Xiaomi health response lacks steps column");
            }
            String raw = cursor.getString(stepColumn);
            if (raw == null || raw.trim().isEmpty()) {
                return -1;
            }
            String value = raw.trim();
            int decimal = value.indexOf('.');
            if (decimal > 0) {
                value = value.substring(0, decimal);
            }
            int steps = Integer.parseInt(value);
            return steps >= 0 ? steps : -1;
        }
    }

    /**
     * Day key in yyyy-MM-dd form for the default time zone, so a time zone change can move the
     * key; stored dates and counts are compared against it.
     */
    public static String todayKey() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Step owner must run on main");
        }
    }

}
