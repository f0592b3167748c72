/*
 * Static, main-thread coordinator for the weather shown in the notch. bindContext attaches to the
 * application context's time_pref_key preferences and resets the refresh state. onModelBound and
 * onBackgroundRefreshDone then decide when to post the tick runnable on the shared main Handler,
 * taking the delay between refreshes from RetryBackoff. showWeatherOnView prepares the model's
 * temperature view and keeps a weak reference to it so the same view is not set up twice. Ticks
 * are only posted while key_weather_in_notch is on.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Objects;

public abstract class WeatherController {

    private static final String TAG = "CookWeather";

    public static Context appContext;
    public static Context appContext2;
    public static SharedPreferences prefs;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static SmallWeatherController weatherModel;
    /**
     * Asks for an immediate tick. onModelBound and a refresh made under new settings set it.
     */
    public static boolean inNotchTick;
    public static boolean notchChanged;
    public static boolean refreshPending;
    /**
     * Counts cancellations; every cancelPendingTask call increments it.
     */
    public static long tickCount;
    /**
     * Incremented each time bindContext switches context, so onBackgroundRefreshDone can spot a
     * refresh made under newer settings.
     */
    public static long settingsVersion;
    public static ScopedContinuation pendingTask;

    public static boolean modelBound;
    public static final RetryBackoff schedule;
    /**
     * The value -1 matches no settingsVersion. onModelBound resets it to -1, and
     * onBackgroundRefreshDone treats any mismatch as a settings change.
     */
    public static long lastSeenVersion = -1;

    /**
     * Held weakly so a detached TextView is not kept alive. showWeatherOnView skips a view this
     * still points to.
     */
    public static WeakReference<TextView> boundView = new WeakReference<>(null);

    public static final SessionOptions tickRunnable = new SessionOptions(18);
    public static final PrefsChangeListener4 prefsListener = new PrefsChangeListener4(1);

    static {
        RetryBackoff backoff = new RetryBackoff();
        backoff.lastAttempt = -2000L;
        schedule = backoff;
    }

    /**
     * pendingTask is cleared before cancel runs, so a repeat call finds nothing to cancel.
     */
    public static void cancelPendingTask() {
        tickCount++;
        ScopedContinuation task = pendingTask;
        pendingTask = null;
        refreshPending = false;
        if (task != null) {
            task.cancel();
        }
    }

    public static boolean isWeatherInNotch() {
        SharedPreferences sharedPreferences = prefs;
        // Returns false before bindContext has stored preferences, and also when the key is
        // absent.
        return sharedPreferences != null && sharedPreferences.getBoolean("key_weather_in_notch", false);
    }

    /**
     * Returns false only for a null context. It prefers the application context, and when that
     * context is already bound nothing is reset.
     */
    public static boolean bindContext(Context context) {
        if (context == null) return false;

        Context applicationContext = context.getApplicationContext();
        Context target = applicationContext != null ? applicationContext : context;
        if (appContext2 != target) {
            SharedPreferences sharedPreferences = prefs;
            SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = prefsListener;
            if (sharedPreferences != null) {
                // The shared listener leaves the old preferences before joining the new ones, so
                // only the current preferences can trigger it.
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            }
            cancelPendingTask();
            appContext2 = target;
            SharedPreferences bindingPrefs = target.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);
            prefs = bindingPrefs;
            bindingPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);
            schedule.reset();
            refreshPending = false;
            modelBound = false;
            notchChanged = false;
            inNotchTick = false;
            settingsVersion++;
        }
        return true;
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Weather owner requires Main");
        }
    }

    /**
     * Runs the work inline on the main thread and posts it otherwise. Handler.post returns false
     * when the main looper is exiting, and that case becomes an exception.
     */
    public static void runOnMain(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else if (!mainHandler.post(work)) {
            throw new IllegalStateException("Weather Main dispatch rejected");
        }
    }

    /**
     * Throws StateCheckException when no model is bound. Otherwise it refreshes the model and
     * requires it to be active with a current model.
     */
    public static boolean isModelReady() {
        if (weatherModel == null) {
            throw new StateCheckException(
                    "UNBOUND configured weather: actual model, authority, consumers and Generic dispatcher");
        }
        SmallWeatherController.checkMainThread();
        weatherModel.refreshState();
        return weatherModel.isActive() && weatherModel.currentModel != null;
    }

    public static void scheduleTick(long delayMs) {
        // Any queued tick is dropped first, so at most one is pending, and with weather off the
        // call only cancels. A negative delay is clamped to 0.
        mainHandler.removeCallbacks(tickRunnable);
        if (isWeatherInNotch()
                && !mainHandler.postDelayed(tickRunnable, Math.max(0L, delayMs))) {
            throw new IllegalStateException("Weather tick rejected");
        }
    }

    public static void onModelBound(Context context, SmallWeatherController model) {
        requireMainThread();
        // Ignored for a stale context or model, or before bindContext has run. Otherwise it clears
        // the seen version, marks an immediate tick and posts one with no delay. isModelReady
        // throws here if no model is bound.
        if (appContext != context || weatherModel != model || appContext2 == null) return;
        lastSeenVersion = -1;
        inNotchTick = true;
        notchChanged = true;
        modelBound = false;
        SystemClock.elapsedRealtime();
        isModelReady();
        scheduleTick(0L);
    }

    public static void onBackgroundRefreshDone(boolean success, boolean changed) {
        refreshPending = false;
        // A failed refresh leaves modelBound true, which keeps the next tick on the backoff delay
        // below.
        modelBound = !success;
        // Only a successful refresh after a settings change forces an immediate tick.
        boolean versionChanged = success && changed && lastSeenVersion != settingsVersion;
        // Success with a change while lastSeenVersion differs sets both notchChanged and
        // inNotchTick. A failure with a change sets notchChanged only, and success with the
        // version already seen clears notchChanged.
        notchChanged = changed && (!success || versionChanged);
        if (versionChanged) inNotchTick = true;
        // Without a bound context the flags are updated but no tick is scheduled.
        if (appContext2 == null) return;
        long now = SystemClock.elapsedRealtime();
        long delay = schedule.scheduleNext(now, success);
        Log.d(TAG, "background refresh completed success=" + success + " nextMs=" + delay);
        // A pending immediate tick after a successful refresh replaces the backoff delay with 0.
        if (inNotchTick && !modelBound) {
            SystemClock.elapsedRealtime();
            isModelReady();
            delay = 0L;
        }
        scheduleTick(delay);
    }

    /**
     * Works on each temperature view only once. It returns early when weather is off, the model is
     * not ready or is disabled, there is no view, or the same view was already handled.
     */
    public static void showWeatherOnView() {
        if (!isWeatherInNotch() || !isModelReady()) return;
        SmallWeatherController model = weatherModel;
        if (model == null) {
            throw new StateCheckException(
                    "UNBOUND configured weather: actual model, authority, consumers and Generic dispatcher");
        }
        if (!model.isEnabled()) return;
        SmallWeatherController.checkMainThread();
        boolean attached = model.isActive();
        TextView temperatureView = model.temperatureView;
        TextView target = attached ? temperatureView : null;
        if (target == null || target == boundView.get()) return;
        SmallWeatherController.checkMainThread();
        SmallWeatherController.checkMainThread();
        model.refreshState();
        CurrentWeather currentModel = model.isActive() ? model.currentModel : null;
        Objects.requireNonNull(currentModel, "actual data-ready vn.b0");
        SmallWeatherController.checkMainThread();
        // After each step the model must still be active with the same current weather. Otherwise
        // UnboundStateException2 is thrown and boundView stays unchanged, so a later call tries
        // again.
        if (!model.isActive() || model.currentModel != currentModel) {
            throw new UnboundStateException2("Cached small weather model/service identity does not match");
        }
        model.applyAppearance();
        SmallWeatherController.checkMainThread();
        if (!model.isActive() || model.currentModel != currentModel) {
            throw new UnboundStateException2("Cached small weather model/service identity does not match");
        }
        try {
            model.applyBackground();
        } catch (CallException error) {
            model.onError(error);
            throw error;
        }
        SmallWeatherController.checkMainThread();
        // Keeps the view only while the model is still active. An empty reference lets the next
        // call try again.
        WeakReference<TextView> reference = new WeakReference<>(model.isActive() ? temperatureView : null);
        boundView = reference;
    }
}
