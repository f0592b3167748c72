/*
 * Binds current weather to the two weather panels of an analog or digital standby page and keeps
 * the shown temperature unit in step with a shared preference. Construction must happen on the
 * main thread. The constructor checks that the root and refresh icons belong to the page matching
 * the face type, collects the views, picks a preference store, and registers a preference listener
 * and an attach listener. onWeather binds only while the controller is open and the coordinator
 * reports the owner token as due. A unit change posts unitProjection to the main handler. close
 * undoes the registrations and drops every view reference.
 */
package app.notch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevia.cook.R;

import java.util.Objects;

public final class StandbyWeatherController implements WeatherTarget, SharedPreferences.OnSharedPreferenceChangeListener {
    public CurrentWeather weatherState;
    /**
     * reset clears this flag and secondaryShown together.
     */
    public boolean primaryShown;
    public boolean secondaryShown;
    /** Generation of the refresh in flight; a load for another one is dropped. */
    public long lastRefresh;
    /** A refresh was started and its load has not come back yet. */
    public boolean started;
    /** The started refresh already took its result. */
    public boolean paused;
    /**
     * Volatile because onSharedPreferenceChanged reads it without a main-thread check, while
     * close, the only writer here, runs on main.
     */
    public volatile boolean closed;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted when the unit preference changes and removed in close; each post is preceded by a
     * removal, so at most one copy is queued.
     */
    public final TaskRunnable2 unitProjection = new TaskRunnable2(this, 9);
    public final ViewAttachListener attachListener = new ViewAttachListener(this, 18);
    public View root;
    public CallOverlay coordinator;
    /**
     * Passed to coordinator.isDue on every isActive check to decide whether this controller may
     * still bind weather.
     */
    public final long ownerToken;
    public WeatherViews primaryViews;
    public WeatherViews secondaryViews;
    public TextView[] textViews;
    public TextView[] labelViews;
    public ImageView[] imageViews;
    public View[] lineViews;
    public SharedPreferences preferences;

    /**
     * Preconditions are the main thread, non-null arguments, and a root whose id is the standby
     * layout for the face type. Any mismatch throws before a listener is registered, and findView
     * throws if any expected view is missing or has the wrong class.
     */
    public StandbyWeatherController(Context context, View root, ClockFaceType faceType, ImageView refreshIcon, ImageView secondaryRefreshIcon, long ownerToken, CallOverlay coordinator) {
        ensureMainThread();
        Objects.requireNonNull(root, "actual standby root");
        this.root = root;
        Objects.requireNonNull(coordinator, "actual weather coordinator");
        this.coordinator = coordinator;
        this.ownerToken = ownerToken;
        Objects.requireNonNull(context, "actual context");
        Objects.requireNonNull(faceType);
        // Every view id below is picked by this flag. A root from the other face type therefore
        // fails the id check instead of binding the wrong views.
        boolean analog = faceType == ClockFaceType.ANALOG;
        int rootId = root.getId();
        int expectedRootId = analog ? R.id.layoutAnalogStandBy : R.id.layoutDigitalStandBy;
        if (rootId != expectedRootId) {
            throw new IllegalArgumentException("Expected the actual standby page");
        }
        ImageView primaryRefresh = findView(analog ? R.id.imgRefreshWeatherAnalog : R.id.imgRefreshWeatherDigital, ImageView.class);
        this.primaryViews = new WeatherViews(
            this,
            analog ? R.id.txtCityWeatherAnalog : R.id.txtCityWeatherDigital,
            analog ? R.id.txtWeatherTempAnalog : R.id.txtWeatherTempDigital,
            analog ? R.id.imgWeatherIconAnalog : R.id.imgWeatherIconDigital,
            analog ? R.id.linWeatherLayoutAnalog : R.id.linWeatherLayoutDigital,
            analog ? R.id.relErrorWeatherAnalog : R.id.linErrorWeatherDigital,
            analog ? R.id.txtWeatherTypeAnalog : R.id.txtWeatherTypeDigital,
            analog ? R.id.txtErrorWeatherAnalog : R.id.txtErrorWeatherDigital,
            analog ? R.id.cardRefreshWeatherAnalog : R.id.cardRefreshWeatherDigital,
            primaryRefresh
        );
        // The secondary panel passes 0 in the two slots where the primary panel passes its
        // weather-type and error-text ids.
        this.secondaryViews = new WeatherViews(
            this,
            analog ? R.id.txtCityWeather3Analog : R.id.txtCityWeather3Digital,
            analog ? R.id.txtWeather3TempAnalog : R.id.txtWeather3TempDigital,
            analog ? R.id.imgWeather3IconAnalog : R.id.imgWeather3IconDigital,
            analog ? R.id.linWeather3LayoutAnalog : R.id.relWeather3LayoutDigital,
            analog ? R.id.relError3WeatherAnalog : R.id.linError3WeatherDigital,
            0,
            0,
            analog ? R.id.cardRefresh3WeatherAnalog : R.id.cardRefresh3WeatherDigital,
            findView(analog ? R.id.imgRefresh3WeatherAnalog : R.id.imgRefresh3WeatherDigital, ImageView.class)
        );
        // The check is by identity: the caller's refreshIcon must be the very view found under
        // this root, so an icon from another inflated page throws.
        ImageView primaryRefreshView = this.primaryViews.iconExtra;
        Objects.requireNonNull(refreshIcon);
        if (primaryRefreshView != refreshIcon) {
            throw new IllegalArgumentException("Refresh views belong to a different page");
        }
        ImageView secondaryRefreshView = this.secondaryViews.iconExtra;
        Objects.requireNonNull(secondaryRefreshIcon);
        if (secondaryRefreshView != secondaryRefreshIcon) {
            throw new IllegalArgumentException("Refresh views belong to a different page");
        }
        // The order is fixed: primary prompt, primary temperature, primary city, secondary
        // temperature, step count, and the turn-on-step-count prompt. Temperature and city follow
        // from what bindWeather writes into secondaryText and primaryText.
        TextView[] texts = new TextView[6];
        texts[0] = this.primaryViews.promptText;
        texts[1] = this.primaryViews.secondaryText;
        texts[2] = this.primaryViews.primaryText;
        texts[3] = this.secondaryViews.secondaryText;
        texts[4] = findView(analog ? R.id.txtStepCountAnalog : R.id.txtStepCountDigital, TextView.class);
        texts[5] = findView(analog ? R.id.txtTurnOnStepCountAnalog : R.id.txtTurnOnStepCountDigital, TextView.class);
        this.textViews = texts;
        // Holds the primary condition description, the secondary city and the steps label.
        this.labelViews = new TextView[] {
            this.primaryViews.tertiaryText,
            this.secondaryViews.primaryText,
            findView(analog ? R.id.txtStepsAnalogClock : R.id.txtStepsDigitalClock, TextView.class)
        };
        // Holds the two refresh icons, the two edit icons and the close icon.
        this.imageViews = new ImageView[] {
            this.primaryViews.iconExtra,
            this.secondaryViews.iconExtra,
            findView(analog ? R.id.imgEditWeatherAnalog : R.id.imgEditWeatherDigital, ImageView.class),
            findView(analog ? R.id.imgEditWeather3Analog : R.id.imgEditWeather3Digital, ImageView.class),
            findView(analog ? R.id.imgCloseAnalogStandby : R.id.imgCloseDigitalStandby, ImageView.class)
        };
        // The turn-on-step-count text is listed here as well as in textViews, so it appears in two
        // arrays. The analog page yields 4 line views and the digital page yields 5.
        int[] lineIds;
        if (analog) {
            lineIds = new int[]{
                R.id.viewAnalogStandbyPage3Vertical,
                R.id.viewAnalogStandbyPage3Hori1,
                R.id.viewAnalogStandbyPage3Hori2,
                R.id.txtTurnOnStepCountAnalog
            };
        } else {
            lineIds = new int[]{
                R.id.viewDigitalStandbyPage2Horizontal,
                R.id.viewDigitalStandbyPage3Horizontal,
                R.id.viewDigitalStandbyPage3Vertical1,
                R.id.viewDigitalStandbyPage3Vertical2,
                R.id.txtTurnOnStepCountDigital
            };
        }
        this.lineViews = new View[lineIds.length];
        for (int index = 0; index < lineIds.length; index++) {
            this.lineViews[index] = findView(lineIds[index], View.class);
        }
        // Until the user unlocks the device only device-protected storage can be read.
        UserManager userManager = context.getSystemService(UserManager.class);
        // A null UserManager counts as locked, so reads fall back to device-protected storage.
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences sharedPreferences = this.preferences = (userManager == null || !userManager.isUserUnlocked()
            ? context.createDeviceProtectedStorageContext()
            : context).getSharedPreferences("time_pref_key", 0);
        // If either registration throws, close undoes what was done. An exception from close is
        // attached as suppressed, so the registration error is the one rethrown.
        try {
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            root.addOnAttachStateChangeListener(this.attachListener);
        } catch (RuntimeException | Error error) {
            try {
                close();
            } catch (RuntimeException | Error closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
    }

    /**
     * A background thread with no looper has a null myLooper, which also fails this comparison.
     */
    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Standby weather requires Main");
        }
    }

    /**
     * Both shown flags are cleared before any view is touched. If the primary cancel throws, the
     * secondary panel is still cancelled, and its own error is added as suppressed. The null
     * checks let this run after close has dropped the views.
     */
    public final void reset() {
        ensureMainThread();
        this.primaryShown = false;
        this.secondaryShown = false;
        try {
            if (this.primaryViews != null) {
                this.primaryViews.cancelAnimation();
            }
        } catch (RuntimeException | Error error) {
            try {
                if (this.secondaryViews != null) {
                    this.secondaryViews.cancelAnimation();
                }
            } catch (RuntimeException | Error secondaryError) {
                error.addSuppressed(secondaryError);
            }
            throw error;
        }
        if (this.secondaryViews != null) {
            this.secondaryViews.cancelAnimation();
        }
    }

    /**
     * closed is tested first, so after close the nulled coordinator is never dereferenced.
     */
    public final boolean isActive() {
        return !this.closed && this.coordinator.isDue(this.ownerToken);
    }

    /**
     * A second call returns at once. Each undo step sits in a finally, so a throw in reset or in
     * unregistering still lets the later steps run, and all references are nulled last before any
     * exception propagates.
     */
    @Override
    public final void close() {
        ensureMainThread();
        if (this.closed) {
            return;
        }
        // Set before any cleanup, so isActive and the preference listener stop acting even if a
        // later step throws.
        this.closed = true;
        // Removes a queued unit refresh so it cannot run after close.
        this.mainHandler.removeCallbacks(this.unitProjection);
        try {
            this.reset();
        } finally {
            try {
                if (this.preferences != null) {
                    this.preferences.unregisterOnSharedPreferenceChangeListener(this);
                }
            } finally {
                try {
                    if (this.root != null) {
                        this.root.removeOnAttachStateChangeListener(this.attachListener);
                    }
                } finally {
                    this.root = null;
                    this.coordinator = null;
                    this.preferences = null;
                    this.primaryViews = null;
                    this.secondaryViews = null;
                    this.textViews = null;
                    this.labelViews = null;
                    this.imageViews = null;
                    this.lineViews = null;
                    this.weatherState = null;
                }
            }
        }
    }

    /**
     * The update is dropped silently when the controller is closed or not due, so a null weather
     * throws only while active. Views are bound before weatherState is stored; if bindWeather
     * throws, for example on an unknown icon name, the previous state stays in place and
     * updateState is skipped.
     */
    public final void onWeather(CurrentWeather weather) {
        ensureMainThread();
        if (!this.isActive()) {
            return;
        }
        Objects.requireNonNull(weather);
        this.bindWeather(weather);
        this.weatherState = weather;
        this.primaryViews.updateState();
        this.secondaryViews.updateState();
    }

    /**
     * isInstance is false for null, so both a missing id and a view of the wrong class throw
     * IllegalStateException.
     */
    public final <T extends View> T findView(int id, Class<T> viewClass) {
        View view = this.root.findViewById(id);
        if (!viewClass.isInstance(view)) {
            throw new IllegalStateException(StringUtils.prefixed(id, "Missing original standby view: "));
        }
        return viewClass.cast(view);
    }

    /**
     * When the weather carries no icon name, one is derived; isDay, when present, overrides the
     * clock (CurrentWeather.isDaytime).
     */
    public final void bindWeather(CurrentWeather weather) {
        // A non-null conditionKey is used as is. Otherwise the code tries weatherCode, then
        // cloudState. For example, a null code with cloudState 1 in daytime gives PARTLY_CLOUDY,
        // and code 2 at night gives PARTLY_CLOUDY_NIGHT.
        String weatherIcon = weather.conditionKey();
        if (weatherIcon == null) {
            boolean dayTime = weather.isDaytime();
            Integer weatherCode = weather.weatherCode;
            if (weatherCode == null) {
                if (weather.cloudState == 1) {
                    weatherIcon = dayTime ? "PARTLY_CLOUDY" : "PARTLY_CLOUDY_NIGHT";
                } else if (!dayTime) {
                    weatherIcon = "CLEAR_NIGHT";
                } else {
                    weatherIcon = "CLEAR";
                }
            } else if (weatherCode.intValue() != 0) {
                // Codes 1 and 2 map to partly cloudy. Every other non-zero code, negatives
                // included, maps to CLOUDY, which has no separate night variant.
                if (weatherCode.intValue() != 1 && weatherCode.intValue() != 2) {
                    weatherIcon = "CLOUDY";
                } else {
                    weatherIcon = dayTime ? "PARTLY_CLOUDY" : "PARTLY_CLOUDY_NIGHT";
                }
            } else if (!dayTime) {
                weatherIcon = "CLEAR_NIGHT";
            } else {
                weatherIcon = "CLEAR";
            }
        }
        int[] arr;
        // Each case yields a drawable id at index 0 and a description string id at index 1. Day
        // and night variants share a description, and EVENING and MORNING share the horizon
        // drawable.
        switch (weatherIcon) {
            case "PARTLY_CLOUDY":
                arr = new int[]{R.drawable.ic_weather_small_mostly_clear_day, R.string.weather_partly_cloudy};
                break;
            case "SCATTERED_SHOWERS":
                arr = new int[]{R.drawable.ic_weather_small_scattered_rain, R.string.weather_scattered_showers};
                break;
            case "MOSTLY_CLOUDY":
                arr = new int[]{R.drawable.ic_weather_small_mostly_cloudy_day, R.string.weather_mostly_cloudy};
                break;
            case "SNOW_SHOWERS":
                arr = new int[]{R.drawable.ic_weather_small_scattered_snow, R.string.weather_snow_showers};
                break;
            case "HAIL_SHOWERS":
                arr = new int[]{R.drawable.ic_weather_small_hail_shower, R.string.weather_hail_showers};
                break;
            case "EVENING":
                arr = new int[]{R.drawable.ic_weather_small_horizon, R.string.weather_clear_evening};
                break;
            case "MOSTLY_CLOUDY_NIGHT":
                arr = new int[]{R.drawable.ic_weather_small_mostly_cloudy_night, R.string.weather_mostly_cloudy};
                break;
            case "FOG":
                arr = new int[]{R.drawable.ic_weather_small_fog, R.string.weather_fog};
                break;
            case "HAIL":
                arr = new int[]{R.drawable.ic_weather_small_hail, R.string.weather_hail};
                break;
            case "RAIN":
                arr = new int[]{R.drawable.ic_weather_small_rain_shower, R.string.weather_rain};
                break;
            case "CLEAR":
                arr = new int[]{R.drawable.ic_weather_small_clear_day, R.string.weather_clear};
                break;
            case "WINDY":
                arr = new int[]{R.drawable.ic_weather_small_windy_day, R.string.weather_windy};
                break;
            case "WINDY_NIGHT":
                arr = new int[]{R.drawable.ic_weather_small_windy_night, R.string.weather_windy};
                break;
            case "LIGHT_RAIN":
                arr = new int[]{R.drawable.ic_weather_small_rain_shower, R.string.weather_light_rain};
                break;
            case "LIGHT_SNOW":
                arr = new int[]{R.drawable.ic_weather_small_light_snow, R.string.weather_light_snow};
                break;
            case "THUNDERSTORM":
                arr = new int[]{R.drawable.ic_weather_small_thunder_storm, R.string.weather_thunderstorm};
                break;
            case "BLOWING_SNOW":
                arr = new int[]{R.drawable.ic_weather_small_blowing_snow, R.string.weather_blowing_snow};
                break;
            case "PARTLY_CLOUDY_NIGHT":
                arr = new int[]{R.drawable.ic_weather_small_mostly_clear_night, R.string.weather_partly_cloudy};
                break;
            case "MODERATE_SNOW":
                arr = new int[]{R.drawable.ic_weather_small_light_snow, R.string.weather_moderate_snow};
                break;
            case "RAIN_AND_SNOW":
                arr = new int[]{R.drawable.ic_weather_small_rain_and_snow, R.string.weather_rain_and_snow};
                break;
            case "CLEAR_NIGHT":
                arr = new int[]{R.drawable.ic_weather_small_clear_night, R.string.weather_clear};
                break;
            case "HEAVY_RAIN":
                arr = new int[]{R.drawable.ic_weather_small_heavy_rain_shower, R.string.weather_heavy_rain};
                break;
            case "HEAVY_SNOW":
                arr = new int[]{R.drawable.ic_weather_small_heavy_snow_shower, R.string.weather_heavy_snow};
                break;
            case "SCATTERED_THUNDERSTORMS":
                arr = new int[]{R.drawable.ic_weather_small_scattered_thunder_storm,
                        R.string.weather_scattered_Thunderstorms};
                break;
            case "DEPOSITING_RIME_FOG":
                arr = new int[]{R.drawable.ic_weather_small_depositing_rime_fog, R.string.weather_freezing_fog};
                break;
            case "MORNING":
                arr = new int[]{R.drawable.ic_weather_small_horizon, R.string.weather_clear_morning};
                break;
            case "CLOUDY":
                arr = new int[]{R.drawable.ic_weather_small_cloudy, R.string.weather_cloudy};
                break;
            default:
                // A name with no case here throws, so a condition key must have a mapping before
                // it can be bound.
                throw new IllegalArgumentException("Unsupported original weather icon: ".concat(weatherIcon));
        }
        // The description is resolved through the service context reached via the coordinator, and
        // a null result fails fast.
        String nameString = this.coordinator.host.owner.service.getString(arr[1]);
        Objects.requireNonNull(nameString, "original weather description");
        // Any non-zero stored value means Fahrenheit; 0 or a missing key keeps Celsius.
        int temperatureFormat = this.preferences.getInt("weather_temperature_format", 0);
        double celsius = weather.temperature;
        // For example, 21.4 gives "21°" in Celsius. In Fahrenheit, 21.4 * 9 / 5 + 32 = 70.52,
        // which rounds to "71°". Math.round on a double rounds half up to a long.
        String temperature = Math.round(temperatureFormat != 0 ? celsius * 9.0 / 5.0 + 32.0 : celsius) + "°";
        WeatherViews primaryViews = this.primaryViews;
        int primaryIcon = arr[0];
        String city = weather.cityName;
        // Both panels get the same city, temperature and icon; only the primary panel's
        // tertiaryText shows the description.
        primaryViews.primaryText.setText(city);
        primaryViews.secondaryText.setText(temperature);
        primaryViews.leadingIcon.setImageResource(primaryIcon);
        WeatherViews secondaryViews = this.secondaryViews;
        int secondaryIcon = arr[0];
        secondaryViews.primaryText.setText(city);
        secondaryViews.secondaryText.setText(temperature);
        secondaryViews.leadingIcon.setImageResource(secondaryIcon);
        this.primaryViews.tertiaryText.setText(nameString);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Events for other stores and other keys are ignored. A null key is delivered when the
        // preferences are cleared on newer platform versions, so it is treated as a possible unit
        // change.
        if (this.closed || sharedPreferences != this.preferences || !(key == null || "weather_temperature_format".equals(key))) {
            return;
        }
        // Removing before posting merges several quick changes into one pending run.
        this.mainHandler.removeCallbacks(this.unitProjection);
        // No main-thread check guards this method, so the volatile flag is read again right before
        // posting.
        if (this.closed) {
            return;
        }
        // post returns false when the main looper is quitting, and that case is turned into an
        // exception.
        if (!this.mainHandler.post(this.unitProjection)) {
            throw new IllegalStateException("Weather unit projection rejected");
        }
    }
}
