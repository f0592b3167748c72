/*
 * Runs the expanded weather card of the notch island on the main thread. It inflates the card's
 * layout once, opens it behind a gate, fills it with weather snapshots, and takes it down again on
 * hide, dismiss or close. A generation counter, raised by supersede, cancelOpenRequest and close,
 * stamps posted runnables, open futures and return tokens, so work begun before a newer operation
 * can be recognized as stale. cancelGeneration plays the same role for data requests. open()
 * supersedes earlier work, builds the views through inflateLayout and ensureContent, starts a page
 * on the CornerRadiusController and then pushes the current model through deliverSnapshot. close()
 * undoes what the constructor registered and leaves the instance permanently inactive.
 */
package app.notch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.telrevia.cook.R;

import cook.display.CookOrientationRootLayout;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * All mutable state lives in public fields that are touched from the main thread, which most entry
 * points enforce with assertMainThread, so none of it is synchronized.
 */
public final class ExpandedWeatherOwner implements AutoCloseable, PolicyContinuation {
    public final IslandContext host;
    public final NativeWindowOwner stateOwner;
    public final IslandAnimationController displayOwner;
    public final android.content.SharedPreferences prefs;
    /**
     * Bound to the main looper; WeatherReturn deadlines are posted on it, and close() removes
     * refreshRunnable from it.
     */
    public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Runnables handed out by postAfterLayout, kept so clearPendingPosts can take them back off
     * their views when work is superseded; each one carries the generation current when it was
     * posted.
     */
    public final ArrayList<ViewAttachRunnable> pendingPosts = new ArrayList<>();
    public final WeatherTask refreshRunnable = new WeatherTask(this, 3);
    public final PreferenceChangeListener prefsListener =
            new PreferenceChangeListener(this, 9);
    /**
     * Consulted by isGateOpen. open() replaces it with the caller's gate, and failPendingCallback
     * resets it to a fresh FlagSupplier(0) whenever a pending callback is resolved.
     */
    public BooleanSupplier gateCheck = new FlagSupplier(0);

    /**
     * Callback of the open in progress; failPendingCallback takes it out before calling it, so it
     * fires at most once per open.
     */
    public ResultCallback12 pendingCallback;
    public RelativeLayout rootLayout;
    public View bgLayout;
    public LottieAnimationView bigLottie;
    public CornerRadiusController expandController;
    public ExpandedWeatherController contentPresenter;
    public IslandPresentation currentTask;
    public CurrentWeather selectedLocation;
    public WeatherVisual cachedInfo;
    public CancelableAction smallAnimator;

    public Cancelable pendingRequest;
    public MainThreadCancellable pendingAnimator;
    public View smallWeatherView;
    public SizedLruCache smallState;
    public WeatherReturn enterReturn;
    public WeatherReturn exitReturn;
    /**
     * Stamp for all outstanding work; a captured value that no longer equals this field marks that
     * work as superseded.
     */
    public long generation;
    /**
     * Raised by every cancelRequest; requestData passes the value as a token to its load callback.
     */
    public long cancelGeneration;
    public long sessionId;
    public long lastRefreshTime;
    public long openedAt;

    public long snapshotTime;
    public long baselineTime;

    /**
     * pendingGeneration and configVersion are recorded by prepareOpen; isSameSmallState requires
     * both to be unchanged.
     */
    public long pendingGeneration;
    public long configVersion;
    public boolean isClosed;
    /** Set while a swipe dismissal of the card runs; its end action (NotchUpdateTask kind 0) clears it. */
    public boolean pendingOpen;
    /** The axis of that swipe: true for a horizontal one. */
    public boolean dismissHorizontal;
    /** Set while a touch drag on the big card holds it; cleared when the release settles it. */
    public boolean ownerBound;
    public boolean pending;
    public boolean smallCardVisible;
    public boolean listening;
    public boolean dismissing;
    public boolean inactive;
    public boolean hidden;

    public CurrentWeather cachedLocation;
    public View visibleLayout;
    public MotionLayout motionLayout;
    public boolean contentShown;
    public boolean animating;
    public boolean preparing;
    public boolean hideRequested;
    public boolean stale;

    /**
     * Must be built on the main thread. It registers the preference listener and sets listening,
     * so close() unregisters it exactly once.
     */
    public ExpandedWeatherOwner(IslandContext host) {
        assertMainThread();
        this.host = Objects.requireNonNull(host);
        this.stateOwner = host.config;
        this.displayOwner = host.session.getAnimationController();
        this.prefs = (android.content.SharedPreferences) host.prefs.secondary;
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        listening = true;
    }

    /**
     * Throws instead of logging, so calling from the wrong thread fails at the call site rather
     * than corrupting the unsynchronized fields.
     */
    public static void assertMainThread() {
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            throw new IllegalStateException("Expanded weather owner requires Main");
        }
    }

    /**
     * True only while this owner is not closed and the host still reports its service active; most
     * methods return early or throw when this is false.
     */
    @Override
    public final boolean isActive() {
        return !isClosed && host.isActiveService(host.service);
    }

    /**
     * The gate is only asked once the owner is active, so a closed owner never calls the
     * caller-supplied supplier.
     */
    public final boolean isGateOpen() {
        return isActive() && gateCheck.getAsBoolean();
    }

    /**
     * The runnable is recorded before posting so clearPendingPosts can find it. If View.post
     * refuses it, the record is undone and an exception is raised instead of dropping the action
     * silently.
     */
    public final void postAfterLayout(View view, Runnable action) {
        ViewAttachRunnable runnable = new ViewAttachRunnable(this, view, generation, action);
        pendingPosts.add(runnable);
        if (!view.post(runnable)) {
            pendingPosts.remove(runnable);
            throw new IllegalStateException("Actual weather View post rejected");
        }
    }

    public final View getSmallView() {
        return host.state.smallSlot(NotchLayoutType.WEATHER).view;
    }

    public final int getWeatherVisibility() {
        return host.state.expandedSlot(LayoutType.WEATHER).visibility;
    }

    /**
     * Every condition must hold. "key_weather_in_notch" defaults to false, so weather stays off
     * until that preference is written as true, and the cheap active check runs before any
     * preference reads.
     */
    public final boolean canShowWeather() {
        if (!isActive()) return false;
        NativeWindowOwner owner = stateOwner;
        return owner.isResidentServiceInstalled() && host.prefs.isIslandEnabled()
                && prefs.getBoolean("key_weather_in_notch", false)
                && owner.isModeAllowed(false)
                && CompatHelper.isWeatherVisibleOnLock(host.service, prefs, "key_weather_in_lock_screen")
                && host.isWeatherAdmitted();
    }

    /**
     * Compares by identity against the views this owner inflated and against the view the host's
     * expanded weather slot still holds.
     */
    public final boolean isBigLayoutCurrent(RelativeLayout layout, MotionLayout motion) {
        return isActive() && layout != null && motion != null
                && rootLayout == layout && motionLayout == motion
                && host.state.expandedSlot(LayoutType.WEATHER).view == layout;
    }

    /**
     * A RuntimeException from any of the checks is logged and reported as "not shown" instead of
     * propagating to the caller.
     */
    public final boolean isBigWeatherShown() {
        assertMainThread();
        try {
            return isGateOpen() && !inactive && contentPresenter != null && rootLayout != null
                    && rootLayout.isShown()
                    && host.state.expandedSlot(LayoutType.WEATHER).view == rootLayout
                    && getWeatherVisibility() == View.VISIBLE && canShowWeather();
        } catch (RuntimeException exception) {
            host.logActionFailure(exception);
            return false;
        }
    }

    /**
     * The small-notch preference defaults to true. The last check hands the generation recorded by
     * prepareOpen to isSameSmallState, which also needs the big card inactive.
     */
    public final boolean isSmallCardVisible() {
        assertMainThread();
        try {
            return pending && smallWeatherView != null && smallState != null
                    && prefs.getBoolean("key_is_small_notch_weather_enabled", true)
                    && host.state.smallSlot(NotchLayoutType.WEATHER).visibility == View.VISIBLE
                    && smallWeatherView.getVisibility() == View.VISIBLE
                    && isSameSmallState(pendingGeneration, smallWeatherView, smallState);
        } catch (RuntimeException exception) {
            host.logActionFailure(exception);
            return false;
        }
    }

    /**
     * Accepts only the presentation this owner currently holds; a task with liveSource set also
     * needs the gate to be open at the time of the result.
     */
    @Override
    public final boolean onChargingResult(IslandPresentation task) {
        return currentTask == task && (!task.liveSource || isGateOpen());
    }

    /**
     * Hides first, so everything still in flight is superseded before the failure is logged.
     */
    public final void onFailure(Exception exception) {
        hideWeather();
        "failed:".concat(exception.getClass().getSimpleName());
        host.logActionFailure(exception);
    }

    /**
     * cachedInfo is recomputed only when the location is a different object or nothing is cached;
     * calling twice with the same instance reuses the cached visual. bigLottie and
     * contentPresenter must already exist, meaning inflateLayout and ensureContent have run.
     */
    public final void selectLocation(CurrentWeather weather) {
        Objects.requireNonNull(weather);
        selectedLocation = weather;
        if (cachedLocation != weather || cachedInfo == null) {
            cachedLocation = weather;
            prefs.getBoolean("key_weather_auto_detect", false);
            cachedInfo = WeatherIcons.currentWeather(weather);
        }
        // Stops and clears the big animation and leaves only the static background, so a previous
        // location's animation does not keep playing under the new data.
        bigLottie.cancelAnimation();
        bigLottie.clearAnimation();
        bigLottie.setImageDrawable(null);
        bigLottie.setBackgroundResource(R.drawable.bg_cook_style_preview_classic);
        animating = false;
        ExpandedWeatherController presenter = contentPresenter;
        ExpandedWeatherController.checkMainThread();
        // A closed presenter is left untouched; otherwise loading, error and icon override are
        // cleared before render, so the new location is not shown with a stale spinner or error.
        if (!presenter.closed) {
            presenter.refreshIconOverride = null;
            presenter.weatherState = weather;
            presenter.loading = false;
            presenter.lastError = null;
            presenter.scheduleRotationStop();
            presenter.render();
        }
    }

    /**
     * Records the generation and orientation transition version that isSameSmallState later
     * requires to be unchanged, marks a presentation as pending, and then starts an entering
     * return.
     */
    public final void prepareOpen() {
        pendingGeneration = generation;
        configVersion = NotchOrientation.transitionState.version;
        pending = true;
        SessionOptions persistent = new SessionOptions(4);
        attachReturn(true, persistent, new ErrorForwarder2((NativeScene) host, 1));
    }

    /**
     * Supersedes first, so no callback, post or request from the previous generation can show the
     * card again while it is being taken down.
     */
    public final void hideWeather() {
        supersede();
        inactive = true;
        if (rootLayout != null) {
            ResourceUtils.cancelLayoutAnimation(rootLayout, null);
            rootLayout.setVisibility(View.GONE);
            rootLayout.setAlpha(1.0f);
            // visibleLayout is set together with rootLayout in inflateLayout, so it is non-null in
            // this branch.
            ResourceUtils.cancelViewAnimation(visibleLayout, null);
            visibleLayout.setVisibility(View.GONE);
            // The slot is hidden only if it still holds this layout, so a different view bound
            // there in the meantime stays visible.
            if (host.state.expandedSlot(LayoutType.WEATHER).view == rootLayout) {
                host.state.setExpandedVisibility(LayoutType.WEATHER, View.GONE);
            }
        }
        if (bigLottie != null) {
            bigLottie.pauseAnimation();
        }
        animating = false;
        detachContent();
        // hideIfEmpty runs only while the host service is active.
        if (host.isActiveService(host.service)) displayOwner.hideIfEmpty();
    }

    /**
     * A detached or context-less animation view resets animating. Otherwise the flag is sticky
     * through the or-assignment, and while it is set a WeatherTask of kind 5 is posted after
     * layout under the current generation.
     */
    public final void refreshLottieState() {
        if (bigLottie == null || !bigLottie.isAttachedToWindow() || bigLottie.getContext() == null) {
            animating = false;
            return;
        }
        animating |= bigLottie.isAnimating();
        if (animating) {
            postAfterLayout(bigLottie, new WeatherTask(this, 5));
        }
    }

    /**
     * A pending swipe open is cancelled first. Without force, a card that is not visible is left
     * alone, and its content is detached only if an open was actually cancelled.
     */
    public final void dismiss(boolean force) {
        assertMainThread();
        boolean cancelledOpen = cancelOpenRequest();
        if (rootLayout == null || (!force && getWeatherVisibility() != View.VISIBLE)) {
            if (cancelledOpen) {
                detachContent();
            }
            return;
        }
        cancelReturns();
        rootLayout.setVisibility(View.GONE);
        host.state.setExpandedVisibility(LayoutType.WEATHER, View.GONE);
        visibleLayout.setVisibility(View.GONE);
        refreshLottieState();
        // While dismissing is set, cancelMotion returns early, so cancelling the task here keeps
        // pendingAnimator. The finally block clears the flag even if the cancel throws.
        dismissing = true;
        try {
            cancelTask();
        } finally {
            dismissing = false;
        }
        inactive = true;
        // hideRequested and inactive are set before detachContent, so the presenter's close sees a
        // card that is already marked as taken down.
        hideRequested = true;
        detachContent();
    }

    /**
     * Forgets the location and cached visual and resets the stale flag. An open presenter is also
     * emptied and re-rendered, so the card shows no leftover weather.
     */
    public final void clearSelection() {
        assertMainThread();
        cachedLocation = null;
        selectedLocation = null;
        cachedInfo = null;
        stale = false;
        ExpandedWeatherController presenter = contentPresenter;
        if (presenter != null) {
            ExpandedWeatherController.checkMainThread();
            if (!presenter.closed) {
                presenter.weatherState = null;
                presenter.lastError = null;
                presenter.loading = false;
                presenter.refreshIconOverride = null;
                presenter.stopRotation();
                presenter.render();
            }
        }
    }

    /**
     * Cancels the open request and returns before raising the generation, and raises it before
     * failing the callback, so anything the callback triggers sees the new value. Example: with
     * generation 7 and a swipe open pending, cancelOpenRequest makes it 8 and this returns 9.
     */
    public final long supersede() {
        cancelOpenRequest();
        cancelReturns();
        long next = ++generation;
        failPendingCallback(new CancellationException("Weather operation superseded"));
        cancelMotion(sessionId);
        cancelTask();
        cancelRequest();
        clearPendingPosts();
        CancelableAction animator = smallAnimator;
        if (animator != null) animator.cancel();
        return next;
    }

    /**
     * Returns whether a swipe open was actually running. Raising the generation makes that swipe's
     * end action stale.
     */
    public final boolean cancelOpenRequest() {
        assertMainThread();
        if (!pendingOpen) return false;
        pendingOpen = false;
        generation++;
        if (rootLayout != null) {
            ResourceUtils.cancelLayoutAnimation(rootLayout, null);
        }
        return true;
    }

    /**
     * Clears the field before calling out, so a call made during the callback cannot deliver it
     * twice. onSourceOpening passes null, which resolves the open with no error.
     */
    public final void failPendingCallback(Exception exception) {
        ResultCallback12 callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            gateCheck = new FlagSupplier(0);
            callback.onResult(null, exception);
        }
    }

    /**
     * Resolves the pending open callback successfully, since the exception argument is null.
     */
    @Override
    public final void onSourceOpening() {
        assertMainThread();
        failPendingCallback(null);
    }

    public final void onSourceReady() {
        assertMainThread();
    }

    /**
     * A denied gate throws before any state changes. The returned CancellableTimeoutAction carries
     * the generation this open created.
     */
    public final CancellableTimeoutAction open(BooleanSupplier gate, CurrentWeather weather, ResultCallback12 callback) {
        assertMainThread();
        if (!gate.getAsBoolean() || !canShowWeather()) {
            throw new IllegalStateException("Actual weather service/master/orientation gate denied");
        }
        long opened = supersede();
        gateCheck = gate;
        pendingCallback = callback;
        try {
            // Re-checks with the newly installed gate; the generation test catches an operation
            // started from within the callback failed by supersede.
            if (!isGateOpen() || opened != generation) {
                throw new CancellationException("Weather opening superseded");
            }
            openedAt = android.os.SystemClock.elapsedRealtime();
            inflateLayout();
            inactive = false;
            hideRequested = false;
            preparing = false;
            ensureContent();
            // Only selects the location when the argument is the host's current model by identity;
            // any other object is ignored here.
            if (weather != null && weather == host.getWeatherModel()) {
                selectLocation(weather);
            }
            host.state.setExpandedVisibility(LayoutType.WEATHER, View.VISIBLE);
            // FutureCallback captures opened, so a completion arriving after a later supersede can
            // be told apart from the current one.
            IslandPresentation task = expandController.newPageFor(true, new FutureCallback(this, opened, 0));
            currentTask = task;
            task.runSafely(new PresentationCallback(this, task, 1));
            // The snapshot is pushed only if nothing during setup superseded this open or removed
            // the presenter.
            if (isActive() && opened == generation && contentPresenter != null) {
                deliverSnapshot();
            }
        } catch (RuntimeException exception) {
            // If a nested call has already superseded this open, the newer operation owns the
            // cleanup, and the exception is only rethrown.
            if (opened == generation) {
                cancelMotion(sessionId);
                cancelTask();
                cancelRequest();
                failPendingCallback(exception);
                dismiss(true);
            }
            throw exception;
        }
        return new CancellableTimeoutAction(2, opened, this);
    }

    /**
     * With a presenter, the refresh indicator shows when showLoading is true, or when the shown
     * weather exists but has no forecast. For example, showLoading false with a forecast-less
     * weather still shows it. Without a presenter, rootLayout gets showLoading directly.
     */
    public final void updateContentVisibility(boolean showLoading) {
        ExpandedWeatherController presenter = contentPresenter;
        if (presenter != null) {
            ExpandedWeatherController.checkMainThread();
            if (presenter.closed) {
                return;
            }
            presenter.refreshIconOverride = showLoading;
            presenter.scheduleRotationStop();
            ViewGroup root = presenter.rootLayout;
            boolean refreshing;
            if (!showLoading) {
                CurrentWeather shown = presenter.weatherState;
                refreshing = shown != null && shown.forecast == null;
            } else {
                refreshing = true;
            }
            ExpandedWeatherController.setRefreshState(root, refreshing);
            return;
        }
        ExpandedWeatherController.setRefreshState(rootLayout, showLoading);
    }

    /**
     * First brings the selection in line with the host model. Then, in order of precedence: a
     * request in flight means rotation without the spin, a controller error means that error is
     * shown, and no model at all means an error is shown.
     */
    public final void deliverSnapshot() {
        assertMainThread();
        if (!isActive() || contentPresenter == null || inactive) return;
        CurrentWeather weather = host.getWeatherModel();
        if (weather != null && (selectedLocation != weather || cachedLocation != weather)) {
            selectLocation(weather);
        } else if (weather == null && selectedLocation != null) {
            clearSelection();
        }
        SmallWeatherController scope = host.weatherLifecycle;
        if (scope != null) {
            SmallWeatherController.checkMainThread();
            // A fetch already running in the controller wins; its completion updates the card, so
            // no error is shown meanwhile.
            if (scope.pendingRequest != null) {
                contentPresenter.startRotation(false);
                return;
            }
        }
        SmallWeatherController errorScope = host.weatherLifecycle;
        SmallWeatherRequestException failure;
        if (errorScope == null) {
            failure = null;
        } else {
            SmallWeatherController.checkMainThread();
            failure = errorScope.lastError;
        }
        if (failure != null) {
            ExpandedWeatherController presenter = contentPresenter;
            SmallWeatherController currentScope = host.weatherLifecycle;
            SmallWeatherRequestException reported = null;
            if (currentScope != null) {
                SmallWeatherController.checkMainThread();
                reported = currentScope.lastError;
            }
            presenter.showError(reported);
            return;
        }
        if (weather == null) {
            contentPresenter.showError(new IllegalStateException("No successful weather snapshot"));
        }
    }

    /**
     * Only one request runs at a time. The token is read after cancelRequest has raised
     * cancelGeneration, so it matches only this request.
     */
    public final void requestData(boolean shouldShowSpin) {
        IslandContext island = host;
        assertMainThread();
        if (!isActive() || contentPresenter == null || inactive) return;
        try {
            if (!canShowWeather()) throw new IllegalStateException("Actual expanded weather request gate denied");
            if (pendingRequest != null) return;
            cancelRequest();
            long requestToken = cancelGeneration;
            snapshotTime = EditorCommit.COMMIT_COUNTER.get();
            long baseline = baselineTime = SettingsHelper.counters.get(0);
            contentPresenter.startRotation(shouldShowSpin);
            // If fetchWeather calls back before it returns, the callback sets completed[0] and the
            // returned handle is not stored, so a finished request cannot block the next one.
            boolean[] completed = {false};
            LoadCallback2 callback = new LoadCallback2(this, completed, requestToken, snapshotTime, baseline);
            SmallWeatherController scope = island.weatherLifecycle;
            if (scope == null) {
                throw new InvalidStateException("Actual Weather shared data owner is not bound");
            }
            Cancelable request = scope.fetchWeather(true, true, callback);
            if (!completed[0]) pendingRequest = request;
            if (shouldShowSpin) {
                if (island.weatherLifecycle == null) {
                    throw new InvalidStateException("Actual Weather refresh owner is not bound");
                }
                SmallWeatherController.checkMainThread();
                android.os.SystemClock.elapsedRealtime();
            }
        } catch (RuntimeException exception) {
            ExpandedWeatherController presenter = contentPresenter;
            if (presenter != null) {
                presenter.showError(exception);
            }
            island.logActionFailure(exception);
        }
    }

    @Override
    public final void onError(String reason) {
    }

    /**
     * With a presenter, cleanup is left to its close(). Without one, the card is marked inactive
     * and any outstanding request is cancelled.
     */
    public final void detachContent() {
        if (bgLayout != null) {
            bgLayout.setOnTouchListener(null);
        }
        ExpandedWeatherController old = contentPresenter;
        contentPresenter = null;
        if (old != null) {
            old.close();
        } else {
            assertMainThread();
            contentPresenter = null;
            inactive = true;
            if (bgLayout != null) {
                bgLayout.setOnTouchListener(null);
            }
            cancelRequest();
        }
    }

    /**
     * The view must be the host's small-slot view itself, otherwise IllegalArgumentException. The
     * previous animator is cancelled in every case; if any display condition fails, a
     * ResourceReleaser(0) is returned and no animation starts.
     */
    public final Cancelable attachSmallWeather(View view) {
        assertMainThread();
        if (view != getSmallView()) {
            throw new IllegalArgumentException("Actual vn.w View required");
        }
        CancelableAction old = smallAnimator;
        if (old != null) old.cancel();
        if (!canShowWeather()
                || !prefs.getBoolean("key_is_small_notch_weather_enabled", true)
                || view == null || !view.isAttachedToWindow()
                || view.getVisibility() != View.VISIBLE
                || host.state.smallSlot(NotchLayoutType.WEATHER).visibility != View.VISIBLE) {
            return new ResourceReleaser(0);
        }
        CancelableAction animator = new CancelableAction(this, view);
        smallAnimator = animator;
        // The target is reset to fully opaque and visible before start, so an interrupted earlier
        // fade does not leave it half transparent.
        View target = (View) animator.target;
        target.animate().cancel();
        target.setAlpha(1.0f);
        target.setVisibility(View.VISIBLE);
        animator.start();
        return animator;
    }

    /**
     * Every identity check compares against state recorded by prepareOpen and requires the big
     * card to be inactive. The snapshot must also be the controller's current one, equal a fresh
     * capture, and no island animation may be running.
     */
    public final boolean isSameSmallState(long opened, View view, SizedLruCache padding) {
        if (!isActive() || opened != generation || opened != pendingGeneration
                || !inactive || !pending || view != smallWeatherView || padding != smallState
                || view != host.views.smallScroller.getCurrentPageView()
                || configVersion != NotchOrientation.transitionState.version) {
            return false;
        }
        SmallWeatherController scope = host.weatherLifecycle;
        if (scope == null) return false;
        SmallWeatherController.checkMainThread();
        return padding != null && padding == scope.currentSnapshot
                && padding.sameAs(scope.captureState())
                && canShowWeather()
                && !displayOwner.isAnimationRunning();
    }

    /**
     * Chooses the target by the manufacturer code. Within a branch, packages are tried in order,
     * each only when the previous openWeatherApp call returned false. Any Throwable is logged and
     * swallowed.
     */
    public final void navigateToWeatherApp() {
        if (!isActive() || host.service == null) return;
        try {
            int vendor = AvatarCache.getManufacturerType();
            if (vendor == 1) { // Xiaomi
                if (!AvatarCache.openWeatherApp(host.service, "com.miui.weather2", "com.miui.weather2.ActivityWeatherMain"))
                    AvatarCache.openWeatherApp(host.service, "com.miui.weather", null);
            } else if (vendor == 2) { // vivo
                AvatarCache.openWeatherApp(host.service, "com.vivo.weather", "com.vivo.weather.WeatherMain");
            } else if (vendor == 3 || vendor == 5) { // OPPO / realme
                if (!AvatarCache.openWeatherApp(host.service, "com.coloros.weather2", "com.oplus.weather.main.view.WeatherMainActivity")) {
                    if (!AvatarCache.openWeatherApp(host.service, "com.oppo.weather", null))
                        if (!AvatarCache.openWeatherApp(host.service, "com.coloros.weather", null))
                            AvatarCache.openWeatherApp(host.service, "com.realme.weather", null);
                }
            } else if (vendor == 4) { // OnePlus
                if (!AvatarCache.openWeatherApp(host.service, "com.coloros.weather2", null))
                    AvatarCache.openWeatherApp(host.service, "net.oneplus.weather", null);
            } else if (vendor == 6) { // Huawei
                AvatarCache.openWeatherApp(host.service, "com.huawei.android.totemweather", null);
            } else if (vendor == 7) { // Honor
                AvatarCache.openWeatherApp(host.service, "com.hihonor.android.totemweather", null);
            } else if (vendor == 8) { // Meizu
                AvatarCache.openWeatherApp(host.service, "com.meizu.flyme.weather", null);
            } else if (vendor == 9) { // ZTE
                AvatarCache.openWeatherApp(host.service, "com.zte.weather", null);
            } else if (vendor == 10) { // Nubia / RedMagic
                if (!AvatarCache.openWeatherApp(host.service, "cn.nubia.weather", null))
                    AvatarCache.openWeatherApp(host.service, "com.nubia.weather", null);
            } else if (vendor == 11) { // Motorola
                AvatarCache.openWeatherApp(host.service, "com.motorola.timeweatherwidget", null);
            } else if (vendor == 12) { // Lenovo
                if (!AvatarCache.openWeatherApp(host.service, "com.lenovo.leweather", null))
                    AvatarCache.openWeatherApp(host.service, "com.motorola.timeweatherwidget", null);
            } else if (vendor == 13) { // Samsung
                if (!AvatarCache.openWeatherApp(host.service, "com.samsung.android.weather", null))
                    AvatarCache.openWeatherApp(host.service, "com.sec.android.daemonapp", null);
            } else if (vendor == 14) { // Pixel / stock Android
                AvatarCache.openWeatherApp(host.service, "com.google.android.apps.weather", null);
            } else {
                android.util.Log.i("CookWeatherNav", "weather jump disabled for unsupported brand");
            }
        } catch (Throwable throwable) {
            android.util.Log.w("CookWeatherNav", "weather navigation safely ignored", throwable);
        }
    }

    /**
     * With nothing pending, the call resolves at once: an entering return runs shown, and an
     * exiting one fails with CancellationException. Only one return token may be owned at a time.
     */
    public final Cancelable attachReturn(boolean entering, Runnable shown, Consumer failed) {
        assertMainThread();
        if (!pending) {
            if (entering) shown.run();
            else failed.accept(new CancellationException("Weather default presentation is no longer pending"));
            return new ResourceReleaser(0);
        }
        if (enterReturn != null || exitReturn != null) {
            throw new IllegalStateException("Weather content return already owned");
        }
        WeatherReturn token = new WeatherReturn(
                new ViewTransitionTask(this, pendingGeneration, smallWeatherView, smallState, entering, shown, failed),
                handler, entering ? 3 : 2);
        CookOrientationRootLayout root = token.rootLayout;
        if (entering) enterReturn = token;
        else exitReturn = token;
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            throw new IllegalStateException("Weather return requires Main");
        }
        try {
            if (!token.isReady()) {
                throw new CancellationException("Weather return owner retired");
            }
            token.viewTreeObserver = root.getViewTreeObserver();
            if (!token.viewTreeObserver.isAlive()) {
                throw new IllegalStateException("Weather return observer unavailable");
            }
            // The token waits on the pre-draw listener and the attach listener, with a 2000 ms
            // deadline on the handler as a fallback if no frame arrives.
            token.viewTreeObserver.addOnPreDrawListener(token.forceTask);
            root.addOnAttachStateChangeListener(token.postTask);
            if (!token.handler.postDelayed(token.scheduledTask, 2_000L)) {
                throw new IllegalStateException("Weather return deadline rejected");
            }
            root.invalidate();
            // A retry is queued for the next animation frame only once, guarded by
            // hasPendingRetry, and only while the token is running with a zero offset.
            if (!token.stopped && token.offsetLeft == 0 && !token.stopped
                    && !token.hasPendingRetry) {
                token.hasPendingRetry = true;
                root.postOnAnimation(token.pendingTask);
            }
        } catch (RuntimeException exception) {
            token.checkAndFail(exception);
        } finally {
            if (!token.stopped) token.dispatchSnapshot(token.getSnapshot());
        }
        return token;
    }

    /**
     * The fields and pending are cleared before the tokens are cancelled, so code run by a cancel
     * sees no owned return, and attachReturn then resolves immediately.
     */
    public final void cancelReturns() {
        WeatherReturn enter = enterReturn;
        enterReturn = null;
        pending = false;
        WeatherReturn exit = exitReturn;
        exitReturn = null;
        if (exit != null) exit.cancel();
        if (enter != null) enter.cancel();
    }

    public final void cancelTask() {
        IslandPresentation task = currentTask;
        currentTask = null;
        if (task != null) task.cancel();
    }

    /**
     * cancelGeneration is raised even when nothing is pending, so a late callback holding an older
     * token is still recognized.
     */
    public final void cancelRequest() {
        ++cancelGeneration;
        Cancelable old = pendingRequest;
        pendingRequest = null;
        if (old != null) old.cancel();
    }

    /**
     * Skipped during dismiss, and a mismatched session leaves the animator running, so only motion
     * from the named session is cancelled.
     */
    public final void cancelMotion(long session) {
        assertMainThread();
        if (dismissing) return;
        MainThreadCancellable old = pendingAnimator;
        if (old == null || sessionId != session) return;
        pendingAnimator = null;
        old.cancel();
    }

    /**
     * Iterates over a copy, so changes to pendingPosts made during removal cannot disturb the
     * loop.
     */
    public final void clearPendingPosts() {
        for (ViewAttachRunnable runnable : new ArrayList<>(pendingPosts)) {
            runnable.view.removeCallbacks(runnable);
        }
        pendingPosts.clear();
    }

    /**
     * The continuation's timeout value is the current generation, not a duration; the getters
     * below likewise return lastRefreshTime and openedAt.
     */
    @Override
    public final long getTimeout() {
        return generation;
    }

    @Override
    public final long getDuration() {
        return lastRefreshTime;
    }

    @Override
    public final long getStartTime() {
        return openedAt;
    }

    /**
     * Repeated calls do nothing. isClosed is set and the generation raised before the callback
     * fails, so the callback already sees isActive false.
     */
    @Override
    public final void close() {
        assertMainThread();
        if (isClosed) return;
        cancelReturns();
        smallState = null;
        smallWeatherView = null;
        contentShown = hidden = false;
        cancelOpenRequest();
        isClosed = true;
        ++generation;
        failPendingCallback(new CancellationException("Weather owner closed"));
        handler.removeCallbacks(refreshRunnable);
        if (listening) { prefs.unregisterOnSharedPreferenceChangeListener(prefsListener); listening = false; }
        cancelMotion(sessionId); cancelTask(); cancelRequest(); clearPendingPosts();
        CancelableAction animator = smallAnimator; if (animator != null) animator.cancel(); smallAnimator = null;
        if (bigLottie != null) bigLottie.pauseAnimation(); animating = false;
        if (rootLayout != null) {
            ResourceUtils.cancelLayoutAnimation(rootLayout, null);
            rootLayout.setVisibility(View.GONE); rootLayout.setAlpha(1f);
            ResourceUtils.cancelViewAnimation(visibleLayout, null); visibleLayout.setVisibility(View.GONE);
            if (host.state.expandedSlot(LayoutType.WEATHER).view == rootLayout)
                host.state.setExpandedVisibility(LayoutType.WEATHER, View.GONE);
        }
        detachContent();
        if (expandController != null) expandController.close();
        // The layout is removed from the container and unbound from the slot only if it is still
        // the one held there.
        if (rootLayout != null && rootLayout.getParent() == host.views.expandedContainer) host.views.expandedContainer.removeView(rootLayout);
        if (host.state.expandedSlot(LayoutType.WEATHER).view == rootLayout) host.state.bindExpandedView(LayoutType.WEATHER, null);
        cachedLocation = null; selectedLocation = null; cachedInfo = null;
        if (host.isActiveService(host.service)) displayOwner.hideIfEmpty();
    }

    /**
     * Age is measured in whole hours by integer division. For example, 9.5 hours becomes 9, which
     * is at least 8 and so stale; updatedAt of zero or less gives 0 and is never stale.
     */
    public final void error(CurrentWeather weather, long updatedAt) {
        assertMainThread();
        if (!isActive()) return;
        // hours elapsed since the snapshot was taken
        long age = updatedAt > 0 ? (System.currentTimeMillis() - updatedAt) / 3_600_000 : 0;
        int text = 0;
        stale = age >= 8;
        if (weather != null) {
            prefs.getBoolean("key_weather_auto_detect", false);
            // The top resource of the current visual labels the card; a zero resource leaves the
            // label unchanged.
            text = WeatherIcons.currentWeather(weather).value.top;
        }
        Context context = host.service;
        View layout = rootLayout;
        ExpandedWeatherController.checkMainThread();
        if (layout != null) {
            TextView label = (TextView) layout.findViewById(R.id.txtWeatherType);
            if (label != null && text != 0) {
                label.setText(context.getText(text));
            }
        }
        // A stale snapshot forces the refresh indicator on through updateContentVisibility.
        if (stale) updateContentVisibility(true);
    }

    /**
     * Refreshes the big animation first. The small-card animation is re-posted only while its slot
     * is visible and it is attached and animating.
     */
    public final void refreshSmallLottie() {
        assertMainThread();
        refreshLottieState();
        if (host.state.smallSlot(NotchLayoutType.WEATHER).visibility != View.VISIBLE) return;
        View view = getSmallView();
        LottieAnimationView lottie = view == null ? null : view.findViewById(R.id.smallWeatherLottie);
        if (lottie != null && lottie.isAttachedToWindow() && lottie.getContext() != null && lottie.isAnimating()) {
            postAfterLayout(lottie, new DispatchRunnable2(lottie, 1));
        }
    }

    /**
     * Inflates only once. The root must be a RelativeLayout with the weather id, and each child
     * lookup must succeed or construction stops with an exception.
     */
    public final void inflateLayout() {
        if (rootLayout != null) return;
        LayoutInflater inflater = LayoutInflater.from(host.views.expandedContainer.getContext());
        View expanded = inflater.inflate(R.layout.layout_notch_big_weather, host.views.expandedContainer, false);
        if (!(expanded instanceof RelativeLayout) || expanded.getId() != R.id.layoutWeather) {
            throw new IllegalStateException("Actual layoutWeather root required");
        }
        rootLayout = (RelativeLayout) expanded;
        motionLayout = Objects.requireNonNull(rootLayout.findViewById(R.id.weatherMotionLayout));
        visibleLayout = Objects.requireNonNull(rootLayout.findViewById(R.id.visibleWeatherLayout));
        bgLayout = Objects.requireNonNull(rootLayout.findViewById(R.id.bgWeatherLayout));
        bigLottie = Objects.requireNonNull(rootLayout.findViewById(R.id.bigWeatherLottie));
        // The page is bound hidden in the slot and in the view, so it appears only when open()
        // sets it visible.
        host.views.addExpandedPage(rootLayout);
        host.state.bindExpandedView(LayoutType.WEATHER, rootLayout);
        host.state.setExpandedVisibility(LayoutType.WEATHER, View.GONE);
        rootLayout.setVisibility(View.GONE);
        expandController = new CornerRadiusController(stateOwner, (NativeScene) host, this.displayOwner, this.handler,
                Defaults.WEATHER, this);
        expandController.bindExpandedViews(rootLayout,
                visibleLayout, motionLayout, new DimenSupplier(4));
    }

    /**
     * Creates the presenter at most once, seeding it with the host's current model. The background
     * touch listener and the selection are set before selectLocation renders that model.
     */
    public final void ensureContent() {
        if (contentPresenter != null) return;
        CurrentWeather weather = host.getWeatherModel();
        if (weather != null && (cachedLocation != weather || cachedInfo == null)) {
            cachedLocation = weather;
            prefs.getBoolean("key_weather_auto_detect", false);
            cachedInfo = WeatherIcons.currentWeather(weather);
        }
        contentPresenter = new ExpandedWeatherController(host.service, rootLayout, this, weather);
        bgLayout.setOnTouchListener(host.session.touchListener());
        selectedLocation = weather;
        if (weather != null) selectLocation(weather);
    }

}
