/*
 * Runs one of many deferred actions, chosen by kind and applied to a target cast to the type that
 * case expects. The cases share no state with each other, only with their targets and, for kinds 0
 * and 1, the static fields of IslandOverlayController. They range from overlay teardown, standby
 * and weather refreshes, drawer peeks and scroll pulses to emoji font loading and pushing
 * animation frames.
 */
package app.notch;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;
import androidx.core.widget.NestedScrollView;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zentenix.notchscreenview.activity.DynamicInfoActivity;
import com.zentenix.notchscreenview.customClockViews.DigitalClock;
import com.zentenix.notchscreenview.customClockViews.StandByCalender;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.feature.home.MainActivity;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.concurrent.Semaphore;

public final class TaskRunnable2 implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * The kind is not checked here. A target of the wrong type for its kind fails only when run
     * executes, as a ClassCastException.
     */
    public TaskRunnable2(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Arrow cases never fall through, so one run performs one action. Kinds 0 to 28 have their
        // own case, and every other value reaches default.
        switch (kind) {
            case 0 -> {
                final SiriIslandView view = (SiriIslandView) target;
                // Acts only while this view is still the current, attached overlay, so a stale
                // view from an earlier overlay changes nothing.
                if (IslandOverlayController.overlayView == view && IslandOverlayController.overlayAttached) {
                    final Handler handler = IslandOverlayController.mainHandler;
                    // The five pending overlay tasks are removed before teardown, so none of them
                    // fires against the overlay being removed.
                    handler.removeCallbacks(IslandOverlayController.exitCooldownTask);
                    handler.removeCallbacks(IslandOverlayController.hideDoneTask);
                    handler.removeCallbacks(IslandOverlayController.layoutRetryTask);
                    handler.removeCallbacks(IslandOverlayController.idleHideTask);
                    handler.removeCallbacks(IslandOverlayController.handoffTask);
                    if (IslandOverlayController.previewActive) {
                        // During a preview, pendingText becomes the pending command only if none
                        // is queued yet, so an earlier command is kept. Outside a preview,
                        // reopenPending is set instead.
                        if (IslandOverlayController.pendingCommand == null) {
                            IslandOverlayController.pendingCommand = IslandOverlayController.pendingText;
                        }
                    } else {
                        IslandOverlayController.reopenPending = true;
                    }
                    IslandOverlayController.cancelPendingOverlay();
                    IslandOverlayController.removeOverlay(true, true, true);
                }
            }
            case 1 -> {
                final DeferredTask4 deferredTask4 = (DeferredTask4) target;
                // This uses the same staleness guard as kind 0 and handles only a live preview.
                // removeOverlay gets false as its third flag, unlike kind 0, and the toast is
                // skipped when the service is null.
                if (IslandOverlayController.overlayView == deferredTask4.target) {
                    if (IslandOverlayController.previewActive) {
                        Log.w("CookSiriAI",
                                "preview GL first frame unavailable; restore source without fake completion");
                        final Handler handler = IslandOverlayController.mainHandler;
                        handler.removeCallbacks(IslandOverlayController.idleHideTask);
                        handler.removeCallbacks(IslandOverlayController.previewTask);
                        IslandOverlayController.removeOverlay(true, true, false);
                        final MyAccesibilityService accessibilityService = IslandOverlayController.service;
                        if (accessibilityService != null) {
                            Toast.makeText(
                                    accessibilityService,
                                    (CharSequence) "\u6db2\u6001\u9884\u89c8\u6682\u4e0d\u53ef\u7528\uff0c\u5df2\u4fdd\u7559\u539f\u5c9b\uff0c\u8bf7\u91cd\u8bd5",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                }
            }
            case 2 -> {
                ((SmallIconLayout) target).refreshNotchHeight();
            }
            case 3 -> {
                ((IslandSession) target).refreshNotchSize();
            }
            case 4 -> {
                final SplashAnimator splashAnimator = (SplashAnimator) target;
                // Plays only for a started, unclosed animator that is not yet ready, and marks it
                // paused. Each step view starts 100 px low and transparent, then rises in over 500
                // ms with a 300 ms stagger. With three views they start at 0, 300 and 600 ms, and
                // the last settles at 1100 ms.
                if (splashAnimator.started && !splashAnimator.closed && !splashAnimator.ready) {
                    splashAnimator.paused = true;
                    int i = 0;
                    while (true) {
                        final View[] stepViews = splashAnimator.stepViews;
                        if (i >= stepViews.length) {
                            break;
                        }
                        final View stepView = stepViews[i];
                        stepView.setTranslationY(100.0f);
                        stepView.setAlpha(0.0f);
                        stepView.setVisibility(View.VISIBLE);
                        stepView.animate().translationY(0.0f).alpha(1.0f).setStartDelay(i * 300L).setDuration(500L).start();
                        ++i;
                    }
                }
            }
            case 5 -> {
                ((StandbyNotchAppearance) target).applyStyle();
            }
            case 6 -> {
                final StandByBinder standByBinder = (StandByBinder) target;
                // bound is checked again after createOverlay returns. If it was set by then, the
                // new presenter is closed instead of stored, so it is not left open.
                if (!standByBinder.bound) {
                    try {
                        final StandbyNotchAppearance closeable = standByBinder.host.createOverlay(standByBinder.clockStyle, standByBinder.rootView, new ClockListenerSetter(standByBinder));
                        if (standByBinder.bound) {
                            closeable.close();
                        } else {
                            standByBinder.analogPresenter = closeable;
                        }
                    } catch (final RuntimeException | Error t2) {
                        try {
                            standByBinder.close();
                        } catch (final RuntimeException | Error ex2) {
                            t2.addSuppressed(ex2);
                        }
                        throw t2;
                    }
                }
            }
            case 7 -> {
                final ContentStateManager contentStateManager = (ContentStateManager) target;
                // A closed manager is skipped. Pending work and the cached weather are cleared
                // first. Then each entry is handled from a copy of the values, so the loop does
                // not depend on the map staying unchanged.
                if (!contentStateManager.closed) {
                    contentStateManager.resetPending();
                    contentStateManager.currentWeather = null;
                    for (CallOverlay callOverlay : new ArrayList<>((Collection<? extends CallOverlay>) contentStateManager.entries.values())) {
                        final StandbyWeatherController timer = callOverlay.timer;
                        if (timer != null) {
                            // Each timer is reset and loses its weather. An active one gets back
                            // the visibilities captured in the WeatherViews constructor, with the
                            // prompt restored only where that view exists.
                            StandbyWeatherController.ensureMainThread();
                            timer.reset();
                            timer.weatherState = null;
                            if (timer.isActive()) {
                                final WeatherViews primaryWeatherViews = timer.primaryViews;
                                primaryWeatherViews.primaryView.setVisibility(primaryWeatherViews.primaryVisibility);
                                primaryWeatherViews.secondaryView.setVisibility(primaryWeatherViews.secondaryVisibility);
                                final TextView promptText = primaryWeatherViews.promptText;
                                if (promptText != null) {
                                    promptText.setVisibility(primaryWeatherViews.promptVisibility);
                                }
                                final WeatherViews secondaryWeatherViews = timer.secondaryViews;
                                secondaryWeatherViews.primaryView.setVisibility(secondaryWeatherViews.primaryVisibility);
                                secondaryWeatherViews.secondaryView.setVisibility(secondaryWeatherViews.secondaryVisibility);
                                final TextView promptText2 = secondaryWeatherViews.promptText;
                                if (promptText2 != null) {
                                    promptText2.setVisibility(secondaryWeatherViews.promptVisibility);
                                }
                            }
                        }
                        // Called for every entry, with or without a timer.
                        callOverlay.scheduleStandby(false);
                    }
                }
            }
            // Kind 8 clears standbyRunnable first, whether or not the overlay is still showing.
            case 8 -> {
                ((CallOverlay) target).standbyRunnable = null;
                final CallOverlay callOverlay2 = (CallOverlay) target;
                if (callOverlay2.isShowing()) {
                    final ContentStateManager host = callOverlay2.host;
                    ContentStateManager.assertMainThread();
                    if (callOverlay2.isShowing()) {
                        host.resetPending();
                        host.callOverlay = callOverlay2;
                        // The new generation is the token for this request. If 4 becomes 5, the
                        // timer's lastRefresh and the LoadCallback both get 5, so work tied to
                        // generation 4 no longer matches.
                        final long generation = host.generation + 1L;
                        host.generation = generation;
                        final StandbyWeatherController timer2 = callOverlay2.timer;
                        StandbyWeatherController.ensureMainThread();
                        // An inactive timer drops the overlay from the host and requests no
                        // session.
                        if (!timer2.isActive()) {
                            host.callOverlay = null;
                        } else {
                            timer2.reset();
                            timer2.lastRefresh = generation;
                            timer2.started = true;
                            timer2.paused = false;
                            // Rotation starts only while no weather is bound yet.
                            if (timer2.weatherState == null) {
                                timer2.primaryViews.startRotation();
                                timer2.secondaryViews.startRotation();
                            }
                            // A one-element array shared with the LoadCallback acts as a mutable
                            // flag, read again once requestSession returns.
                            final boolean[] array = {
                                    false
                            };
                            final OverlaySession session;
                            final LoadCallback loadCallback = new LoadCallback(host, array, callOverlay2, generation);
                            final long callId = callOverlay2.callId;
                            session = host.locationRequester.requestSession(callId, callOverlay2, loadCallback, false);
                            // The session is kept only if the flag is still false, the host is
                            // open, this overlay is still current and the generation is unchanged.
                            // If generation moved from 5 to 6 during the request, the session is
                            // cancelled unless it was already released.
                            if (array[0] || host.closed || host.callOverlay != callOverlay2 || generation != host.generation) {
                                if (!session.released.get()) {
                                    session.cancel();
                                }
                            } else {
                                host.overlaySession = session;
                            }
                        }
                    }
                }
            }
            case 9 -> {
                final StandbyWeatherController weatherController = (StandbyWeatherController) target;
                // getClass() acts as a null check, throwing before any work when the target is
                // null.
                weatherController.getClass();
                StandbyWeatherController.ensureMainThread();
                // Weather is rebound only for an active controller that has cached weather.
                if (weatherController.isActive()) {
                    final CurrentWeather weatherState = weatherController.weatherState;
                    if (weatherState != null) {
                        weatherController.bindWeather(weatherState);
                    }
                }
            }
            case 10 -> {
                final CallStore callStore = (CallStore) target;
                // revision is bumped and deadline zeroed before any dismissal. pending is copied
                // first, so the loop does not depend on it staying unchanged while tasks are
                // dismissed.
                ++callStore.revision;
                callStore.deadline = 0L;
                final ArrayList<CallPresentationTask> list = new ArrayList<>(callStore.pending);
                for (int size = list.size(), j = 0; j < size; ++j) {
                    list.get(j).dismiss();
                }
            }
            case 11 -> {
                ((NotchController) target).tick();
            }
            case 12 -> {
                final HourlyZoneTicker hourlyZoneTicker = (HourlyZoneTicker) target;
                // Nothing happens once closed or without a zone. Otherwise the callback runs while
                // enabledSupplier returns true, and the ticker stops as soon as it returns false.
                if (!hourlyZoneTicker.closed) {
                    if (hourlyZoneTicker.zone != null) {
                        if (hourlyZoneTicker.enabledSupplier.getAsBoolean()) {
                            hourlyZoneTicker.callback.run();
                        } else {
                            hourlyZoneTicker.stop();
                        }
                    }
                }
            }
            case 13 -> {
                final WeatherProofRequest weatherProofRequest = (WeatherProofRequest) target;
                final WeatherProofHost target2 = weatherProofRequest.holder;
                try {
                    // An invalid request is cancelled. Otherwise the timeout is posted after 100
                    // ms if retained, or else after the time left to the deadline clamped to
                    // 1..100 ms. With 40 ms left the delay is 40, with 250 left it is 100, and a
                    // passed deadline such as -30 gives 1.
                    if (!weatherProofRequest.isValid()) {
                        weatherProofRequest.cancel();
                    } else {
                        final long delay = weatherProofRequest.retained ? 100L : Math.max(1L, Math.min(100L, weatherProofRequest.deadline - SystemClock.elapsedRealtime()));
                        if (!((Handler) target2.handler).postDelayed(weatherProofRequest.timeoutTask, delay)) {
                            // A rejected post throws into the catch below like any other
                            // RuntimeException.
                            throw new IllegalStateException("Weather proof post rejected");
                        }
                    }
                } catch (final RuntimeException ex3) {
                    // finally ensures the failure is logged even if cancel itself throws.
                    try {
                        weatherProofRequest.cancel();
                    } finally {
                        ((NativeScene) target2.context).logActionFailure(ex3);
                    }
                }
            }
            // getClass() acts as the null check, then the opening fails with a timeout exception.
            case 14 -> {
                ((CancelableOpening) target).getClass();
                final CancelableOpening cancelableOpening = (CancelableOpening) target;
                cancelableOpening.fail(new IllegalStateException("Weather opening origin frame timed out"));
            }
            // Delegates to another TaskRunnable2, which runs its own kind.
            case 15 -> {
                ((TaskRunnable2) target).run();
            }
            case 16 -> {
                ((WeatherUpdater) target).refresh();
            }
            case 17 -> {
                ((TimedCallback) target).failWithRetry();
            }
            case 18 -> {
                final ScaleTransitionHelper scaleTransitionHelper = (ScaleTransitionHelper) target;
                // paused is set at once, so a later run does nothing. A present endAction replaces
                // the scroll and the pulses entirely.
                if (!scaleTransitionHelper.paused && scaleTransitionHelper.isActive()) {
                    scaleTransitionHelper.paused = true;
                    final Runnable endAction = scaleTransitionHelper.endAction;
                    if (endAction != null) {
                        endAction.run();
                    } else {
                        final View extraView = scaleTransitionHelper.extraView;
                        Object scrollAncestor = null;
                        // The nearest NestedScrollView ancestor does the scrolling. Without one,
                        // an IllegalStateException is thrown.
                        for (ViewParent viewParent = extraView.getParent(); viewParent != null; viewParent = viewParent.getParent()) {
                            if (viewParent instanceof NestedScrollView) {
                                scrollAncestor = viewParent;
                                break;
                            }
                        }
                        final NestedScrollView scrollView = (NestedScrollView) scrollAncestor;
                        if (scrollView == null) {
                            throw new IllegalStateException("Original Try scroll owner missing");
                        }
                        final int top = extraView.getTop();
                        // The deltas move the scroll to x 0 and to y equal to extraView's top. Top
                        // 800 with scrollY 300 gives dy 500.
                        final int dx = 0 - scrollView.getScrollX();
                        final int dy = top - scrollView.getScrollY();
                        scrollView.smoothScrollBy(dx, dy);
                        final ObjectAnimator scaleAnimator = scaleTransitionHelper.createScaleAnimator(1.0f, 1.12f);
                        final ObjectAnimator scaleAnimator2 = scaleTransitionHelper.createScaleAnimator(1.12f, 1.0f);
                        final ObjectAnimator scaleAnimator3 = scaleTransitionHelper.createScaleAnimator(1.0f, 1.12f);
                        final ObjectAnimator scaleAnimator4 = scaleTransitionHelper.createScaleAnimator(1.12f, 1.0f);
                        // Four animators in sequence make two pulses up to 1.12 scale and back,
                        // starting 500 ms after start(). The set is stored in scaleAnimator and
                        // followed by KindListener kind 9.
                        final AnimatorSet scaleAnimator5 = new AnimatorSet();
                        (scaleTransitionHelper.scaleAnimator = scaleAnimator5).playSequentially(scaleAnimator, scaleAnimator2, scaleAnimator3, scaleAnimator4);
                        scaleAnimator5.setStartDelay(500L);
                        scaleAnimator5.addListener(new KindListener(scaleTransitionHelper, 9));
                        scaleAnimator5.start();
                    }
                }
            }
            case 19 -> {
                final IslandSettingsPanel islandSettingsPanel = (IslandSettingsPanel) target;
                final boolean enabled = islandSettingsPanel.currentModel.masterEnabled;
                // The master switch shows masterEnabled, with one of two status strings chosen by
                // that flag.
                final String s = enabled ? "\u5df2\u5f00\u542f" : "\u5df2\u5173\u95ed";
                islandSettingsPanel.setSwitchState(islandSettingsPanel.masterSwitch, enabled, s);
            }
            case 20 -> {
                final DayStripView dayStripView = (DayStripView) target;
                final Calendar instance = Calendar.getInstance();
                // Both day of year and year are compared, since the same day of year recurs each
                // year. On a change the stored calendar becomes today minus one day.
                if (instance.get(Calendar.DAY_OF_YEAR) != dayStripView.calendar.get(Calendar.DAY_OF_YEAR) || instance.get(Calendar.YEAR) != dayStripView.calendar.get(Calendar.YEAR)) {
                    (dayStripView.calendar = (Calendar) instance.clone()).add(Calendar.DATE, -1);
                    // A new 280 ms slide with dragDirection -1 starts only when no animator is
                    // running, so a slide already in progress is not restarted.
                    if (dayStripView.animator == null || !dayStripView.animator.isRunning()) {
                        dayStripView.dragDirection = -1;
                        (dayStripView.animator = ValueAnimator.ofFloat(0.0f, 1.0f)).setDuration(280L);
                        dayStripView.animator.setInterpolator(new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f));
                        dayStripView.animator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) new AnimationUpdateListener(dayStripView, 7));
                        dayStripView.animator.addListener(new KindListener(dayStripView, 10));
                        dayStripView.animator.start();
                    }
                    final MultiActionAdapter swipeHelper = dayStripView.swipeHelper;
                    if (swipeHelper != null) {
                        ((StandByCalender) swipeHelper.target).updateDate();
                    }
                }
                // While attached, every run reschedules itself, whether or not the date changed,
                // with the delay from millisUntilNextDay.
                if (dayStripView.attached) {
                    dayStripView.postDelayed(dayStripView.refreshTask, DayStripView.millisUntilNextDay());
                }
            }
            case 21 -> {
                ((DigitalClock) target).viewPager.setCurrentItem(2, true);
            }
            case 22 -> {
                ((DrawerLayout) target).closeDrawers();
            }
            case 23 -> {
                final DrawerDragCallback drawerDragCallback = (DrawerDragCallback) target;
                // The peek position is where the drawer's left edge should go. For the left edge
                // it is -width + edgeSize: width 300 and edge 20 give -280, leaving 20 px visible.
                // For the right edge it is layout width minus edgeSize, so 1080 - 20 gives 1060.
                final int edgeSize = drawerDragCallback.viewDragHelper.getEdgeSize();
                final boolean leftEdge = drawerDragCallback.edgeGravity == Gravity.LEFT;
                final DrawerLayout drawerLayout = drawerDragCallback.drawerLayout;
                int peekLeft = 0;
                View drawer = null;
                if (leftEdge) {
                    drawer = drawerDragCallback.findDrawer(Gravity.LEFT);
                    if (drawer != null) {
                        peekLeft = -drawer.getWidth();
                    }
                    peekLeft += edgeSize;
                } else {
                    drawer = drawerDragCallback.findDrawer(Gravity.RIGHT);
                    peekLeft = drawerLayout.getWidth() - edgeSize;
                }
                // Peeks only if the drawer is still hidden beyond the peek position and its lock mode
                // is 0 (unlocked).
                if (drawer != null && ((leftEdge && drawer.getLeft() < peekLeft) || (!leftEdge && drawer.getLeft() > peekLeft))) {
                    if (drawerLayout.getDrawerLockMode(drawer) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                        drawerDragCallback.viewDragHelper.smoothSlideViewTo(drawer, peekLeft, drawer.getTop());
                        drawerLayout.invalidate();
                        // The opposite drawer is closed, so only the peeking one shows.
                        final View otherDrawer = drawerDragCallback.findDrawer((drawerDragCallback.edgeGravity == Gravity.LEFT) ? Gravity.RIGHT : Gravity.LEFT);
                        if (otherDrawer != null) {
                            drawerLayout.closeDrawer(otherDrawer, true);
                        }
                        // Once per peek every child gets one action 3 (ACTION_CANCEL), then the
                        // event is recycled.
                        final long uptimeMillis = SystemClock.uptimeMillis();
                        final MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        for (int childCount = drawerLayout.getChildCount(), k = 0; k < childCount; ++k) {
                            drawerLayout.getChildAt(k).dispatchTouchEvent(cancelEvent);
                        }
                        cancelEvent.recycle();
                    }
                }
            }
            case 24 -> {
                final TapDetector tapDetector = (TapDetector) target;
                final boolean popupShowing = tapDetector.dropdownView.isPopupShowing();
                // The callback sees the new state before active is updated, so it can
                // still compare against the old value.
                tapDetector.onPopupStateChanged(popupShowing);
                tapDetector.active = popupShowing;
            }
            case 25 -> {
                final DynamicInfoActivity dynamicInfoActivity = (DynamicInfoActivity) target;
                // guideShown makes this happen at most once, and a finishing or destroyed activity
                // starts nothing.
                if (!dynamicInfoActivity.guideShown && !dynamicInfoActivity.isFinishing() && !dynamicInfoActivity.isDestroyed()) {
                    dynamicInfoActivity.guideShown = true;
                    final Intent intent = new Intent((Context) dynamicInfoActivity, (Class) MainActivity.class);
                    // The clear-top and single-top flags are added only when wantNext is false.
                    // The activity finishes after starting MainActivity either way.
                    if (!dynamicInfoActivity.wantNext) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    dynamicInfoActivity.startActivity(intent);
                    dynamicInfoActivity.finish();
                }
            }
            case 26 -> {
                final FlexibleRelativeLayout flexibleRelativeLayout = (FlexibleRelativeLayout) target;
                // Styles are reapplied only when a fold is pending, foldStatus is true and the
                // layout is not yet applied.
                if (flexibleRelativeLayout.pendingFold && flexibleRelativeLayout.foldStatus && !flexibleRelativeLayout.layoutApplied) {
                    flexibleRelativeLayout.reapplyStyles();
                }
            }
            case 27 -> {
                final FontRequestConfig fontRequestConfig = (FontRequestConfig) target;
                // A null callback, read under the lock, ends the run before any fetch.
                synchronized (fontRequestConfig.lock) {
                    if (fontRequestConfig.callback == null) {
                        return;
                    }
                }
                try {
                    final FontsContractCompat.FontInfo fetchFonts = fontRequestConfig.fetchFonts();
                    final int resultCode = fetchFonts.getResultCode();
                    if (resultCode == 2) {
                        synchronized (fontRequestConfig.lock) {
                        }
                    }
                    // Any result code other than 0 becomes a RuntimeException, which the catch
                    // below passes to onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    final MetadataRepo metadata;
                    // Trace sections end in finally blocks, so they stay balanced when an
                    // exception is thrown inside.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    try {
                        final Context context = fontRequestConfig.context;
                        final Typeface typeface = FontsContractCompat.buildTypeface(context, null, new FontsContractCompat.FontInfo[]{fetchFonts});
                        final ByteBuffer buffer = TypefaceCompatUtil.mmap(fontRequestConfig.context, null, fetchFonts.getUri());
                        // A missing buffer or typeface fails the load through the same catch.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        try {
                            metadata = MetadataRepo.create(typeface, buffer);
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock and checked for null before use.
                    // Both success and failure end in release.
                    synchronized (fontRequestConfig.lock) {
                        final EmojiCompat.MetadataRepoLoaderCallback successCallback = fontRequestConfig.callback;
                        if (successCallback != null) {
                            successCallback.onLoaded(metadata);
                        }
                    }
                    fontRequestConfig.release();
                } catch (final Throwable t) {
                    synchronized (fontRequestConfig.lock) {
                        final EmojiCompat.MetadataRepoLoaderCallback successCallback2 = fontRequestConfig.callback;
                        if (successCallback2 != null) {
                            successCallback2.onFailed(t);
                        }
                    }
                    fontRequestConfig.release();
                }
            }
            case 28 -> {
                DrawUtils.closeQuietly((ByteArrayInputStream) target);
            }
            default -> {
                final AnimatedDrawable animatedDrawable = (AnimatedDrawable) target;
                final Semaphore frameSemaphore = animatedDrawable.frameSemaphore;
                final FrameSink sink = animatedDrawable.sink;
                // Without a sink nothing happens. The frame is pushed while holding a semaphore
                // permit, which finally releases even if push throws. An interrupt while waiting
                // skips the frame and restores the thread's interrupt flag.
                if (sink != null) {
                    try {
                        frameSemaphore.acquire();
                        try {
                            sink.push(animatedDrawable.animator.frame());
                        } finally {
                            frameSemaphore.release();
                        }
                    } catch (final InterruptedException ex4) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }
}
