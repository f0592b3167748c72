/*
 * Runs the small weather page of the notch island. It binds the icon, temperature text and Lottie
 * view from the weather slot and keeps a snapshot of the preferences. It loads the current weather
 * model through one shared request and shows or hides the page on the small scroller. The
 * constructor, which must run on the main thread, hooks preference, app-state, page-change, layout
 * and geometry listeners and makes this instance the preview owner and WeatherController's model;
 * close() undoes these. refreshState() compares a fresh preference snapshot with the stored one
 * and, when it differs, cancels pending work, resets the model and fails waiting callers.
 * updateSeq, requestId and animationEpoch are counters that are captured by requests and posted
 * tasks and bumped on hide, cancellation, redraw and close.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import cook.feature.weather.ui.CookWeatherSmallFieldsLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CancellationException;

/**
 * AutoCloseable, so close() can release the listeners, loaders and request scope taken in the
 * constructor; both must be called on the main thread.
 */
public final class SmallWeatherController implements AutoCloseable {
    /**
     * Default for the "weather_small_appearance" preference; in applyAppearance() the value 1
     * shows both the icon and the temperature.
     */
    private static final int CONDITION_AND_TEMPERATURE = 1;

    public final IslandContext host;
    public final SharedPreferences prefs;
    public final FlexibleRelativeLayout container;
    public final ImageView iconView;
    public final TextView temperatureView;
    public final CookWeatherSmallFieldsLayout fieldsLayout;
    public final LottieAnimationView animationView;
    /**
     * The scroller's listener from before construction. It is put back on close or on a failed
     * construction, but only if the scroller still holds pageListener.
     */
    public final PageChangeListener originalPageListener;
    public final ActionDispatcher pageListener;
    public final HttpOwner requestScope;
    public final LocationRequester loader;
    public final WeatherScopeCache dataLoader;
    /**
     * Every runnable of this controller is posted here, so close() can drop them all with
     * removeCallbacksAndMessages(null).
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Continuations cancelled by close(), which iterates over a copy because cancelling may change
     * the set.
     */
    public final HashSet<ScopedContinuation> pendingCalls = new HashSet<>();
    /**
     * ExpiryTasks added by hideSmallWeather(); close() marks each one cancelled and unregisters
     * it.
     */
    public final HashSet<ExpiryTask> registeredListeners = new HashSet<>();
    public final WeatherTaskRunnable timeoutRunnable = new WeatherTaskRunnable(this, 5);
    public final WeatherTaskRunnable restoreRunnable = new WeatherTaskRunnable(this, 6);
    public final PreferenceChangeListener prefsChangeListener = new PreferenceChangeListener(this, 28);
    public final WeatherTaskRunnable dispatchRunnable = new WeatherTaskRunnable(this, 0);
    public final WeatherTaskRunnable regrowRunnable = new WeatherTaskRunnable(this, 2);
    public final WeatherTaskRunnable appStateListener = new WeatherTaskRunnable(this, 1);
    public final LayoutChangeHandler lockScreenLayoutListener = new LayoutChangeHandler(this, 2);
    public final LayoutChangeHandler layoutChangeListener = new LayoutChangeHandler(this, 1);
    public final LayoutChangeHandler layoutChangeListenerForLayout = new LayoutChangeHandler(this, 0);
    public volatile int stateCode = 1;
    public boolean shown;
    public boolean waitingForLockScreen;
    public boolean listenersAttached;
    public boolean restorePending;
    /**
     * Once onError() stores a value, isEnabled() rethrows it, and needsRefresh(), canPublish() and
     * refresh() stop doing work.
     */
    public CallException error;
    public boolean closed;
    public boolean animationPaused;
    public boolean waitingForLayout;
    public boolean layoutListenerAdded;
    public boolean regrowPending;
    public boolean deferredRestore;
    /**
     * Incremented for each new SmallWeatherRequest, by cancelRequest() and by close(); a new
     * request takes the incremented value as its epoch.
     */
    public long requestId;
    public long updateSeq;
    public Boolean cachedFlag;
    public boolean hasPendingFlag;
    public long sessionKey;
    /**
     * currentSnapshot is the latest captured preference state. appliedSnapshot is the snapshot
     * prefetchData() last started a load for, so equal references mean no new load is needed.
     */
    public SizedLruCache currentSnapshot;
    public SizedLruCache appliedSnapshot;
    /**
     * currentModel is the newest loaded model and appliedModel the one updateContent() last
     * rendered; they are compared by reference.
     */
    public CurrentWeather currentModel;
    public CurrentWeather appliedModel;
    public SmallWeatherRequest activeRequest;
    public OverlaySession pendingJob;
    public LocationEvidence pendingRequest;
    public boolean prefsRegistered;
    /**
     * Caches of what the views currently show, so unchanged values skip view calls; setting them
     * to null forces the next render to reapply.
     */
    public String lastIconState;
    public String lastTemperatureText;
    public int lastBackgroundRes;
    public long cancelCount;
    public long failureCount;
    public long animationEpoch;
    public int failureStreak;
    /**
     * SystemClock.elapsedRealtime() deadline. Until it passes, fetchWeather() without
     * createDelivery answers with lastError instead of starting a request.
     */
    public long errorUntil;
    public SmallWeatherRequestException lastError;
    public boolean shouldPlayAnimation;
    public boolean loaded;
    public boolean hasOwnFlag;
    public long updateCount;
    public long initialTimestamp;
    public long initialCount;

    /**
     * Must run on the main thread. castView() throws IllegalArgumentException before anything is
     * registered if the slot's layout lacks the expected view types.
     */
    public SmallWeatherController(IslandContext host) {
        this.initialTimestamp = EditorCommit.COMMIT_COUNTER.get();
        this.initialCount = SettingsHelper.counters.get(0);
        checkMainThread();
        this.host = Objects.requireNonNull(host);
        this.prefs = (SharedPreferences) host.prefs.secondary;
        ViewSlot slot = host.state.smallSlot(NotchLayoutType.WEATHER);
        this.container = castView(slot.view, FlexibleRelativeLayout.class);
        this.iconView = castView(container.findViewById(R.id.imgSmallCurrentWeather), ImageView.class);
        this.temperatureView = castView(container.findViewById(R.id.txtSmallWeatherTemperature), TextView.class);
        // The temperature text must sit directly inside a CookWeatherSmallFieldsLayout, or the
        // cast throws.
        this.fieldsLayout = castView(temperatureView.getParent(), CookWeatherSmallFieldsLayout.class);
        this.animationView = castView(container.findViewById(R.id.smallWeatherLottie), LottieAnimationView.class);
        // The animation plays once per start and does not loop.
        this.animationView.setRepeatCount(0);
        this.originalPageListener = host.views.smallScroller.pageChangeListener;
        this.pageListener = new ActionDispatcher(this, 18, host);
        this.requestScope = new HttpOwner();
        // The location requester is tied to requestScope; the two are always closed together, the
        // loader first.
        this.loader = new LocationRequester(host.service,
                requestScope,
                host.singleExecutor,
                new ModeListener(this),
                new ModeListener(this),
                true);
        // Runs on the same single executor as the loader and posts results back through
        // mainHandler; prefetchData() uses its generation counter.
        this.dataLoader = new WeatherScopeCache(
                host.service, host.singleExecutor, mainHandler, new ClockSupplier(1));
        // The catch block undoes every step of the try, whichever step threw, and then rethrows
        // the original failure.
        try {
            prefs.registerOnSharedPreferenceChangeListener(prefsChangeListener);
            SettingsHelper.listeners.add(appStateListener);
            prefsRegistered = true;
            // Takes over the scroller's page-change listener; originalPageListener keeps the
            // previous one for restoring.
            host.views.smallScroller.pageChangeListener = pageListener;
            container.addOnLayoutChangeListener(layoutChangeListener);
            iconView.addOnLayoutChangeListener(layoutChangeListener);
            fieldsLayout.setGeometryListener(new WeatherTaskRunnable(this, 4));
            ResidentInputHandler previewTask = new ResidentInputHandler(this, 24);
            WeatherPreviewManager.ensureMainThread();
            // Makes this instance the active preview owner and asks for a preview redraw.
            WeatherPreviewManager.activePreview = new TaggedHolder(this, previewTask, false, 8);
            WeatherPreviewManager.schedulePreview();
            // The notch weather's ticks and model checks (WeatherController) read this model.
            WeatherController.appContext = host.service;
            WeatherController.weatherModel = this;
        } catch (RuntimeException failure) {
            fieldsLayout.setGeometryListener(null);
            container.removeOnLayoutChangeListener(layoutChangeListener);
            iconView.removeOnLayoutChangeListener(layoutChangeListener);
            // Restores the old listener only if ours is still installed, so a listener set later
            // by other code is not overwritten.
            if (host.views.smallScroller.pageChangeListener == pageListener) {
                host.views.smallScroller.pageChangeListener = originalPageListener;
            }
            prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
            prefsRegistered = false;
            WeatherPreviewManager.ensureMainThread();
            TaggedHolder preview = WeatherPreviewManager.activePreview;
            // Clears the preview only when this instance owns it.
            if (preview != null && preview.primary == this) {
                WeatherPreviewManager.activePreview = null;
                WeatherPreviewManager.schedulePreview();
            }
            SettingsHelper.listeners.remove(appStateListener);
            // The finally block closes requestScope even when loader.close() throws.
            try {
                loader.close();
            } finally {
                requestScope.close();
            }
            throw failure;
        }
    }

    /**
     * Class.isInstance is false for null, so a missing view also throws, with the expected type's
     * simple name in the message.
     */
    public static <T> T castView(Object actual, Class<T> type) {
        if (!type.isInstance(actual)) {
            throw new IllegalArgumentException(
                    "Actual small weather View is absent: " + type.getSimpleName());
        }
        return type.cast(actual);
    }

    /**
     * A thread without a Looper has a null myLooper(), so it fails this check too.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Small weather owner requires Main");
        }
    }

    /**
     * True only for an attached view with positive explicit layout sizes that equal its real size
     * and with no layout pending. MATCH_PARENT (-1) and WRAP_CONTENT (-2) therefore fail. Example:
     * params 48x48 and a measured 48x48 give true; a measured 48x0 gives false.
     */
    public static boolean isViewLaidOut(View view) {
        ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();
        return view != null
                && view.isAttachedToWindow()
                && params != null
                && params.width > 0
                && params.height > 0
                && view.getWidth() == params.width
                && view.getHeight() == params.height
                && !view.isLayoutRequested();
    }
    /**
     * Renders currentModel into the icon, the content descriptions and the temperature. It throws
     * CallException when there is no model. changed starts true when a different model object is
     * applied than last time, and updateCount rises when anything changed.
     */
    public final void updateContent() {
        CurrentWeather model = currentModel;
        if (model == null) {
            throw new CallException("No actual successful current weather model");
        }
        boolean changed = appliedModel != model;
        // Code null gives UNAVAILABLE; 0 gives CLEAR or CLEAR_NIGHT by isDaytime(); 1 or 2 give
        // the PARTLY_CLOUDY pair; any other code uses conditionKey(), and a null key falls back to
        // CLOUDY. Example: code 2 at night gives PARTLY_CLOUDY_NIGHT, the mostly-clear night
        // drawable.
        String state = model.weatherCode == null
                ? "UNAVAILABLE"
                : model.weatherCode == 0
                ? model.isDaytime() ? "CLEAR" : "CLEAR_NIGHT"
                : model.weatherCode == 1 || model.weatherCode == 2
                ? model.isDaytime() ? "PARTLY_CLOUDY" : "PARTLY_CLOUDY_NIGHT"
                : model.conditionKey();
        if (state == null) {
            state = "CLOUDY";
        }
        // Sets the image only when the state differs from the last rendered one; reset() and
        // close() null lastIconState to force a redraw.
        if (!state.equals(lastIconState)) {
            int icon;
            switch (state) {
                case "CLEAR": icon = R.drawable.ic_weather_small_clear_day; break;
                case "CLEAR_NIGHT": icon = R.drawable.ic_weather_small_clear_night; break;
                case "PARTLY_CLOUDY": icon = R.drawable.ic_weather_small_mostly_clear_day; break;
                case "PARTLY_CLOUDY_NIGHT": icon = R.drawable.ic_weather_small_mostly_clear_night; break;
                case "MORNING", "EVENING": icon = R.drawable.ic_weather_small_horizon; break;
                case "CLOUDY": icon = R.drawable.ic_weather_small_cloudy; break;
                case "MOSTLY_CLOUDY": icon = R.drawable.ic_weather_small_mostly_cloudy_day; break;
                case "MOSTLY_CLOUDY_NIGHT": icon = R.drawable.ic_weather_small_mostly_cloudy_night; break;
                case "DEPOSITING_RIME_FOG": icon = R.drawable.ic_weather_small_depositing_rime_fog; break;
                case "FOG": icon = R.drawable.ic_weather_small_fog; break;
                case "LIGHT_RAIN", "RAIN": icon = R.drawable.ic_weather_small_rain_shower; break;
                case "HEAVY_RAIN": icon = R.drawable.ic_weather_small_heavy_rain_shower; break;
                case "SCATTERED_SHOWERS": icon = R.drawable.ic_weather_small_scattered_rain; break;
                case "RAIN_AND_SNOW": icon = R.drawable.ic_weather_small_rain_and_snow; break;
                case "HAIL_SHOWERS": icon = R.drawable.ic_weather_small_hail_shower; break;
                case "HAIL": icon = R.drawable.ic_weather_small_hail; break;
                case "LIGHT_SNOW", "MODERATE_SNOW": icon = R.drawable.ic_weather_small_light_snow; break;
                case "HEAVY_SNOW": icon = R.drawable.ic_weather_small_heavy_snow_shower; break;
                case "BLOWING_SNOW": icon = R.drawable.ic_weather_small_blowing_snow; break;
                case "SNOW_SHOWERS": icon = R.drawable.ic_weather_small_scattered_snow; break;
                case "WINDY": icon = R.drawable.ic_weather_small_windy_day; break;
                case "WINDY_NIGHT": icon = R.drawable.ic_weather_small_windy_night; break;
                case "THUNDERSTORM": icon = R.drawable.ic_weather_small_thunder_storm; break;
                case "SCATTERED_THUNDERSTORMS": icon = R.drawable.ic_weather_small_scattered_thunder_storm; break;
                case "UNAVAILABLE": icon = R.drawable.weather_error_icon; break;
                // An unmapped key throws before lastIconState is updated, so the next call tries
                // the same state again.
                default: throw new CallException("Small icon projection is absent for " + state);
            }
            iconView.setImageResource(icon);
            lastIconState = state;
            changed = true;
        }
        // A description is set only for UNAVAILABLE; otherwise null clears one left from an
        // earlier unavailable state.
        CharSequence contentDescription = "UNAVAILABLE".equals(state)
                ? host.service.getText(R.string.cook_weather_current_unavailable) : null;
        iconView.setContentDescription(contentDescription);
        container.setContentDescription(contentDescription);
        // Format 0 keeps the model value; any other format converts it with value * 9 / 5 + 32.
        // Example: 21.4 shows "21°" with format 0 and "71°" (70.52 rounded) otherwise. Math.round
        // rounds halves up, so -0.5 shows "0°".
        int format = prefs.getInt("weather_temperature_format", 0);
        double temperature = format == 0
                ? currentModel.temperature
                : currentModel.temperature * 9.0 / 5.0 + 32.0;
        String text = Math.round(temperature) + "\u00b0";
        if (!Objects.equals(text, lastTemperatureText)) {
            temperatureView.setText(text);
            lastTemperatureText = text;
            changed = true;
        }
        checkMainThread();
        // The preview redraws only while this controller is active and still owns the preview.
        if (isActive()) {
            WeatherPreviewManager.ensureMainThread();
            TaggedHolder preview = WeatherPreviewManager.activePreview;
            if (preview != null && preview.primary == this) {
                WeatherPreviewManager.schedulePreview();
            }
        }
        appliedModel = currentModel;
        if (changed) updateCount++;
    }

    /**
     * Pauses the animation and resets both flags, so later checks in showWeather() treat the
     * animation as not running and the page as not shown.
     */
    public final void stopAnimation() {
        animationView.pauseAnimation();
        animationPaused = false;
        shown = false;
    }

    /**
     * Keeps at most one regrowRunnable queued. Handler.post returns false when the looper is
     * quitting; then the flag is cleared so a later call can retry, and the failure is logged.
     */
    public final void scheduleRegrow() {
        if (!isActive() || !waitingForLayout || regrowPending) return;
        regrowPending = true;
        if (!mainHandler.post(regrowRunnable)) {
            regrowPending = false;
            IllegalStateException error =
                    new IllegalStateException("Weather regrow dispatch rejected");
            this.host.logActionFailure(error);
        }
    }

    /**
     * Returns the code of the first failing check, from 5 to 15, or 2 when every check passes, so
     * the order of the checks decides which code is reported. isEnabled() can throw the stored
     * CallException here instead of returning a code.
     */
    public final int getVisibilityReason() {
        if (!isActive()) return 5;
        if (!isEnabled()) return 6;
        if (!host.prefs.isIslandEnabled()) return 7;
        if (!prefs.getBoolean("key_is_small_notch_weather_enabled", true)) return 8;
        if (!CompatHelper.isWeatherVisibleOnLock(host.service, prefs, "key_weather_in_lock_screen")) {
            return 9;
        }
        if (!host.config.isModeAllowed(false)) return 10;
        if (IslandOverlayController.overlayAttached) return 11;
        if (IslandOverlayController.isOverlayActive()) return 12;
        if (host.state.smallSlot(NotchLayoutType.WEATHER).view != container) return 13;
        if (host.state.smallSlot(NotchLayoutType.WEATHER).visibility != View.VISIBLE) return 14;
        if (host.views.smallScroller.getCurrentPageView() != container) return 15;
        return 2;
    }

    /**
     * Main thread only. Refreshes the snapshot first so that DeferredAction4 runs against current
     * preferences, and returns the continuation so the caller can cancel it.
     */
    public final ScopedContinuation loadWeather(boolean notifyOnSuccess, boolean createDelivery,
                                                ResultCallback12 callback) {
        checkMainThread();
        refreshState();
        ScopedContinuation deferred = new ScopedContinuation(this, callback);
        deferred.runSafely(new DeferredAction4(this, deferred, notifyOnSuccess, createDelivery, 1));
        return deferred;
    }

    public final void bumpAnimationEpoch() { animationEpoch++; }

    public final void showWeather(ScopedContinuation deferred, boolean ignoreRequirements, boolean createDelivery) {
        // Weather in the notch switched off, or no weather model loaded yet: weather stays hidden
        // (applyBackground would throw CallException without a model).
        if (!isEnabled() || currentModel == null) {
            deferred.fail(null);
            return;
        }
        // Renders content and appearance before the small-notch preference is checked, so the
        // views are up to date even when the page then stays hidden.
        applyBackground();
        if (!prefs.getBoolean("key_is_small_notch_weather_enabled", true)) {
            stopAnimation();
            deferred.fail(null);
            return;
        }
        // Lock-screen display is not allowed: the page is marked as waiting for the lock screen,
        // the lock-screen listeners and any queued restore are dropped, and the page is hidden.
        if (!CompatHelper.isWeatherVisibleOnLock(host.service, prefs, "key_weather_in_lock_screen")) {
            waitingForLockScreen = true;
            removeLayoutListeners();
            hideWeatherView(deferred);
            return;
        }
        if (!host.config.isModeAllowed(false) || !host.prefs.isIslandEnabled()) {
            deferred.fail(null);
            return;
        }
        BlockStateHelper.show(host.service);

        int notchState = host.config.notchState;
        int orientationState = host.config.orientationState;
        // A negative notchState or orientationState means the layout is not known yet. Only a
        // known notch with an unknown orientation waits for layout, adding the listener to both
        // icons once. Example: notch 0 and orientation -1 set waitingForLayout; notch -1 just
        // fails.
        if ((notchState < 0 || orientationState < 0) && !ignoreRequirements) {
            if (notchState >= 0 && orientationState < 0) {
                waitingForLayout = true;
                if (!layoutListenerAdded) {
                    layoutListenerAdded = true;
                    host.views.emptyIcon.addOnLayoutChangeListener(layoutChangeListenerForLayout);
                    host.views.realIcon.addOnLayoutChangeListener(layoutChangeListenerForLayout);
                }
            }
            deferred.fail(null);
            return;
        }
        // Goes on when not waiting for the lock screen, or when waiting and hasVisibleSlot() finds
        // a laid-out icon. Otherwise the lock-screen listeners are attached and the call fails.
        if (!waitingForLockScreen || hasVisibleSlot()) {
            ViewSlot slot = host.state.smallSlot(NotchLayoutType.WEATHER);
            // Already visible: it only makes sure the scroller lists the page, then completes.
            if (slot.visibility == View.VISIBLE && container.getVisibility() == View.VISIBLE) {
                if (!host.views.smallScroller.visiblePages.contains(container)) {
                    host.views.smallScroller.applyPageChange(3, container, null, false);
                }
                deferred.fail(null);
                return;
            }
            updateSeq++;
            NotchInfo notchInfo = host.config.configuration;
            container.updateFoldState(notchInfo.isFolded, notchInfo.isWide, 0.65f, host.prefs.getNotchStyle());
            // 0 is the value of View.VISIBLE; hideWeatherView() passes 8, the value of View.GONE.
            host.state.setSmallVisibility(NotchLayoutType.WEATHER, 0);
            // Coming back from a lock-screen wait, the page is shown directly. If the scroller
            // already shows another page, that page keeps its place and no transition is run.
            boolean wasWaitingForLockScreen = waitingForLockScreen;
            boolean preserveActivePage = false;
            if (wasWaitingForLockScreen) {
                // Another page already shown on the small scroller keeps its place.
                for (Object page : host.views.smallScroller.visiblePages) {
                    if (page != container) {
                        preserveActivePage = true;
                        break;
                    }
                }
                clearPending();
                container.setAlpha(1.0f);
                container.setVisibility(View.VISIBLE);
                host.views.smallScroller.applyPageChange(3, container, null, false);
            }
            if (preserveActivePage) {
                host.notifOwner.update(createDelivery);
            } else if (wasWaitingForLockScreen) {
                host.notifOwner.update(createDelivery);
                if (host.lockGate.shouldShowNotch()) {
                    // When the lock gate wants the notch shown, the restore is marked as deferred
                    // instead of running a transition.
                    deferredRestore = true;
                } else if (!host.restricted && !host.lockGate.isFeatureActive(false)) {
                    host.transition.showTarget(host.service, 1, container, false, null);
                }
            } else if (host.restricted || host.lockGate.isFeatureActive(false)) {
                container.setAlpha(1.0f);
                container.setVisibility(View.VISIBLE);
                host.views.smallScroller.applyPageChange(createDelivery && !host.notifOwner.isActive()
                                ? 1
                                : 3,
                        container,
                        null,
                        false);
            } else {
                if (host.config.shouldAutoExpand()) host.lockGate.shouldShowNotch();
                host.notifOwner.update(createDelivery);
                // Normal path: the transition target is 2 when auto-expand is on and the lock gate
                // allows the notch, otherwise 1.
                host.transition.showTarget(
                        host.service,
                        host.config.shouldAutoExpand() && host.lockGate.shouldShowNotch()
                                ? 2
                                : 1,
                        container,
                        false,
                        null);
            }
            if (wasWaitingForLockScreen) {
                host.restoreBaseScene();
            }
            shown = true;
            // Plays the animation only when it is attached, loaded, allowed on the lock screen,
            // free of a stored error and not already running. The task captures the current
            // animationEpoch; later bumps by applyBackground(), onError() or close() make the
            // captured value differ.
            if (isActive() && shown && animationView.isAttachedToWindow()
                    && CompatHelper.isWeatherVisibleOnLock(host.service, prefs, "key_weather_in_lock_screen")
                    && animationView.getComposition() != null && error == null
                    && (!animationPaused || !animationView.isAnimating())) {
                long epoch = animationEpoch;
                Runnable action = new DispatchTask3(19, epoch, this);
                // Unlike the regrow and restore dispatches, a rejected post here throws rather
                // than being logged.
                if (!mainHandler.post(action)) {
                    throw new IllegalStateException("Small weather animation dispatch rejected");
                }
            }
            host.idleTimer.requestHideCheck();
            host.layoutOwner.refreshIsland(false);
            TaskScheduler scheduler = host.scheduler;
            Objects.requireNonNull(scheduler);
            ValueConsumer consumer = new ValueConsumer(deferred, 0);
            // Finished continuations are not scheduled again. generation identifies this
            // scheduling, so a newer one made during schedule() wins.
            if (!deferred.cancelled) {
                // Example: generation 4 becomes seq 5. If schedule() reschedules the same
                // continuation to 6 before returning, the handle for 5 is not stored.
                long seq = deferred.generation + 1L;
                deferred.generation = seq;
                Cancelable task = scheduler.schedule(new ResultDispatcher(deferred, seq, consumer, 11));
                // Keep the handle only if nothing finished or rescheduled in the meantime.
                if (!deferred.cancelled && deferred.generation == seq) {
                    deferred.delegate = task;
                }
            }
            return;
        }
        addLockScreenListeners();
        deferred.fail(null);
    }

    /**
     * Returns a Cancelable. When the feature is disabled, the callback runs at once with
     * SmallWeatherRequestException code 1 and an inert ResourceReleaser is returned.
     */
    public final Cancelable fetchWeather(boolean createDelivery, boolean ignoreRequirements, ResultCallback12 callback) {
        checkMainThread();
        refreshState();
        AccessibilityService currentService = host.service;
        if (!isEnabled()) {
            callback.onResult(null, new SmallWeatherRequestException(1, null));
            return new ResourceReleaser(0);
        }
        long now = SystemClock.elapsedRealtime();
        SmallWeatherRequest request = activeRequest;
        // Error back-off applies only when no request is in flight and the caller did not ask for
        // a delivery. elapsedRealtime keeps running in sleep and ignores wall-clock changes.
        if (request == null
                && !createDelivery
                && lastError != null
                && now < errorUntil) {
            callback.onResult(null, lastError);
            return new ResourceReleaser(0);
        }
        // Requests are shared. Only the first caller creates a SmallWeatherRequest and bumps requestId;
        // later callers join its waiters until the request is cleared.
        if (request == null) {
            requestId++;
            long epoch = requestId;
            SizedLruCache state = currentSnapshot;
            LocationEvidence requestContext = pendingRequest;
            WeatherController.requireMainThread();
            // -1 unless WeatherController is bound to this service and this model and appContext2
            // is set; otherwise the request carries WeatherController's settingsVersion.
            long snapshot = WeatherController.appContext != currentService
                    || WeatherController.weatherModel != this
                    || WeatherController.appContext2 == null
                    ? -1L
                    : WeatherController.settingsVersion;
            request = new SmallWeatherRequest(epoch, state, requestContext, snapshot);
            activeRequest = request;
        }
        SmallWeatherRequest epoch = request;
        ToggleState2 token = new ToggleState2(callback);
        epoch.waiters.add(token);
        // The session starts once per request. started is set before requestSession() runs, so a
        // re-entrant fetchWeather() during that call joins without starting a second session.
        if (epoch.session == null && !epoch.started) {
            epoch.started = true;
            host.releaseOwners();
            OverlaySession pending = loader.requestSession(
                    epoch.timestamp,
                    new RenderResultHandler(this, epoch),
                    new RenderResultHandler(this, epoch),
                    ignoreRequirements);
            epoch.session = pending;
        }
        // The returned handle carries this caller's waiter token and the shared request.
        return new CancelAction2(token, 4, epoch);
    }

    /**
     * Loads only while active, with a snapshot that has not been loaded yet, no model and the
     * feature enabled. appliedSnapshot is set before loading, so repeated calls for the same
     * snapshot start one load.
     */
    public final void prefetchData() {
        if (!isActive() || currentSnapshot == null || appliedSnapshot == currentSnapshot || currentModel != null) return;
        if (!isEnabled()) return;
        SizedLruCache state = currentSnapshot;
        appliedSnapshot = state;
        // The snapshot's maxSize value is passed on as the load's epoch.
        long epoch = state.maxSize;
        ConsumerCallback success = new ConsumerCallback(this, 20, state);
        ResultDispatcher2 failure = new ResultDispatcher2(this, 0);
        WeatherScopeCache loader = this.dataLoader;
        // The array is cloned, so the executor task does not share the snapshot's array.
        Object[] entries = ((Object[]) state.entries).clone();
        // Each load takes a new generation; reset() also moves this counter on.
        long generation = loader.generation.incrementAndGet();
        WeatherSnapshotWriter store = new WeatherSnapshotWriter(loader, epoch, entries, generation, success);
        try {
            loader.executor.execute(new SnapshotLoadTask(loader, generation, epoch, store, failure));
        } catch (RuntimeException failureCause) {
            loader.postIfCurrent(generation, epoch, new WeatherSnapshotFailure(failure, 0));
        }
    }

    /** A published model is there to show and nothing stops a refresh (active, no stored error). */
    public final boolean needsRefresh() {
        checkMainThread();
        return isActive() && error == null && currentModel != null;
    }

    /** A request came back with a result: a pending peer delivery it supersedes is dropped. */
    public final void onRequestFinished() {
        checkMainThread();
        cancelPending();
    }

    /**
     * A result may be published while active with no stored error, enabled, and holding the
     * snapshot it is stored under.
     */
    public final boolean canPublish() {
        return isActive() && error == null && isEnabled() && currentSnapshot != null;
    }

    /** The cached weather binding belongs to another model or service: reported, the refresh is dropped. */
    public final void handleUnbound(UnboundStateException2 e) {
        host.logActionFailure(e);
    }

    /**
     * Only while active with no stored error: refreshes the snapshot, starts a load if needed,
     * then rebinds the current service through WeatherController on the main thread.
     */
    public final void refresh() {
        checkMainThread();
        if (isActive() && error == null) {
            refreshState();
            prefetchData();
            AccessibilityService currentService = host.service;
            WeatherController.runOnMain(new RebindTask(currentService, 6));
        }
    }

    /**
     * Safe to call repeatedly: it detaches the lock-screen layout listeners only if they are
     * attached, and always drops a queued restore.
     */
    public final void removeLayoutListeners() {
        if (listenersAttached) {
            listenersAttached = false;
            host.views.emptyIcon.removeOnLayoutChangeListener(lockScreenLayoutListener);
            host.views.realIcon.removeOnLayoutChangeListener(lockScreenLayoutListener);
        }
        mainHandler.removeCallbacks(restoreRunnable);
        restorePending = false;
    }

    /**
     * Counterpart of the wait-for-layout branch in showWeather(): it clears the flag, its icon
     * listeners and any queued regrow.
     */
    public final void cancelRegrow() {
        waitingForLayout = false;
        if (layoutListenerAdded) {
            layoutListenerAdded = false;
            host.views.emptyIcon.removeOnLayoutChangeListener(layoutChangeListenerForLayout);
            host.views.realIcon.removeOnLayoutChangeListener(layoutChangeListenerForLayout);
        }
        mainHandler.removeCallbacks(regrowRunnable);
        regrowPending = false;
    }
    /**
     * Walks up from source through its parents. Each view on the way must be VISIBLE with an alpha
     * above 0.01, and the walk succeeds only on reaching realSmallLayout. Example: a parent at
     * alpha 0.005 gives false, and reaching the root without realSmallLayout also gives false.
     */
    public final boolean isVisibleOnScreen(View source) {
        if (!source.isAttachedToWindow() || source.getWidth() <= 0 || source.getHeight() <= 0) return false;
        View current = source;
        while (current != null) {
            if (current.getVisibility() != View.VISIBLE || current.getAlpha() <= 0.01F) return false;
            if (current == host.views.realSmallLayout) return true;
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    /**
     * Returns false without throwing when inactive or when "key_weather_in_notch" is off (its
     * default); only after those checks is a stored error rethrown.
     */
    public final boolean isEnabled() {
        checkMainThread();
        if (!isActive() || !prefs.getBoolean("key_weather_in_notch", false)) {
            return false;
        }
        CallException weatherError = this.error;
        if (weatherError != null) throw weatherError;
        return SettingsHelper.checkAllowed(host.service, 0)
                && !SiriSettings.isRecentlyInstalled(host.service);
    }

    /**
     * Appearance 0 shows the icon only, 1 shows both and 2 shows the temperature only; any other
     * value leaves both visibilities unchanged. updateCount rises only when a visibility actually
     * changed.
     */
    public final void applyAppearance() {
        int beforeIcon = iconView.getVisibility();
        int beforeTemperature = temperatureView.getVisibility();
        int beforeAnimation = animationView.getVisibility();
        int appearance = prefs.getInt("weather_small_appearance", CONDITION_AND_TEMPERATURE);
        if (appearance == 0) {
            iconView.setVisibility(View.VISIBLE);
            temperatureView.setVisibility(View.GONE);
        } else if (appearance == 1) {
            iconView.setVisibility(View.VISIBLE);
            temperatureView.setVisibility(View.VISIBLE);
        } else if (appearance == 2) {
            iconView.setVisibility(View.GONE);
            temperatureView.setVisibility(View.VISIBLE);
        }
        animationView.setVisibility(prefs.getBoolean("key_small_weather_lottie", true) ? View.VISIBLE : View.GONE);
        if (beforeIcon != iconView.getVisibility()
                || beforeTemperature != temperatureView.getVisibility()
                || beforeAnimation != animationView.getVisibility()) updateCount++;
        // The gravity is set only once the container has a measured size.
        if (isActive() && container.getWidth() > 0 && container.getHeight() > 0) {
            temperatureView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * The field is cleared before cancel() runs, so anything re-entering during the cancel sees no
     * pending job.
     */
    public final void cancelPending() {
        cancelCount++;
        mainHandler.removeCallbacks(timeoutRunnable);
        OverlaySession job = pendingJob;
        pendingJob = null;
        if (job != null) job.cancel();
    }

    /**
     * appStateListener is removed even on a repeated close, before the closed check returns early.
     * The rest runs once, in order: preview, WeatherController binding, loaders, queued work,
     * listeners, continuations, request, animation, cached render state.
     */
    @Override public final void close() {
        SmallWeatherController scope = this;
        checkMainThread();
        SettingsHelper.listeners.remove(scope.appStateListener);
        if (scope.closed) return;
        WeatherPreviewManager.ensureMainThread();
        TaggedHolder preview = WeatherPreviewManager.activePreview;
        if (preview != null && preview.primary == scope) {
            WeatherPreviewManager.activePreview = null;
            WeatherPreviewManager.schedulePreview();
        }
        // Clears WeatherController's binding only if this instance is still its model.
        if (WeatherController.weatherModel == scope) {
            // The model's ticks and refresh end with it.
            WeatherController.mainHandler.removeCallbacks(WeatherController.tickRunnable);
            WeatherController.cancelPendingTask();
            WeatherController.weatherModel = null;
            WeatherController.appContext = null;
        }
        scope.fieldsLayout.setGeometryListener(null);
        scope.dataLoader.close();
        scope.cancelPending();
        scope.clearPending();
        scope.cancelRegrow();
        scope.closed = true;
        // Bumping both counters makes epochs that requests and expiry tasks captured earlier
        // differ from the current values.
        scope.updateSeq++;
        scope.requestId++;
        if (scope.prefsRegistered) {
            scope.prefs.unregisterOnSharedPreferenceChangeListener(scope.prefsChangeListener);
            scope.prefsRegistered = false;
        }
        DynamicNotchScroller currentListener = scope.host.views.smallScroller;
        if (currentListener.pageChangeListener == scope.pageListener) {
            currentListener.pageChangeListener = scope.originalPageListener;
        }
        scope.container.removeOnLayoutChangeListener(scope.layoutChangeListener);
        scope.iconView.removeOnLayoutChangeListener(scope.layoutChangeListener);
        scope.mainHandler.removeCallbacksAndMessages(null);
        Iterator<ScopedContinuation> pendingCallsCopy = new ArrayList<>(scope.pendingCalls).iterator();
        while (pendingCallsCopy.hasNext()) pendingCallsCopy.next().cancel();
        // Iterates over a copy because each entry is removed from the set inside the loop.
        Iterator<ExpiryTask> listenersCopy = new ArrayList<>(scope.registeredListeners).iterator();
        while (listenersCopy.hasNext()) {
            ExpiryTask listener = listenersCopy.next();
            listener.cancelled = true;
            listener.owner.registeredListeners.remove(listener);
            DynamicNotchScroller pendingListener = listener.owner.host.views.smallScroller;
            // Clears the scroller's pending callback only if it is still this task.
            if (pendingListener.pendingCallback == listener) pendingListener.pendingCallback = null;
        }
        SmallWeatherRequest request = scope.activeRequest;
        // The field is cleared before the session is cancelled; waiters are not called back here,
        // unlike in cancelRequest().
        scope.activeRequest = null;
        if (request != null && request.session != null) request.session.cancel();
        scope.bumpAnimationEpoch();
        scope.animationView.cancelAnimation();
        scope.animationView.clearAnimation();
        scope.animationView.setImageDrawable(null);
        try {
            scope.loader.close();
        } finally {
            scope.requestScope.close();
        }
        scope.currentModel = null;
        scope.appliedModel = null;
        scope.lastIconState = null;
        scope.lastTemperatureText = null;
    }

    /**
     * Captures the commit counter, all preferences and sessionKey; refreshState() compares two
     * such captures.
     */
    public final SizedLruCache captureState() {
        long epoch = EditorCommit.COMMIT_COUNTER.get();
        SettingsHelper.counters.get(0);
        return new SizedLruCache(
                epoch,
                prefs.getAll(),
                sessionKey);
    }

    public final void clearPending() {
        waitingForLockScreen = false;
        removeLayoutListeners();
    }

    /**
     * Moves dataLoader's generation on (the counter prefetchData() stamps each load with) and
     * clears the model and error back-off. Placeholders are drawn only when a model had been
     * shown.
     */
    public final void reset() {
        dataLoader.generation.incrementAndGet();
        // Marks the current snapshot as loaded; refreshState() sets appliedSnapshot back to null
        // right after, so a prefetch still follows there.
        appliedSnapshot = currentSnapshot;
        boolean hadData = currentModel != null;
        currentModel = null;
        appliedModel = null;
        failureCount = 0;
        loaded = false;
        failureStreak = 0;
        lastError = null;
        errorUntil = 0L;
        if (hadData) {
            lastIconState = null;
            lastTemperatureText = null;
            temperatureView.setText("—");
            iconView.setImageResource(R.drawable.weather_error_icon);
            CharSequence contentDescription = host.service.getText(R.string.cook_weather_current_unavailable);
            iconView.setContentDescription(contentDescription);
            container.setContentDescription(contentDescription);
        }
        ExpandedWeatherOwner card = host.weatherCard;
        if (card != null) card.clearSelection();
        WeatherPreviewManager.ensureMainThread();
        TaggedHolder preview = WeatherPreviewManager.activePreview;
        if (preview != null && preview.primary == this) WeatherPreviewManager.schedulePreview();
    }

    public final boolean isActive() {
        return !closed && host.isActiveService(host.service);
    }

    /**
     * Does nothing when inactive or when the new capture is sameAs the stored one. A missing old
     * snapshot or a different key also clears pendingRequest and cancels every location request.
     */
    public final void refreshState() {
        if (!isActive()) return;
        SizedLruCache current = captureState();
        if (currentSnapshot != null && currentSnapshot.sameAs(current)) return;
        SizedLruCache old = currentSnapshot;
        if (old == null || !old.matchesKey(current)) {
            pendingRequest = null;
            loader.cancelAll();
        }
        cancelPending();
        currentSnapshot = current;
        // reset() must run before appliedSnapshot is cleared, because reset() sets appliedSnapshot
        // to the current snapshot.
        reset();
        appliedSnapshot = null;
        cancelRequest();
    }

    /**
     * The stored error makes isEnabled() throw from then on. shouldRestore is read before
     * clearPending() clears both flags, so a wait that was in progress still restores the base
     * scene.
     */
    public final void onError(CallException error) {
        this.error = error;
        boolean shouldRestore = waitingForLockScreen || listenersAttached;
        clearPending();
        WeatherPreviewManager.ensureMainThread();
        TaggedHolder preview = WeatherPreviewManager.activePreview;
        if (preview != null && preview.primary == this) {
            WeatherPreviewManager.schedulePreview();
        }
        stopAnimation();
        bumpAnimationEpoch();
        animationView.cancelAnimation();
        animationView.clearAnimation();
        animationView.setImageDrawable(null);
        if (isActive()) {
            WeatherController.runOnMain(new SessionOptions(20));
        }
        host.logActionFailure(error);
        if (shouldRestore) host.restoreBaseScene();
    }

    /**
     * If the slot says hidden but the container is visible, the two disagree and CallException is
     * thrown. Otherwise the page is hidden with an ExpiryTask tied to the new updateSeq, and
     * deferred completes with whatever failure the cleanup continuation recorded.
     */
    public final void hideSmallWeather(ScopedContinuation deferred) {
        if (host.state.smallSlot(NotchLayoutType.WEATHER).visibility != View.VISIBLE) {
            if (container.getVisibility() == View.VISIBLE) {
                throw new CallException("Small weather View/cache visibility mismatch");
            }
            stopAnimation();
            deferred.fail(null);
            return;
        }
        long seq = ++updateSeq;
        container.setVisibility(View.GONE);
        host.state.setSmallVisibility(NotchLayoutType.WEATHER, 8);
        ExpiryTask pageListener = new ExpiryTask(this, seq);
        registeredListeners.add(pageListener);
        deferred.childTask = pageListener;
        host.views.smallScroller.applyPageChange(1, container, pageListener, true);
        stopAnimation();
        host.idleTimer.requestHideCheck();
        ScopedContinuation viewCleanup = new ScopedContinuation(this, new WeatherStepTask(this, 7));
        viewCleanup.childTask = pageListener;
        viewCleanup.runSafely(new PageStepTask(this, viewCleanup, 2));
        deferred.fail(viewCleanup.failure);
    }

    /**
     * Delegates to hideSmallWeather() when the slot is visible; otherwise it forces the hidden
     * state and removes the page from the scroller if it is still listed.
     */
    public final void hideWeatherView(ScopedContinuation deferred) {
        if (host.state.smallSlot(NotchLayoutType.WEATHER).visibility == View.VISIBLE) {
            hideSmallWeather(deferred);
            return;
        }
        updateSeq++;
        stopAnimation();
        container.setVisibility(View.GONE);
        host.state.setSmallVisibility(NotchLayoutType.WEATHER, 8);
        if (host.views.smallScroller.visiblePages.contains(container)) {
            host.views.smallScroller.applyPageChange(1, container, null, true);
        }
        deferred.fail(null);
    }

    /**
     * activeRequest is cleared first, so a waiter that calls fetchWeather() from its callback
     * starts a new request. Waiters marked visible are skipped, and the others receive a
     * CancellationException.
     */
    public final void cancelRequest() {
        SmallWeatherRequest request = activeRequest;
        if (request == null) return;
        activeRequest = null;
        requestId++;
        if (request.session != null) request.session.cancel();
        CancellationException error = new CancellationException("Actual small weather settings changed");
        Iterator<ToggleState2> waiters = new ArrayList<>(request.waiters).iterator();
        while (waiters.hasNext()) {
            ToggleState2 waiter = waiters.next();
            if (!waiter.visible) waiter.listener.onResult(null, error);
        }
        request.waiters.clear();
    }

    /**
     * A restore is possible only while active, waiting for the lock screen and with the
     * lock-screen listeners attached.
     */
    public final boolean isRestorable() {
        return isActive() && waitingForLockScreen && listenersAttached;
    }

    /**
     * The orientation must be known and equal notchState. Then either keyguardState 0 with a
     * laid-out emptyIcon or layoutMode 1 with a laid-out realIcon counts. Example: orientation 1
     * and notch 1, keyguard 0, emptyIcon 40x40 and attached gives true.
     */
    public final boolean hasVisibleSlot() {
        int state = host.config.orientationState;
        if (state < 0 || state != host.config.notchState) return false;
        NotchViews views = host.views;
        return (host.config.keyguardState == 0 && isViewLaidOut(views.emptyIcon))
                || (host.config.layoutMode == 1 && isViewLaidOut(views.realIcon));
    }

    /**
     * Off the main thread it reposts itself and returns. On the main thread it also restarts a
     * pending regrow, and it queues at most one restoreRunnable, logging a rejected post.
     */
    public final void restoreIfNeeded() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new WeatherTaskRunnable(this, 3));
            return;
        }
        if (waitingForLayout) scheduleRegrow();
        if (!isActive() || !waitingForLockScreen || !listenersAttached || restorePending) return;
        restorePending = true;
        if (!mainHandler.post(restoreRunnable)) {
            restorePending = false;
            IllegalStateException error =
                    new IllegalStateException("Weather native restore dispatch rejected");
            host.logActionFailure(error);
        }
    }

    /**
     * The flag guards against adding the same listener twice; removeLayoutListeners() clears it.
     */
    public final void addLockScreenListeners() {
        if (listenersAttached) return;
        listenersAttached = true;
        host.views.emptyIcon.addOnLayoutChangeListener(lockScreenLayoutListener);
        host.views.realIcon.addOnLayoutChangeListener(lockScreenLayoutListener);
    }

    /**
     * Renders the content first, so it throws without a model. getIdentifier returns 0 when a name
     * is not found, so the second name is a fallback and finding neither throws. An unchanged
     * background returns early and keeps the animation running.
     */
    public final void applyBackground() {
        updateContent();
        applyAppearance();
        Resources resources = host.service.getResources();
        String packageName = host.service.getPackageName();
        int backgroundRes = resources.getIdentifier("bg_cook_style_preview_classic", "drawable", packageName);
        if (backgroundRes == 0) {
            backgroundRes = host.service.getResources().getIdentifier(
                    "weather_preview_notch_background", "drawable", packageName);
        }
        if (backgroundRes == 0) {
            throw new CallException("Current APK classic weather background is absent");
        }
        if (lastBackgroundRes == backgroundRes) return;
        // A new background bumps the epoch and clears the animation, so a queued play task from
        // before no longer matches.
        bumpAnimationEpoch();
        animationView.cancelAnimation();
        animationPaused = false;
        animationView.clearAnimation();
        animationView.setImageDrawable(null);
        animationView.setBackgroundResource(backgroundRes);
        lastBackgroundRes = backgroundRes;
        updateCount++;
    }
}
