/*
 * Binds the weather settings controls of a screen to one SharedPreferences file, on the main
 * thread only. The constructor looks up every control and throws if any is missing or of the wrong
 * type. It then fills the controls from preferences, attaches change and click listeners,
 * registers for preference changes, adds routeListener to SettingsHelper.listeners and watches the
 * root view's attach state. A change to any watched preference key posts refreshTask to the main
 * handler. close can be called more than once: it detaches everything, closes routeOwner only if
 * this object created it, and drops its views and activity.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zentenix.notchscreenview.activity.WeatherActivity;
import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView;
import com.telrevia.cook.R;

public final class WeatherSwitches implements AutoCloseable,
        android.content.SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Put on every switch in close in place of the live listeners.
     */
    public static final ConfigAction EMPTY_LISTENER = new ConfigAction(9);
    /**
     * Handler on the main looper, so posted refreshes run on the main thread whatever thread
     * reports the preference change.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SwitchesTask refreshTask = new SwitchesTask(this, 0);
    public final SwitchesTask routeListener = new SwitchesTask(this, 1);
    public final FpsPicker routeOwner;
    /**
     * True only when the activity is not a WeatherActivity and this object created routeOwner
     * itself; close closes routeOwner only in that case.
     */
    public final boolean ownsRouteOwner;
    public final SharedPreferences prefs;
    public final ViewAttachListener attachStateListener = new ViewAttachListener(this, 23);
    public Activity activity;
    public View rootView;
    public SwitchView weatherSwitch;
    public SwitchView smallNotchSwitch;
    public SwitchView lockScreenSwitch;
    public SwitchView refreshIconSwitch;
    public SwitchView idleHideSwitch;
    public View smallWeatherView;
    public View smallAnimationLayout;
    public View animationOnButton;
    public View animationOffButton;
    public ImageView animationOnImage;
    public ImageView animationOffImage;
    /**
     * Taken out under the instance lock in close and released there, once.
     */
    public TimedCallback pendingTask;
    /**
     * Set only after every listener is attached, so close unregisters the preference listener only
     * if it was registered.
     */
    public boolean initialized;
    /**
     * Written under the lock in close and read without the lock in isActiveOnScreen and
     * refreshSwitches.
     */
    public volatile boolean closed;
    /**
     * While true, isActiveOnScreen returns false, so setSmallAnimationOn and checkNetworkAndNotify
     * do nothing.
     */
    public boolean refreshSuspended;

    public WeatherSwitches(Activity activity, View rootView) {
        // Throws before any control is looked up when called off the main looper.
        ensureMainThread();

        this.activity = java.util.Objects.requireNonNull(activity);
        this.rootView = java.util.Objects.requireNonNull(rootView);

        android.content.Context appContext = java.util.Objects.requireNonNull(activity.getApplicationContext());
        android.os.UserManager userManager = appContext.getSystemService(android.os.UserManager.class);

        // Before the user unlocks the device, credential-protected storage is unavailable. The
        // preferences then come from device-protected storage, which holds a separate copy of the
        // file.
        android.content.Context prefsContext =
                userManager != null && userManager.isUserUnlocked() ? appContext
                        : appContext.createDeviceProtectedStorageContext();

        prefs = prefsContext.getSharedPreferences(
                "time_pref_key",
                android.content.Context.MODE_PRIVATE);

        this.ownsRouteOwner = !(activity instanceof WeatherActivity);

        // A WeatherActivity must already provide its returnGate or construction fails. Any other
        // activity gets a new FpsPicker bound to it, which this object owns.
        if (!(activity instanceof WeatherActivity)) {
            FpsPicker created = new FpsPicker(3);
            created.activity = activity;
            this.routeOwner = created;
        } else {
            FpsPicker existing = ((WeatherActivity) activity).returnGate;
            if (existing == null) {
                throw new IllegalStateException("Actual Weather route owner missing");
            }
            this.routeOwner = existing;
        }

        weatherSwitch = findControl(R.id.imgSwitchWeather, SwitchView.class);
        smallNotchSwitch = findControl(R.id.switchEnableWeatherInSmallNotch, SwitchView.class);

        // The lockscreen and idle-hide switches are found by tag instead of id; a missing view or
        // one that is not a SwitchView throws.
        View lockSwitch = this.rootView.findViewWithTag("cook_weather_lockscreen_switch");

        if (!(lockSwitch instanceof SwitchView)) {
            throw new IllegalStateException("Actual weather lockscreen control missing");
        }

        View parent =
                lockSwitch.getParent() instanceof View
                        ? (View) lockSwitch.getParent()
                        : null;

        lockScreenSwitch = (SwitchView) lockSwitch;

        // Constructed only for its effect on the lockscreen switch's parent.
        if (parent != null) {
            new TouchTargetExpander(parent);
        }

        refreshIconSwitch = findControl(R.id.switchshowrefreshIcon, SwitchView.class);

        View idleSwitch = this.rootView.findViewWithTag("cook_hide_idle_weather_switch");

        if (!(idleSwitch instanceof SwitchView)) {
            throw new IllegalStateException("Weather idle-hide control missing");
        }

        idleHideSwitch = (SwitchView) idleSwitch;

        smallWeatherView = findControl(R.id.smallWeateher, View.class);
        smallAnimationLayout = findControl(R.id.smallWaeatherAnimationLayout, View.class);
        animationOnButton = findControl(R.id.btnSmallAnimationOn, View.class);
        animationOffButton = findControl(R.id.btnSmallAnimationOff, View.class);
        animationOnImage = findControl(R.id.imgSmallAnimationOn, ImageView.class);
        animationOffImage = findControl(R.id.imgSmallAnimationOff, ImageView.class);

        // Everything from the first refresh onward is inside the try. A failure part way through
        // runs close to undo the listeners already attached, then rethrows the original failure
        // with any failure from close added as suppressed.
        try {
            refreshSwitches();

            weatherSwitch.setOnCheckedChangeListener(new ResultCallbackAdapter4(this, 0));
            smallNotchSwitch.setOnCheckedChangeListener(new ResultCallbackAdapter4(this, 1));
            lockScreenSwitch.setOnCheckedChangeListener(new ResultCallbackAdapter4(this, 2));
            refreshIconSwitch.setOnCheckedChangeListener(new ResultCallbackAdapter4(this, 3));
            idleHideSwitch.setOnCheckedChangeListener(new ResultCallbackAdapter4(this, 4));

            animationOnButton.setOnClickListener(new SwitchesClickListener(this, 0));
            animationOffButton.setOnClickListener(new SwitchesClickListener(this, 1));

            prefs.registerOnSharedPreferenceChangeListener(this);
            initialized = true;

            // The two SettingsHelper calls run after the preference listener is in place.
            SettingsHelper.listeners.add(routeListener);
            SettingsHelper.refresh(this.activity, false);

            this.rootView.addOnAttachStateChangeListener(attachStateListener);

        } catch (RuntimeException | Error failure) {
            try {
                close();
            } catch (RuntimeException | Error cleanup) {
                failure.addSuppressed(cleanup);
            }
            throw failure;
        }
    }

    /**
     * True only when SettingsHelper has a store and checkFeature(activity, 0) returns true.
     */
    public final boolean canShowWeather() {
        return SettingsHelper.hasStore()
                && SettingsHelper.checkFeature(activity, 0);
    }

    public static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Weather switches require Main");
        }
    }

    /**
     * Does nothing unless the screen is active and weather can be shown. With a usable network it
     * turns on weather in the notch.
     */
    public final void checkNetworkAndNotify() {
        if (!isActiveOnScreen()) {
            return;
        }

        if (!canShowWeather()) {
            return;
        }

        // Without a connection the connection dialog is shown and the switches are reset.
        if (!hasUsableNetwork()) {
            // The dialog needs routeOwner open and its activity neither finishing nor destroyed;
            // otherwise no dialog appears, but the switches are still reset.
            if (!routeOwner.closed) {
                Activity ownerActivity = routeOwner.activity;

                if (ownerActivity != null && !ownerActivity.isFinishing() && !ownerActivity.isDestroyed()) {
                    // routeOwner.host keeps the last dialog shown, and dismissing it first stops
                    // repeated calls from stacking dialogs.
                    Dialog previous = (Dialog) routeOwner.host;

                    if (previous != null) {
                        previous.dismiss();
                    }

                    Dialog dialog = new Dialog(ownerActivity);
                    routeOwner.host = dialog;
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_connection_inside);
                    dialog.setCancelable(true);

                    Window window = dialog.getWindow();

                    if (window != null) {
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        window.setGravity(Gravity.CENTER);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                        WindowManager.LayoutParams lp = window.getAttributes();
                        // Darkens the content behind the dialog by 0.82 on the 0 to 1 scale.
                        lp.dimAmount = 0.82f;
                        window.setAttributes(lp);
                    }

                    View ok = dialog.findViewById(R.id.btnOkDialog);

                    // A layout without the OK button throws before the dialog is shown.
                    if (ok == null) {
                        throw new IllegalStateException("Original connection dialog button missing");
                    }

                    ok.setOnClickListener(new DialogClickListener(dialog, null, 4));
                    dialog.show();
                }
            }

            refreshSwitches();
            return;
        }

        setWeatherInNotch(true);
    }

    @Override
    public final void close() {
        ensureMainThread();

        // closed is tested and set under the same lock that onSharedPreferenceChanged holds while
        // posting, so once this block ends no new refresh is posted. A refresh queued earlier is
        // removed here.
        synchronized (this) {
            if (closed) {
                return;
            }

            closed = true;
            handler.removeCallbacks(refreshTask);
            TimedCallback taskToRelease = pendingTask;
            pendingTask = null;

            if (taskToRelease != null) {
                taskToRelease.release();
            }
        }

        if (initialized) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        SettingsHelper.listeners.remove(routeListener);
        initialized = false;

        // A routeOwner taken from a WeatherActivity is left open for that activity.
        if (ownsRouteOwner) {
            routeOwner.close();
        }

        if (weatherSwitch != null) {
            weatherSwitch.setOnCheckedChangeListener(EMPTY_LISTENER);
        }

        if (smallNotchSwitch != null) {
            smallNotchSwitch.setOnCheckedChangeListener(EMPTY_LISTENER);
        }

        if (lockScreenSwitch != null) {
            lockScreenSwitch.setOnCheckedChangeListener(EMPTY_LISTENER);
        }

        if (refreshIconSwitch != null) {
            refreshIconSwitch.setOnCheckedChangeListener(EMPTY_LISTENER);
        }

        if (idleHideSwitch != null) {
            idleHideSwitch.setOnCheckedChangeListener(EMPTY_LISTENER);
        }

        if (animationOnButton != null) {
            animationOnButton.setOnClickListener(null);
        }

        if (animationOffButton != null) {
            animationOffButton.setOnClickListener(null);
        }

        if (rootView != null) {
            rootView.removeOnAttachStateChangeListener(attachStateListener);
        }

        // With activity null, isActiveOnScreen returns false and hasUsableNetwork returns true.
        // refreshSwitches relies on closed instead, since it dereferences the views.
        weatherSwitch = null;
        smallNotchSwitch = null;
        lockScreenSwitch = null;
        refreshIconSwitch = null;
        idleHideSwitch = null;
        animationOnImage = null;
        animationOffImage = null;
        animationOnButton = null;
        animationOffButton = null;
        smallAnimationLayout = null;
        smallWeatherView = null;
        rootView = null;
        activity = null;
    }

    /**
     * With no activity this reports true. A missing ConnectivityManager, no active network or any
     * RuntimeException during the lookup gives false. A network that is still connecting counts as
     * usable.
     */
    private boolean hasUsableNetwork() {
        try {
            if (activity == null) {
                return true;
            }

            android.net.ConnectivityManager cm =
                    (android.net.ConnectivityManager) activity.getSystemService(
                            android.content.Context.CONNECTIVITY_SERVICE);

            android.net.NetworkInfo info =
                    cm == null ? null : cm.getActiveNetworkInfo();

            return info != null && info.isConnectedOrConnecting();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Every check must pass: not closed or suspended, activity alive, root view attached and
     * shown, and the activity a WeatherActivity that allows return. For any other host activity it
     * is therefore always false.
     */
    public final boolean isActiveOnScreen() {
        if (closed || refreshSuspended || activity == null || activity.isFinishing()) {
            return false;
        }

        if (activity.isDestroyed()
                || !rootView.isAttachedToWindow()
                || !rootView.isShown()) {
            return false;
        }

        return activity instanceof WeatherActivity
                && ((WeatherActivity) activity).isReturnAllowed();
    }

    /**
     * Sets each control from preferences. Defaults when a key is absent: notch weather off, lock
     * screen on, refresh icon off, idle-hide off, small-notch weather on and lottie on. After
     * close it returns without touching the views, which are null by then.
     */
    public final void refreshSwitches() {
        ensureMainThread();

        if (closed) {
            return;
        }

        weatherSwitch.setCheckedState(
                prefs.getBoolean("key_weather_in_notch", false),
                false);

        lockScreenSwitch.setCheckedState(
                prefs.getBoolean("key_weather_in_lock_screen", true),
                false);

        refreshIconSwitch.setCheckedState(
                prefs.getBoolean("key_show_weather_refresh_icon", false),
                false);

        idleHideSwitch.setCheckedState(
                prefs.getBoolean("cook_hide_idle_weather", false),
                false);

        boolean smallEnabled =
                prefs.getBoolean("key_is_small_notch_weather_enabled", true);

        smallNotchSwitch.setCheckedState(smallEnabled, false);

        // The small weather view is shown only while the small-notch preference is on.
        smallWeatherView.setVisibility(smallEnabled ? View.VISIBLE : View.GONE);

        boolean lottieSelected =
                prefs.getBoolean("key_small_weather_lottie", true);

        // The two images act as a radio pair, so exactly one shows the checked drawable.
        animationOnImage.setImageResource(
                lottieSelected
                        ? R.drawable.weather_ic_radio_checked
                        : R.drawable.weather_ic_radio_un_checked);

        animationOffImage.setImageResource(
                lottieSelected
                        ? R.drawable.weather_ic_radio_un_checked
                        : R.drawable.weather_ic_radio_checked);

        // The animation layout is always hidden and sized 0x0. Its layout params are reapplied
        // only when a dimension is nonzero, so repeated refreshes skip setLayoutParams.
        smallAnimationLayout.setVisibility(View.GONE);

        ViewGroup.LayoutParams lp = smallAnimationLayout.getLayoutParams();

        if (lp != null && (lp.width != 0 || lp.height != 0)) {
            lp.width = 0;
            lp.height = 0;
            smallAnimationLayout.setLayoutParams(lp);
        }
    }

    public final void setSmallAnimationOn(boolean lottieSelected) {
        ensureMainThread();

        if (!isActiveOnScreen()) {
            return;
        }

        // Writes only when the value differs. Applying the edit also notifies
        // onSharedPreferenceChanged for this watched key, which posts a refresh on top of the
        // direct one.
        if (prefs.getBoolean("key_small_weather_lottie", true) != lottieSelected) {
            prefs.edit()
                    .putBoolean("key_small_weather_lottie", lottieSelected)
                    .apply();

            refreshSwitches();
        }
    }

    public final <T extends View> T findControl(int id, Class<T> type) {
        // A missing view comes back null and isInstance(null) is false, so a missing view and a
        // wrong type both throw with the id.
        View view = rootView.findViewById(id);

        if (!type.isInstance(view)) {
            throw new IllegalStateException("Actual weather control missing: " + id);
        }

        return type.cast(view);
    }

    @Override
    public final void onSharedPreferenceChanged(
            android.content.SharedPreferences preferences,
            String key) {
        // Ignores other preference files and unwatched keys. A null key, which Android passes when
        // the preferences are cleared, still leads to a refresh.
        if (preferences != prefs
                || key != null
                && !"key_weather_in_notch".equals(key)
                && !"key_is_small_notch_weather_enabled".equals(key)
                && !"key_small_weather_lottie".equals(key)
                && !"key_weather_in_lock_screen".equals(key)
                && !"key_show_weather_refresh_icon".equals(key)
                && !"cook_hide_idle_weather".equals(key)) {
            return;
        }

        synchronized (this) {
            if (closed) {
                return;
            }

            // Removing any queued refreshTask before posting folds a burst of changes into one
            // pending refresh.
            handler.removeCallbacks(refreshTask);

            // post returns false only when the main looper is exiting.
            if (!handler.post(refreshTask)) {
                throw new IllegalStateException("Weather switch refresh rejected");
            }
        }
    }

    public final void setWeatherInNotch(boolean enabled) {
        // The old value is read before the write. applyManualGeometry and recordEvent(0) run on
        // every call, while dispatchPage(2, enabled) runs only when the value actually changes.
        boolean previous = prefs.getBoolean("key_weather_in_notch", false);

        NotchPageManager.applyManualGeometry(previous, enabled);
        SettingsHelper.recordEvent(0);

        // The restore key is removed in the same edit, so both changes are applied together.
        prefs.edit()
                .putBoolean("key_weather_in_notch", enabled)
                .remove("cook_restore_key_weather_in_notch")
                .apply();

        if (previous != enabled) {
            NotchFocusController.dispatchPage(2, enabled);
        }

        // Refreshes the controls right away instead of waiting for the posted refresh from the
        // preference listener.
        refreshSwitches();
    }
}
