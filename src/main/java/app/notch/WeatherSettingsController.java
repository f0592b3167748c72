/*
 * Binds a weather settings screen to the SharedPreferences file "time_pref_key". It shows the
 * temperature unit, the 12/24-hour label, the small appearance label and the location switch, and
 * keeps them in step with preference changes. Construction must run on the main thread. It looks
 * views up by id with a type check, registers a permission-result launcher, fills the views, then
 * registers as a preference listener and an attach-state listener. If any step throws, close
 * undoes what was already set up. Preference changes post one of two deferred refresh tasks to the
 * main handler, under the same lock close uses to cancel them.
 */
package app.notch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView;
import com.telrevia.cook.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class WeatherSettingsController
        implements AutoCloseable, SharedPreferences.OnSharedPreferenceChangeListener {

    public final Activity activity;
    public final View rootView;
    public final NotifController prefsHolder;
    public final TextView temperatureText;
    public final TextView timeText;
    public final TextView appearanceText;
    public final SwitchView locationSwitch;
    /**
     * All deferred refreshes run on the main looper, matching requireMainThread in the methods
     * they reach.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ActivityResultLauncher locationHandle;
    public boolean listening;

    /**
     * The same instance is removed and reposted on each change, so at most one run of each task is
     * ever pending.
     */
    public final DeferredRefreshTask keyRefresh = new DeferredRefreshTask(this, 0);
    public final DeferredRefreshTask fullRefresh = new DeferredRefreshTask(this, 1);

    public final ViewAttachListener attachListener = new ViewAttachListener(this, 22);
    public boolean initialized;
    /**
     * Volatile so canRefresh, which does not enforce the main thread, sees a close made elsewhere.
     */
    public volatile boolean closed;

    // incremented on every reset
    public long generation;

    public long lastUpdateId;
    public boolean hasSnapshot;
    public HashMap snapshot;

    // listener put on the location switch once closed
    public static final ValueFunction NO_OP_LISTENER = new ValueFunction(9);

    public WeatherSettingsController(Activity activity, View rootView) {

        requireMainThread();
        this.activity = Objects.requireNonNull(activity);
        this.rootView = Objects.requireNonNull(rootView);

        this.prefsHolder = new NotifController();
        Context deviceContext = weatherDeceContext(activity);
        // Preferences come from device-protected storage while the user is locked, so the screen
        // can still read them before unlock.
        prefsHolder.target = deviceContext.getSharedPreferences(
                "time_pref_key",
                Context.MODE_PRIVATE);
        this.temperatureText = (TextView) findViewOfType(R.id.temperature, TextView.class);
        this.timeText = (TextView) findViewOfType(R.id.time, TextView.class);
        this.appearanceText = (TextView) findViewOfType(R.id.appearance, TextView.class);
        this.locationSwitch = (SwitchView) findViewOfType(R.id.currentLocation, SwitchView.class);

        // Anything thrown from here on triggers close, which checks listening and locationHandle,
        // so a partial setup is torn down safely.
        try {

            // 手动注册 ActivityResultLauncher
            this.locationHandle = ((ActivityResultRegistryOwner) activity).getActivityResultRegistry().register(
                    "cook.weather.settings.location." + UUID.randomUUID(),
                    new PermissionRequestContract(0),
                    new LocationCallback(this));

            updateViews();
            locationSwitch.setOnCheckedChangeListener(new LocationCallback(this));

            // 注册 SharedPreference 监听
            ((SharedPreferences) prefsHolder.target)
                    .registerOnSharedPreferenceChangeListener(this);
            // Set only after registration succeeds, so close unregisters only what was registered.
            listening = true;

            // 监听 View 附着状态
            rootView.addOnAttachStateChangeListener(attachListener);

        } catch (RuntimeException | Error e) {
            try {
                close();
            } catch (RuntimeException | Error closeEx) {
                // The close failure is attached as suppressed, so the original construction error
                // is still the one thrown.
                e.addSuppressed(closeEx);
            }
            throw e;
        }
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Weather settings require Main");
        }
    }

    // device protected storage until the user has unlocked the device
    private static Context weatherDeceContext(Context context) {
        Context appContext = context.getApplicationContext();
        Objects.requireNonNull(appContext);
        UserManager userManager = appContext.getSystemService(UserManager.class);
        // A missing UserManager is treated the same as a locked user.
        return (userManager == null || !userManager.isUserUnlocked())
                ? appContext.createDeviceProtectedStorageContext()
                : appContext;
    }

    /**
     * Every condition must hold. For example, a view that is attached to a window but is GONE
     * fails isShown, so the result is false.
     */
    public final boolean canRefresh() {
        return !closed
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && rootView.isAttachedToWindow()
                && rootView.isShown();
    }

    public final void resetSnapshot() {
        requireMainThread();
        // Bumping the counter lets work started under an older generation detect that its snapshot
        // was dropped.
        generation++;
        hasSnapshot = false;
        snapshot = null;
    }

    @Override
    public final void close() {
        requireMainThread();
        // This shares the lock with the post in onSharedPreferenceChanged, so once closed is set
        // no new refresh can be queued. Repeat calls return at once.
        synchronized (this) {
            if (closed) return;
            closed = true;
            mainHandler.removeCallbacks(keyRefresh);
            mainHandler.removeCallbacks(fullRefresh);
        }
        resetSnapshot();
        if (listening) {
            ((SharedPreferences) prefsHolder.target)
                    .unregisterOnSharedPreferenceChangeListener(this);
        }
        listening = false;
        // A no-op listener, rather than none, leaves the switch with a harmless handler after
        // close.
        locationSwitch.setOnCheckedChangeListener(NO_OP_LISTENER);
        rootView.removeOnAttachStateChangeListener(attachListener);

        ActivityResultLauncher handle = locationHandle;
        if (handle != null) {
            handle.unregister();
        }
        locationHandle = null;
        initialized = false;
    }

    public final HashMap readPreferences() {
        // Reads one getAll snapshot. Watched keys that are absent map to null, so the result
        // always has one entry per WEATHER_PREF_KEYS key.
        Map all = ((SharedPreferences) prefsHolder.target).getAll();
        HashMap result = new HashMap();
        for (String key : NotifController.WEATHER_PREF_KEYS) {
            result.put(key, all.get(key));
        }
        return result;
    }

    public final boolean isLocationEnabled() {
        // If no LocationManager is available, location counts as disabled. Below Android P, either
        // the GPS or the network provider being on counts as enabled.
        LocationManager lm = activity.getSystemService(LocationManager.class);
        if (lm == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public final void updateViews() {
        requireMainThread();
        if (closed) return;

        // 温度单位
        int tempFormat = ((SharedPreferences) prefsHolder.target)
                .getInt("weather_temperature_format", 0);
        // Only 0 gives °C; any other stored value, such as 1 or 7, shows °F.
        temperatureText.setText(tempFormat == 0 ? "°C" : "°F");

        // 12/24 小时格式
        int timeFormat = ((SharedPreferences) prefsHolder.target)
                .getInt("weather_time_12_24_format", 0);
        timeText.setText(timeFormat == 0 ? R.string.weather_12Hours : R.string.weather_24Hours);

        // small appearance
        int appearance = ((SharedPreferences) prefsHolder.target)
                .getInt("weather_small_appearance", 1);
        // The default is 1 (icon and temperature). 0 means icon only, and any other value, such as
        // 2 or 5, means temperature only.
        int appearanceText = appearance == 0
                ? R.string.weather_icon_only
                : appearance == 1
                        ? R.string.weather_iconAndTemperature_only
                        : R.string.weather_temperature_only;
        this.appearanceText.setText(appearanceText);

        // current location 开关
        boolean autoDetect = ((SharedPreferences) prefsHolder.target)
                .getBoolean("key_weather_auto_detect", false);
        locationSwitch.setChecked(autoDetect, false);
    }

    // 类型安全查找
    public final View findViewOfType(int id, Class type) {
        // A missing id gives null, which also fails isInstance, so a missing view and a wrong type
        // both throw with the id in the message.
        View view = rootView.findViewById(id);
        if (!type.isInstance(view)) {
            throw new IllegalStateException(
                    StringFormatter.withNumber(id, "Actual weather settings View missing: "));
        }
        return (View) type.cast(view);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Ignores calls from any other SharedPreferences object that might share this listener.
        if (prefs != (SharedPreferences) prefsHolder.target) return;

        // 忽略既非显示格式、也不在监听列表中的 key
        if (key != null) {
            boolean ignored = true;
            if ("weather_temperature_format".equals(key)) ignored = false;
            else if ("weather_time_12_24_format".equals(key)) ignored = false;
            else if ("weather_small_appearance".equals(key)) ignored = false;
            else {
                for (String watchedKey : NotifController.WEATHER_PREF_KEYS) {
                    if (watchedKey.equals(key)) {
                        ignored = false;
                        break;
                    }
                }
            }
            if (ignored) return;
        }

        // key 为空或在监听列表中就完整刷新，否则部分刷新
        boolean fullRefresh = key == null;
        if (key != null) {
            for (String watchedKey : NotifController.WEATHER_PREF_KEYS) {
                if (watchedKey.equals(key)) {
                    fullRefresh = true;
                    break;
                }
            }
        }
        // For example, a display-format key that is not in WEATHER_PREF_KEYS posts keyRefresh,
        // while a watched key posts fullRefresh.
        DeferredRefreshTask refreshTask = fullRefresh ? this.fullRefresh : this.keyRefresh;
        synchronized (this) {
            if (closed) return;
            // Removing the task before posting it coalesces bursts: three quick changes leave one
            // pending run.
            mainHandler.removeCallbacks(refreshTask);
            // post returns false when the main looper is quitting, and that is surfaced as an
            // exception.
            if (!mainHandler.post(refreshTask)) {
                throw new IllegalStateException("Weather settings refresh rejected");
            }
        }
    }

    public final void promptLocationSettings() {
        Toast.makeText(activity, "请先开启系统定位，然后重新检测当前位置", Toast.LENGTH_LONG).show();
        // If no activity handles the location settings screen, this app's details page is opened
        // instead.
        try {
            activity.startActivity(
                    new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }
}
