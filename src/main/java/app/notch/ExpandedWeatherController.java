/*
 * Drives the expanded weather panel: it resolves its views by resource name under a given root,
 * fills them from a CurrentWeather and the owner's cached visuals, and keeps error, loading and
 * refresh-icon states in step with user actions. The constructor resolves every view, wires click
 * and touch handlers, renders once and then listens for preference changes. render rebuilds the
 * whole panel from weatherState, loading, lastError and refreshIconOverride on every call.
 * requestRefresh enters loading through startRotation and asks the owner for data, while showError
 * ends loading and lets a running spin finish its first second through scheduleRotationStop. The
 * constructor, render, close, showError and startRotation assert the main thread, and close is
 * idempotent and unlinks the owner.
 */
package app.notch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.zentenix.notchscreenview.weatherpkgs.customView.FullMargeView;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Objects;

public final class ExpandedWeatherController implements AutoCloseable, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set only by showError and cleared by startRotation and close; render uses it to choose
     * between the generic retry message and the weather_error_content string.
     */
    public Exception lastError;
    /**
     * Non-null only while the manual-refresh icon spins after a forced refresh; render also counts
     * it as a reason to keep the icon visible.
     */
    public ObjectAnimator rotationAnimator;
    /**
     * SystemClock.elapsedRealtime() at spin start, so scheduleRotationStop can hold the spin for a
     * full 1000 ms turn; stopRotation resets it to 0.
     */
    public long rotationStartTime;
    /**
     * True from startRotation until showError or close; while set, requestRefresh ignores new
     * requests and render disables the refresh controls.
     */
    public boolean loading;
    public boolean refreshPending;
    /**
     * Null means the refresh icon follows the key_show_weather_refresh_icon preference; a non-null
     * value forces it shown or hidden instead. startRotation resets it to null.
     */
    public Boolean refreshIconOverride;
    /**
     * Set by onSharedPreferenceChanged when the refresh-icon key or a null key arrives.
     */
    public volatile boolean refreshRequested;
    /**
     * Volatile so the unlocked check in isVisibleToUser sees it, while close and the preference
     * listener set and test it under this object's lock.
     */
    public volatile boolean closed;
    public float pivotX;
    public float pivotY;
    /**
     * Number of hourly slots filled by the last render, counting from slot 0; it is also the first
     * index clearSlots blanks afterwards.
     */
    public int visibleSlotCount;
    /**
     * Four parallel arrays of 24 entries; index i holds the views named slot, txtTime,
     * txtTemperature and imgWeather with suffix i + 1 inside hoursView.
     */
    public final View[] slotViews;
    public final TextView[] slotTimeViews;
    public final TextView[] slotTempViews;
    public final ImageView[] slotIconViews;
    /**
     * Bound to the main looper, so posted refresh and rotation tasks run on the thread the views
     * require.
     */
    public final Handler handler;
    public final ActionRunner2 refreshTask;
    public final ActionRunner2 rotationTask;
    public final ViewAttachListener attachListener;
    /**
     * Null means there is no weather to show, in which case render shows the error views; close
     * also sets it to null.
     */
    public CurrentWeather weatherState;
    public final ClockSupplier timeSource;
    /**
     * Cleared by close, after which getResourceId and findView can no longer be used.
     */
    public Context context;
    public ExpandedWeatherOwner owner;
    public final SharedPreferences prefs;
    public final ViewGroup rootLayout;
    public final MotionLayout motionLayout;
    public final ViewGroup visibleLayout;
    public final LottieAnimationView bigLottie;
    public final ImageView bigCurrentIcon;
    public final TextView bigTemperatureText;
    public final TextView weatherTypeText;
    public final TextView locationText;
    public final TextView lastUpdateText;
    public final TextView forecastStatusText;
    public final FullMargeView hoursView;
    public final View bigErrorView;
    public final View innerErrorView;
    public final TextView mainErrorText;
    public final TextView errorContentText;
    public final View mainEmptyRefreshView;
    public final ProgressBar bigProgressBar;
    public final View iconRefreshView;
    public final HourlyZoneTicker dataLoader;
    /**
     * True once the preference listener is registered, so close unregisters it only when
     * registration happened.
     */
    public boolean attached;

    /**
     * Throws IllegalStateException off the main thread or when any named view or resource is
     * missing, NullPointerException for a null owner, and IllegalArgumentException when rootLayout
     * is not the layoutWeather view itself.
     */
    public ExpandedWeatherController(Context context, View rootLayout, ExpandedWeatherOwner owner, CurrentWeather initialState) {
        ClockSupplier clock = new ClockSupplier(0);
        this.slotViews = new View[24];
        this.slotTimeViews = new TextView[24];
        this.slotTempViews = new TextView[24];
        this.slotIconViews = new ImageView[24];
        this.handler = new Handler(Looper.getMainLooper());
        this.refreshTask = new ActionRunner2(this, 0);
        this.rotationTask = new ActionRunner2(this, 1);
        this.attachListener = new ViewAttachListener(this, 8);
        checkMainThread();
        this.weatherState = initialState;
        this.timeSource = clock;
        Objects.requireNonNull(context);
        this.context = context;
        Objects.requireNonNull(owner, "Actual expanded weather owner is not bound");
        this.owner = owner;
        Context appContext = context.getApplicationContext();
        Objects.requireNonNull(appContext);
        UserManager userManager = appContext.getSystemService(UserManager.class);
        // When the device user is still locked, or UserManager is unavailable,
        // credential-protected storage cannot be read, so the same preference file is opened in
        // device-protected storage.
        Context storageContext = (userManager != null && userManager.isUserUnlocked()) ? appContext : appContext.createDeviceProtectedStorageContext();
        this.prefs = storageContext.getSharedPreferences("time_pref_key", 0);
        ViewGroup viewGroup = (ViewGroup) this.findView(rootLayout, "layoutWeather", ViewGroup.class);
        this.rootLayout = viewGroup;
        // findViewById matches the root view itself, so this identity check demands that the
        // passed view is the layoutWeather layout and not one of its parents.
        if (viewGroup != rootLayout) {
            throw new IllegalArgumentException("Actual expanded root required");
        }
        this.motionLayout = (MotionLayout) this.findView(rootLayout, "weatherMotionLayout", MotionLayout.class);
        // bgLayout and mainContent are looked up only so findView fails fast when they are missing
        // or of the wrong type; the results are not kept.
        ViewGroup bgLayout = (ViewGroup) this.findView(rootLayout, "bgWeatherLayout", ViewGroup.class);
        this.visibleLayout = (ViewGroup) this.findView(rootLayout, "visibleWeatherLayout", ViewGroup.class);
        ViewGroup mainContent = (ViewGroup) this.findView(rootLayout, "lin1ColumnWeather", ViewGroup.class);
        this.bigLottie = (LottieAnimationView) this.findView(rootLayout, "bigWeatherLottie", LottieAnimationView.class);
        this.bigCurrentIcon = (ImageView) this.findView(rootLayout, "imgInsideImgBigCurrent", ImageView.class);
        this.bigTemperatureText = (TextView) this.findView(rootLayout, "txtBigWeatherTemperature", TextView.class);
        this.weatherTypeText = (TextView) this.findView(rootLayout, "txtWeatherType", TextView.class);
        this.locationText = (TextView) this.findView(rootLayout, "txtWeatherLocationName", TextView.class);
        this.lastUpdateText = (TextView) this.findView(rootLayout, "weatherLastUpdate", TextView.class);
        this.forecastStatusText = (TextView) this.findView(rootLayout, "cookWeatherForecastStatus", TextView.class);
        this.hoursView = (FullMargeView) this.findView(rootLayout, "hoursWeatherFullView", FullMargeView.class);
        this.bigErrorView = this.findView(rootLayout, "bigWeatherErrorView", View.class);
        this.innerErrorView = this.findView(rootLayout, "weather_big_inner_error_view", View.class);
        this.mainErrorText = (TextView) this.findView(rootLayout, "cookWeatherErrorTitle", TextView.class);
        this.errorContentText = (TextView) this.findView(rootLayout, "cookWeatherErrorMessage", TextView.class);
        this.mainEmptyRefreshView = this.findView(rootLayout, "btnBigWeatherRefresh", View.class);
        this.bigProgressBar = (ProgressBar) this.findView(rootLayout, "weatherProgressBar", ProgressBar.class);
        this.iconRefreshView = this.findView(rootLayout, "imgManualRefresh", View.class);
        for (int index = 0; index < 24; ++index) {
            // Slot views are searched under hoursView, so ids such as txtTime1 must be its
            // descendants.
            this.slotViews[index] = this.findView(this.hoursView, "slot" + (index + 1), View.class);
            this.slotTimeViews[index] = (TextView) this.findView(this.hoursView, "txtTime" + (index + 1), TextView.class);
            this.slotTempViews[index] = (TextView) this.findView(this.hoursView, "txtTemperature" + (index + 1), TextView.class);
            this.slotIconViews[index] = (ImageView) this.findView(this.hoursView, "imgWeather" + (index + 1), ImageView.class);
        }
        this.dataLoader = new HourlyZoneTicker(this.context, new ActionRunner2(this, 2), new ConditionCheck(this, 10), this.timeSource);
        // Failures from here on close the half-built controller, removing listeners already set
        // before the exception propagates; failures in the lookups above are thrown without
        // cleanup.
        try {
            FullMargeView fullMargeView = this.hoursView;
            ExpandedWeatherOwner currentOwner = this.owner;
            Objects.requireNonNull(currentOwner);
            fullMargeView.sizeMapper = new ChannelMapper(currentOwner, 3);
            fullMargeView.updateLayout();
            this.bigLottie.setRenderMode(RenderMode.HARDWARE);
            this.bigLottie.cancelAnimation();
            this.bigLottie.setBackgroundResource(this.getResourceId("bg_cook_style_preview_classic", "drawable"));
            // One handler instance serves the four container views.
            ClickHandler3 clickHandler = new ClickHandler3(this, 1);
            this.rootLayout.setOnClickListener(clickHandler);
            this.motionLayout.setOnClickListener(clickHandler);
            this.visibleLayout.setOnClickListener(clickHandler);
            this.innerErrorView.setOnClickListener(clickHandler);
            this.hoursView.setOnTouchListener(new TouchHandler(this, 2));
            this.iconRefreshView.setOnClickListener(new ClickHandler3(this, 2));
            this.mainEmptyRefreshView.setOnClickListener(new ClickHandler3(this, 3));
            this.errorContentText.setOnClickListener(new ClickHandler3(this, 4));
            this.render();
            this.prefs.registerOnSharedPreferenceChangeListener(this);
            // attached is set right after registration so a later close knows to unregister.
            this.attached = true;
            this.rootLayout.addOnAttachStateChangeListener(this.attachListener);
        } catch (RuntimeException | Error failure) {
            try {
                this.close();
            } catch (RuntimeException | Error cleanupFailure) {
                failure.addSuppressed(cleanupFailure);
            }
            throw failure;
        }
    }

    /**
     * Static helper for any root: it hides the progress bar unconditionally and shows the
     * manual-refresh icon only when isRefreshing; a null root or a missing child is ignored. It
     * uses compiled R ids rather than the name lookup the instance uses.
     */
    public static void setRefreshState(View rootLayout, boolean isRefreshing) {
        checkMainThread();
        if (rootLayout != null) {
            View progressBar = rootLayout.findViewById(com.telrevia.cook.R.id.weatherProgressBar);
            View refreshIcon = rootLayout.findViewById(com.telrevia.cook.R.id.imgManualRefresh);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (refreshIcon != null) {
                refreshIcon.setVisibility(isRefreshing ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns an empty string for null or non-ISO input. In 24-hour mode it returns everything
     * after the T, so a value ending in T14:30 gives 14:30; in 12-hour mode only the hour is kept:
     * 14 gives 2PM, 0 gives 12AM and 12 gives 12PM.
     */
    public static String formatTime(String isoTime, boolean is24Hour) {
        LocalDateTime dateTime = null;
        if (isoTime != null) {
            try {
                dateTime = LocalDateTime.parse(isoTime);
            } catch (DateTimeParseException ignored) {
            }
        }
        if (dateTime == null) {
            return "";
        } else {
            // LocalDateTime.parse succeeded, so the T separator is present and indexOf does not
            // return -1 here.
            String cleanTime = isoTime.substring(isoTime.indexOf('T') + 1);
            if (is24Hour) {
                return cleanTime;
            } else {
                int hour = dateTime.getHour();
                int displayHour;
                if (hour < 12) {
                    displayHour = hour;
                } else {
                    displayHour = hour - 12;
                }
                if (displayHour == 0) {
                    displayHour = 12;
                }
                return displayHour + (hour < 12 ? "AM" : "PM");

            }
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Expanded weather requires Main");
        }
    }

    /**
     * Remembers the last resource id in a view tag keyed by imgInsideImgBigCurrent, so repeated
     * renders skip reloading an unchanged drawable. Id 0 clears the image; a cached 0 is reapplied
     * when a drawable has appeared on the view since.
     */
    public static void setIconResource(ImageView imageView, int resourceId) {
        Object cachedTag = imageView.getTag(com.telrevia.cook.R.id.imgInsideImgBigCurrent);
        if (!(cachedTag instanceof Integer) || (Integer) cachedTag != resourceId || (resourceId == 0 && imageView.getDrawable() != null)) {
            if (resourceId == 0) {
                imageView.setImageDrawable(null);
            } else {
                imageView.setImageResource(resourceId);
            }
            imageView.setTag(com.telrevia.cook.R.id.imgInsideImgBigCurrent, resourceId);

        }
    }

    /**
     * Compares character content, so setText and the layout pass it triggers are skipped when the
     * text is unchanged.
     */
    public static void setTextIfChanged(TextView textView, CharSequence text) {
        if (!TextUtils.equals(textView.getText(), text)) {
            textView.setText(text);

        }
    }

    /**
     * Input is in Celsius; Fahrenheit is C × 1.8 + 32, so 20.0 gives 68° and, with useCelsius,
     * 20°. Math.round rounds halves up, so 20.5 gives 21° and -0.5 gives 0°.
     */
    public static String formatTemperature(double temperatureCelsius, boolean useCelsius) {
        double value = temperatureCelsius;
        if (!useCelsius) {
            value = value * 1.8 + 32.0;
        }
        return Math.round(value) + "°";
    }

    /**
     * Hides and blanks every slot from startIndex through 23; a startIndex of 24 leaves all slots
     * as they are.
     */
    public final void clearSlots(int startIndex) {
        for (int index = startIndex; index < 24; ++index) {
            this.slotViews[index].setVisibility(View.GONE);
            setTextIfChanged(this.slotTimeViews[index], "");
            setTextIfChanged(this.slotTempViews[index], "");
            setIconResource(this.slotIconViews[index], 0);

        }
    }

    /**
     * Visible means not closed, attached to a window, and shown with this view and all its
     * ancestors visible.
     */
    public final boolean isVisibleToUser() {
        return !this.closed && this.rootLayout.isAttachedToWindow() && this.rootLayout.isShown();
    }

    @Override
    public final void close() {
        // The closed flag is set and the pending refresh post removed under the same lock the
        // preference listener posts under, so no refresh can be queued after this block.
        checkMainThread();
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            this.handler.removeCallbacks(this.refreshTask);
        }
        this.dataLoader.close();
        if (this.attached) {
            this.prefs.unregisterOnSharedPreferenceChangeListener(this);

        }
        this.attached = false;
        this.refreshPending = false;
        this.loading = false;
        // Runs after closed is set, so stopRotation only cancels the spin and skips recomputing
        // the icon's visibility.
        this.stopRotation();
        this.rootLayout.removeOnAttachStateChangeListener(this.attachListener);
        this.rootLayout.setOnClickListener(null);
        this.motionLayout.setOnClickListener(null);
        this.visibleLayout.setOnClickListener(null);
        this.innerErrorView.setOnClickListener(null);
        this.hoursView.setOnTouchListener(null);
        this.iconRefreshView.setOnClickListener(null);
        this.mainEmptyRefreshView.setOnClickListener(null);
        this.errorContentText.setOnClickListener(null);
        // render may have made these two text views clickable, so their listeners are cleared here
        // as well.
        this.weatherTypeText.setOnClickListener(null);
        this.weatherTypeText.setClickable(false);
        this.forecastStatusText.setOnClickListener(null);
        this.forecastStatusText.setClickable(false);
        this.bigProgressBar.setVisibility(View.GONE);
        this.weatherState = null;
        this.lastError = null;
        // Any later render returns early on the closed check, so it never reaches the null
        // context.
        this.context = null;
        // The owner field is cleared first; the owner's presenter link, background touch listener
        // and pending request are then cleared so later calls on this controller cannot reach it.
        ExpandedWeatherOwner currentOwner = this.owner;
        this.owner = null;
        if (currentOwner != null) {
            ExpandedWeatherOwner.assertMainThread();
            currentOwner.contentPresenter = null;
            currentOwner.inactive = true;
            View bgLayout = currentOwner.bgLayout;
            if (bgLayout != null) {
                bgLayout.setOnTouchListener(null);

            }
            currentOwner.cancelRequest();
        }
    }

    /**
     * Ignored after close. Ends loading, records the error and lets a running spin finish its
     * first second before render shows the error text; a null error throws NullPointerException
     * after loading is already cleared.
     */
    public final void showError(Exception error) {
        checkMainThread();
        if (!this.closed) {
            this.loading = false;
            Objects.requireNonNull(error);
            this.lastError = error;
            this.scheduleRotationStop();
            this.render();

        }
    }

    /**
     * Cancels a pending rotationTask and the animator and resets the icon angle. While open, it
     * then shows the icon when the forecast is missing, when refreshIconOverride is TRUE, or when
     * the override is null and key_show_weather_refresh_icon is set; otherwise the icon is gone.
     */
    public final void stopRotation() {
        this.handler.removeCallbacks(this.rotationTask);
        Animator animator = this.rotationAnimator;
        this.rotationAnimator = null;
        this.rotationStartTime = 0L;
        if (animator != null) {
            animator.cancel();

        }
        this.iconRefreshView.clearAnimation();
        this.iconRefreshView.setRotation(0.0f);
        if (!this.closed) {
            CurrentWeather currentState = this.weatherState;
            // hasExtraData is true when a state exists but its forecast is null.
            boolean hasExtraData = currentState != null && currentState.forecast == null;
            this.iconRefreshView.setVisibility(!hasExtraData && !Boolean.TRUE.equals(this.refreshIconOverride) && (this.refreshIconOverride != null || !this.prefs.getBoolean("key_show_weather_refresh_icon", false)) ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * Ignored after close. Marks loading and clears any error. With forceRefresh the icon turns
     * once every 1000 ms, linearly and without end, until stopped. Without it no spin starts, and
     * render shows bigProgressBar when a state exists, since the override is null.
     */
    public final void startRotation(boolean forceRefresh) {
        checkMainThread();
        if (!this.closed) {
            this.refreshIconOverride = null;
            this.loading = true;
            this.lastError = null;
            if (forceRefresh) {
                this.refreshIconOverride = null;
                // Stopping first cancels any earlier animator and pending stop, so two spins never
                // overlap.
                this.stopRotation();
                View iconView = this.iconRefreshView;
                iconView.setVisibility(View.VISIBLE);
                iconView.clearAnimation();
                iconView.setRotation(0.0f);
                this.rotationStartTime = SystemClock.elapsedRealtime();
                this.rotationAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0.0f, 360.0f);
                this.rotationAnimator.setDuration(1000L);
                // -1 is ValueAnimator.INFINITE.
                this.rotationAnimator.setRepeatCount(-1);
                this.rotationAnimator.setInterpolator(new LinearInterpolator());
                this.rotationAnimator.start();

            }
            this.render();

        }
    }

    /**
     * Reacts only to this controller's preference file and to the four keys render reads, or to a
     * null key, which Android passes when the file is cleared. Repeated changes collapse into one
     * pending refreshTask because the previous post is removed before the new one.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (prefs == this.prefs && (key == null || key.equals("weather_temperature_format") || key.equals("weather_time_12_24_format") || key.equals("key_weather_auto_detect") || key.equals("key_show_weather_refresh_icon"))) {
            synchronized (this) {
                if (this.closed) {
                    return;
                }
                if (key == null || key.equals("key_show_weather_refresh_icon")) {
                    this.refreshRequested = true;

                }
                this.handler.removeCallbacks(this.refreshTask);
                // post returns false when the main looper is quitting; that case is thrown rather
                // than ignored.
                if (!this.handler.post(this.refreshTask)) {
                    throw new IllegalStateException("Expanded display refresh rejected");
                }
            }
        }
    }

    /**
     * Does nothing while the panel is hidden, closed or already loading; otherwise it enters the
     * loading state first and then asks the owner for data, passing forceRefresh through
     * unchanged.
     */
    public final void requestRefresh(boolean forceRefresh) {
        if (this.isVisibleToUser()) {
            if (!this.loading) {
                this.startRotation(forceRefresh);
                if (forceRefresh) {
                    this.owner.requestData(true);
                } else {
                    this.owner.requestData(false);

                }
            }
        }
    }

    /**
     * Rebuilds the whole panel on every call: clickability, descriptions and enabled states are
     * reset first and set again only where the current state needs them, so nothing from an
     * earlier state lingers.
     */
    public final void render() {
        checkMainThread();
        if (this.closed) {
            return;
        }
        this.visibleSlotCount = 0;
        this.forecastStatusText.setVisibility(View.GONE);
        this.forecastStatusText.setOnClickListener(null);
        this.forecastStatusText.setClickable(false);
        this.forecastStatusText.setContentDescription(null);
        this.forecastStatusText.setEnabled(true);
        this.weatherTypeText.setOnClickListener(null);
        this.weatherTypeText.setClickable(false);
        this.weatherTypeText.setEnabled(true);
        boolean hasWeatherState = this.weatherState != null;
        CurrentWeather currentState = this.weatherState;
        // This case shows a retry prompt on weatherTypeText and keeps the refresh icon visible.
        boolean hasExtraData = currentState != null && currentState.forecast == null;
        this.bigErrorView.setVisibility(hasWeatherState ? View.GONE : View.VISIBLE);
        this.innerErrorView.setVisibility(hasWeatherState ? View.GONE : View.VISIBLE);
        this.mainErrorText.setText(this.loading ? com.telrevia.cook.R.string.cook_weather_current_loading : com.telrevia.cook.R.string.cook_weather_current_unavailable);
        TextView contentView = this.errorContentText;
        // When the small controller's loader needs input, the location prompt wins over any error;
        // otherwise an absent error shows the retry text and a recorded one shows
        // weather_error_content.
        SmallWeatherController smallController = this.owner.host.weatherLifecycle;
        int errorText;
        if (smallController != null) {

            SmallWeatherController.checkMainThread();
            if (smallController.loader.requiresInput()) {
                errorText = com.telrevia.cook.R.string.cook_weather_location_input_required;
            } else if (this.lastError == null) {
                errorText = com.telrevia.cook.R.string.cook_weather_current_unavailable_retry;
            } else {
                errorText = this.getResourceId("weather_error_content", "string");
            }
        } else if (this.lastError == null) {
            errorText = com.telrevia.cook.R.string.cook_weather_current_unavailable_retry;

        } else {
            errorText = this.getResourceId("weather_error_content", "string");

        }
        contentView.setText(errorText);
        // The error text shows only with no state and no load in progress; during loading
        // mainErrorText reads loading instead.
        this.errorContentText.setVisibility(!hasWeatherState && !this.loading ? View.VISIBLE : View.GONE);
        // Shown only while loading over an existing state with no override set.
        this.bigProgressBar.setVisibility(this.loading && hasWeatherState && this.refreshIconOverride == null ? View.VISIBLE : View.GONE);
        this.mainEmptyRefreshView.setEnabled(!this.loading);
        this.iconRefreshView.setEnabled(!this.loading);
        this.errorContentText.setEnabled(!this.loading);
        // Without an override, the icon shows when the preference asks for it or while the spin
        // animator exists; a missing forecast also forces it visible on the next line.
        boolean showRefreshIcon = this.refreshIconOverride != null ? this.refreshIconOverride : this.prefs.getBoolean("key_show_weather_refresh_icon", false) || this.rotationAnimator != null;
        this.iconRefreshView.setVisibility(!showRefreshIcon && !hasExtraData ? View.GONE : View.VISIBLE);
        this.iconRefreshView.setContentDescription(hasExtraData ? this.context.getResources().getText(this.getResourceId("cook_weather_current_unavailable_retry", "string")) : null);
        this.bigCurrentIcon.setContentDescription(hasExtraData ? this.context.getResources().getText(this.getResourceId("cook_weather_current_unavailable", "string")) : null);
        // Without a state, the loader is stopped and every value view blanked, so nothing from an
        // earlier state remains.
        if (!hasWeatherState) {
            this.dataLoader.stop();
            this.visibleSlotCount = 0;
            this.clearSlots(0);
            this.bigTemperatureText.setText("");
            this.weatherTypeText.setText("");
            this.locationText.setText("");
            setIconResource(this.bigCurrentIcon, 0);
            this.lastUpdateText.setText("");
            this.hoursView.setVisibility(View.GONE);
            return;
        }
        // Temperature format 0, the default, means Celsius; time format 1 means 24-hour, so the
        // default is 12-hour.
        boolean useCelsius = this.prefs.getInt("weather_temperature_format", 0) == 0;
        boolean is24Hour = this.prefs.getInt("weather_time_12_24_format", 0) == 1;
        this.prefs.getBoolean("key_weather_auto_detect", false);
        setTextIfChanged(this.bigTemperatureText, formatTemperature(this.weatherState.temperature, useCelsius));
        ExpandedWeatherOwner currentOwner = this.owner;
        CurrentWeather currentWeather = this.weatherState;
        WeatherForecast forecast = currentWeather.forecast;
        String updatedAt = currentWeather.updatedAt;
        LocalDateTime updatedDateTime = null;
        if (updatedAt != null) {
            try {
                updatedDateTime = LocalDateTime.parse(updatedAt);
            } catch (DateTimeParseException ignored) {
            }
        }
        if (forecast != null && updatedDateTime != null) {
            String updatedDateString = updatedDateTime.toLocalDate().toString();

            // Scans the daily entries up to the one for the update date; the match is not used.
            for (DailyEntry entry : (List<DailyEntry>) forecast.owner) {
                if (updatedDateString.equals(entry.date)) {
                    break;
                }
            }
        }
        // render requires the owner to have cached visuals for this exact CurrentWeather object,
        // compared by identity; otherwise it throws.
        if (!(currentOwner.cachedLocation == currentWeather && currentOwner.cachedInfo != null)) {
            throw new IllegalStateException("Actual current publication result required");
        } else {
            WeatherVisual info = currentOwner.cachedInfo;
            ViewBounds visual = info.value;
            // visual.left is used as a drawable id and visual.top as a string id, with 0 meaning
            // none in both cases.
            setIconResource(this.bigCurrentIcon, visual != null ? visual.left : 0);
            CharSequence typeText = "";
            if (visual != null && visual.top != 0) {
                typeText = this.context.getResources().getText(visual.top);

            }
            setTextIfChanged(this.weatherTypeText, typeText);
            // A missing forecast replaces the type text with a clickable retry prompt, disabled
            // while loading.
            if (hasExtraData) {
                this.weatherTypeText.setText(com.telrevia.cook.R.string.cook_weather_current_unavailable_retry);
                this.weatherTypeText.setEnabled(!this.loading);
                this.weatherTypeText.setOnClickListener(new ClickHandler3(this, 0));

            }
            String locationName = currentWeather.cityName;
            // A null, empty or whitespace-only city name shows the unconfirmed-location text.
            if (locationName == null || locationName.trim().isEmpty()) {
                setTextIfChanged(this.locationText, this.context.getText(com.telrevia.cook.R.string.cook_weather_location_unconfirmed));
            } else {
                setTextIfChanged(this.locationText, currentWeather.cityName);

            }
            WeatherForecast forecastData = currentWeather.forecast;
            this.dataLoader.setZone(forecastData == null ? null : (String) forecastData.label);
            // An absent forecast or an empty hourly list hides the hourly strip; dataLoader has
            // already received the zone, null when there is no forecast.
            if (forecastData == null || ((List) forecastData.items).isEmpty()) {
                this.visibleSlotCount = 0;
                this.clearSlots(0);
                this.hoursView.setVisibility(View.GONE);
                return;
            }

            // HourlyWindow.compute selects entries from the fetch time and the current wall-clock
            // time; each entry fills the next slot in order, so it must return at most 24.
            HourlyWindow hourlyWindow = HourlyWindow.compute(forecastData, currentWeather.fetchedAt, Instant.ofEpochMilli(System.currentTimeMillis()));
            List<PresentationSpec> entries = hourlyWindow.entries;
            for (int slotIndex = 0; slotIndex < entries.size(); ++slotIndex) {
                PresentationSpec hourlyEntry = entries.get(slotIndex);
                this.slotViews[slotIndex].setVisibility(View.VISIBLE);
                setTextIfChanged(this.slotTimeViews[slotIndex], formatTime(hourlyEntry.label, is24Hour));
                // gain is shown as a temperature under the same unit rule; a null gain shows an em
                // dash.
                Double rainProbability = hourlyEntry.gain;
                if (rainProbability != null) {
                    setTextIfChanged(this.slotTempViews[slotIndex], formatTemperature(rainProbability, useCelsius));

                } else {
                    setTextIfChanged(this.slotTempViews[slotIndex], "—");

                }
                // The matching daily entry, possibly null, feeds the icon choice together with its
                // dayIndex.
                DailyEntry day = HourlyWindow.findDay(forecastData, hourlyEntry);
                ViewBounds hourlyVisual = WeatherIcons.forecastWeather(hourlyEntry, day, day == null ? null : day.dayIndex).value;
                setIconResource(this.slotIconViews[slotIndex], hourlyVisual != null ? hourlyVisual.left : 0);
                if (hourlyEntry.gain != null && hourlyVisual != null) {
                    int iconResource = hourlyVisual.left;
                }
                ++this.visibleSlotCount;

            }
            // Blanks the slots past those filled now, so 6 entries leave slots 6 to 23 hidden even
            // if an earlier render filled them.
            this.clearSlots(this.visibleSlotCount);
            this.hoursView.setVisibility(this.visibleSlotCount == 0 ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * The id is resolved by name, so an unknown id throws from getResourceId; a missing view or
     * one of another type throws here, since isInstance is false for null.
     */
    public final View findView(View rootLayout, String name, Class type) {
        View view = rootLayout.findViewById(this.getResourceId(name, "id"));
        if (!type.isInstance(view)) {
            throw new IllegalStateException(StringFormatter.concat("Actual expanded View missing: ", name));
        }
        return (View)type.cast(view);
    }

    /**
     * getIdentifier returns 0 for an unknown name, which becomes an exception naming the type and
     * name.
     */
    public final int getResourceId(String name, String type) {
        int resourceId = this.context.getResources().getIdentifier(name, type, this.context.getPackageName());
        if (resourceId == 0) {
            throw new IllegalStateException(StringFormatter.concat("Actual expanded resource missing: ", type, "/", name));

        } else {
            return resourceId;
        }
    }

    /**
     * Holds the spin until one second after it began: started 300 ms ago, rotationTask is posted
     * 700 ms later; started 1200 ms ago, the value is -200 and the rotation stops at once. Without
     * an animator it only drops a pending rotationTask.
     */
    public final void scheduleRotationStop() {
        this.handler.removeCallbacks(this.rotationTask);
        if (this.rotationAnimator != null) {
            long elapsedTime = 1000L - (SystemClock.elapsedRealtime() - this.rotationStartTime);
            if (elapsedTime <= 0L) {
                this.stopRotation();
                return;
            }

            // A rejected post means the main looper is quitting and is thrown.
            if (!this.handler.postDelayed(this.rotationTask, elapsedTime)) {
                throw new IllegalStateException("Actual manual rotation terminal rejected");

            }
        }
    }
}
