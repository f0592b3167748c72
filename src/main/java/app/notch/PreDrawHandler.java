/*
 * Shared ViewTreeObserver pre-draw listener, where kind selects the owner type to cast to and the
 * per-frame check to run; a mismatched owner throws ClassCastException on the first frame.
 * Returning true lets the frame draw, and returning false cancels this draw so layout can settle
 * first. Cases 1 and 8 use false to hold frames until their views are ready, and case 7 passes on
 * its owner's answer. Several cases detach themselves once their work is done, while others stay
 * registered and run on every frame.
 */
package app.notch;

import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zentenix.notchscreenview.customClockViews.AnalogClock;
import com.zentenix.notchscreenview.customClockViews.DigitalClock;
import com.telrevia.cook.R;

import cook.navigation.CookHomePeerActivity;

import java.util.Objects;
import java.util.concurrent.CancellationException;

import androidx.constraintlayout.widget.ConstraintSet;

public final class PreDrawHandler implements ViewTreeObserver.OnPreDrawListener {
    public final int kind;
    public final Object owner;

    public PreDrawHandler(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onPreDraw() {
        switch (this.kind) {
            case 0:
                GuardedTask deferredAction = (GuardedTask) this.owner;
                // A task that is no longer current is cancelled instead of run, and the frame
                // draws either way.
                if (!deferredAction.isCurrent()) {
                    deferredAction.cancel();
                    return true;
                }
                deferredAction.runGuarded(new ChargingCheckTask(deferredAction, 0));
                return true;
            case 1:
                CookHomePeerActivity cookHomePeerActivity = (CookHomePeerActivity) this.owner;
                // Each frame is cancelled until the page is attached. The listener is then removed
                // and that frame is drawn.
                if (!cookHomePeerActivity.pageAttached) {
                    return false;
                }
                cookHomePeerActivity.removePreDrawListener();
                return true;
            case 2:
                // A RuntimeException from the runnable is logged and the frame still draws.
                try {
                    ((Runnable) this.owner).run();
                } catch (RuntimeException e) {
                    Log.w("CookIslandOutline", "Outline sync failed", e);
                }
                return true;
            case 3:
                NotificationDismissal notificationDismissal = (NotificationDismissal) this.owner;
                // Acts only while the owner can run, its layout is attached and lastResetTime is
                // no later than cutoffTime. Otherwise the listener detaches without acting.
                if (notificationDismissal.canRun() && notificationDismissal.isLayoutAttached() && notificationDismissal.lastResetTime() <= notificationDismissal.cutoffTime) {
                    // Waits frame after frame until the MotionLayout rests at R.id.start with no
                    // layout pending on it or on targetLayout. It then detaches before calling
                    // onTransitionReached, so the callback fires once.
                    if (notificationDismissal.motionLayout.getCurrentState() == R.id.start && !notificationDismissal.motionLayout.isLayoutRequested()) {
                        View view = notificationDismissal.targetLayout;
                        if (view == null || !view.isLayoutRequested()) {
                            notificationDismissal.detachPreDraw();
                            notificationDismissal.onTransitionReached(notificationDismissal.transitionListener, notificationDismissal.motionLayout, R.id.start);
                        }
                    }
                } else {
                    notificationDismissal.detachPreDraw();
                }
                return true;
            case 4:
                ((NativeScene) this.owner).logState();
                return true;
            case 5:
                ((LayoutRefresher) this.owner).refresh();
                return true;
            case 6:
                StandByBinder standByBinder = (StandByBinder) this.owner;
                // Stays registered, letting each frame draw, until the binder is unbound and its
                // pager has been laid out. It then detaches, so the rest runs once.
                if (standByBinder.bound || !standByBinder.viewPager.isLaidOut()) {
                    return true;
                }
                standByBinder.unbindPreDraw();
                SharedPreferences sharedPreferences = standByBinder.prefs;
                String clockNumberKey = standByBinder.clockNumberKey;
                // The saved page defaults to 0 when clockNumberKey has no stored value.
                int savedPage = sharedPreferences.getInt(clockNumberKey, 0);
                AnalogClock analogClock = standByBinder.analogClock;
                if (analogClock != null) {
                    // floorMod keeps the analog page in 0..3 even when selectedPage is negative:
                    // -1 gives 3, where % would give -1.
                    boolean pageChanged = savedPage != Math.floorMod(analogClock.selectedPage, 4);
                    if (pageChanged) {
                        ViewPager2 viewPager2 = analogClock.viewPager;
                        // setCurrentItem runs now only if the clock's pager has been laid out;
                        // otherwise a DeferredAction is posted to that pager.
                        if (viewPager2.isLaidOut()) {
                            viewPager2.setCurrentItem(2, true);
                        } else {
                            viewPager2.post(new DeferredAction(analogClock, 0));
                        }
                    }
                    if (pageChanged) {
                        // The binder's own pager adapter is told that all data changed only when
                        // the page differed.
                        RecyclerView.Adapter adapter = standByBinder.viewPager.getAdapter();
                        Objects.requireNonNull(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    analogClock.callback = new ClockListenerSetter(standByBinder);
                    return true;
                }
                // Reached only without an analog clock, so digitalClock is used without a null
                // check and must be set here. Its index is compared as is, with no modulo.
                DigitalClock digitalClock = standByBinder.digitalClock;
                if (savedPage != digitalClock.selectedIndex) {
                    ViewPager2 viewPager22 = digitalClock.viewPager;
                    if (viewPager22.isLaidOut()) {
                        viewPager22.setCurrentItem(2, true);
                    } else {
                        viewPager22.post(new TaskRunnable2(digitalClock, 21));
                    }
                }
                digitalClock.callback = new ClockListenerSetter(standByBinder);
                return true;
            case 7:
                // The owner's updateNotch result decides whether this frame draws.
                return ((SideWindowManager) this.owner).updateNotch();
            case 8:
                CancelableOpening cancelableOpening = (CancelableOpening) this.owner;
                OpeningHost host = cancelableOpening.host;
                // A retired opening fails with a CancellationException and lets the frame draw.
                if (!cancelableOpening.isActive()) {
                    cancelableOpening.fail(new CancellationException("Weather opening owner retired"));
                    return true;
                }
                try {
                    MotionLayout layout = host.motionLayout();
                    View container = host.container();
                    View source = host.sourceView();
                    // The frame is cancelled and the check repeats on the next one until the
                    // motion layout is at R.id.start, nothing needs layout, the container has a
                    // positive size and the source is shown.
                    if (layout.getCurrentState() != R.id.start || layout.isLayoutRequested() || container.isLayoutRequested() || cancelableOpening.anchorView.isLayoutRequested() || container.getWidth() <= 0 || container.getHeight() <= 0 || !source.isShown()) {
                        return false;
                    }
                    RectF sourceBounds = new RectF();
                    boolean resolved = CookUtils.computeViewBoundsInRoot(source, sourceBounds);
                    OpeningHost currentHost = cancelableOpening.host;
                    // If the source's bounds cannot be resolved in the root, the opening is
                    // cancelled and finished as unsuccessful.
                    if (!resolved) {
                        if (cancelableOpening.isActive()) {
                            cancelableOpening.cancel();
                            currentHost.finishOpening(false);
                        }
                        return true;
                    }
                    RectF targetBounds = cancelableOpening.targetBounds;
                    // Offsets run from source to target, horizontal between centres and vertical
                    // between tops; for example, a target centre x of 200 and a source centre x of
                    // 180 give +20.
                    float centerX = targetBounds.centerX() - sourceBounds.centerX();
                    float top = targetBounds.top - sourceBounds.top;
                    // A difference within 1 pixel on x, top, width and height counts as aligned:
                    // the opening is cancelled and finished as successful, which ends the loop.
                    if (Math.abs(centerX) <= 1.0f && Math.abs(top) <= 1.0f && Math.abs(targetBounds.width() - sourceBounds.width()) <= 1.0f && Math.abs(targetBounds.height() - sourceBounds.height()) <= 1.0f) {
                        if (cancelableOpening.isActive()) {
                            cancelableOpening.cancel();
                            currentHost.finishOpening(true);
                        }
                        return true;
                    }
                    // Otherwise the shift is folded into the start constraint set. Each
                    // translation grows by the offset, and the size becomes the rounded target
                    // size, at least 1.
                    ConstraintSet constraintSet = layout.getConstraintSet(R.id.start);
                    int id = source.getId();
                    constraintSet.setTranslationX(id, source.getTranslationX() + centerX);
                    constraintSet.setTranslationY(id, source.getTranslationY() + top);
                    int width = Math.max(1, Math.round(targetBounds.width()));
                    constraintSet.getConstraint(id).layout.mWidth = width;
                    int height = Math.max(1, Math.round(targetBounds.height()));
                    constraintSet.getConstraint(id).layout.mHeight = height;
                    // Companion views move by the same offsets but keep their sizes, and null
                    // entries are skipped.
                    for (View companion : host.companionViews()) {
                        if (companion != null) {
                            int companionId = companion.getId();
                            constraintSet.setTranslationX(companionId, companion.getTranslationX() + centerX);
                            constraintSet.setTranslationY(companionId, companion.getTranslationY() + top);
                        }
                    }
                    // The updated set is applied and the start-to-end transition is reset. Layout
                    // is then requested and this frame cancelled, so the next pre-draw measures
                    // again; this repeats until the views are within 1 pixel.
                    layout.updateState(R.id.start, constraintSet);
                    layout.jumpToState(R.id.start);
                    layout.setTransition(R.id.start, R.id.end);
                    layout.requestLayout();
                    container.requestLayout();
                    layout.invalidate();
                    return false;
                } catch (RuntimeException e2) {
                    // Any RuntimeException fails the opening and lets the frame draw.
                    cancelableOpening.fail(e2);
                    return true;
                }
            case 9:
                WeatherReturn weatherReturn = (WeatherReturn) this.owner;
                // A retry posted by an earlier pass is withdrawn first, so at most one stays
                // queued.
                if (weatherReturn.hasPendingRetry) {
                    weatherReturn.rootLayout.removeCallbacks(weatherReturn.pendingTask);
                    weatherReturn.hasPendingRetry = false;
                }
                // offsetLeft counts passes and stops at Integer.MAX_VALUE instead of overflowing.
                // offsetRight and offsetTop below are capped the same way.
                if (weatherReturn.offsetLeft < Integer.MAX_VALUE) {
                    weatherReturn.offsetLeft++;
                }
                try {
                    // contentPhase records which branch this pass took: 2 when the owner changed,
                    // 3 when it is not yet ready.
                    if (!weatherReturn.isReady()) {
                        weatherReturn.contentPhase = 2;
                        weatherReturn.checkAndFail(new CancellationException("Weather return owner changed"));
                    } else if (!weatherReturn.checkReady()) {
                        weatherReturn.contentPhase = 3;
                        weatherReturn.resetForRetry(false);
                        // flags counts consecutive not-ready passes. Up to 8 retries are posted on
                        // the next animation frame, and none while stopped or while one is already
                        // queued. A ready pass resets flags to 0.
                        if (weatherReturn.flags < 8) {
                            weatherReturn.flags++;
                            if (!weatherReturn.stopped && !weatherReturn.hasPendingRetry) {
                                weatherReturn.hasPendingRetry = true;
                                weatherReturn.rootLayout.postOnAnimation(weatherReturn.pendingTask);
                            }
                        }
                    } else {
                        weatherReturn.flags = 0;
                        // hasError is set below when a frame callback is scheduled. If pinnability
                        // has changed since then, the wait is reset with resetForRetry(true)
                        // instead of continuing.
                        if (weatherReturn.hasError && weatherReturn.finished != PinnedReceipts.isPinnable(weatherReturn.rootLayout)) {
                            weatherReturn.contentPhase = 7;
                            weatherReturn.resetForRetry(true);
                            return true;
                        }
                        if (!weatherReturn.hasResult) {
                            weatherReturn.contentPhase = 4;
                        } else if (!weatherReturn.isLocationValid()) {
                            weatherReturn.contentPhase = 5;
                        } else {
                            SmallWeatherController weatherController = weatherReturn.params.host.host.weatherLifecycle;
                            long stamp;
                            // With no weather controller the stamp is -1, as recordLocation takes it.
                            if (weatherController == null) {
                                stamp = -1L;
                            } else {
                                SmallWeatherController.checkMainThread();
                                stamp = weatherController.updateCount;
                            }
                            // When the stamp equals timestamp, the first such pass schedules a
                            // frame callback under a new generation, and later passes only wait.
                            if (stamp == weatherReturn.timestamp) {
                                if (!weatherReturn.hasError) {
                                    weatherReturn.hasError = true;
                                    weatherReturn.generation++;
                                    if (weatherReturn.offsetRight < Integer.MAX_VALUE) {
                                        weatherReturn.offsetRight++;
                                    }
                                    WeatherFrameCallback frameCallback = new WeatherFrameCallback(weatherReturn, weatherReturn.generation, 0);
                                    boolean isPinnable = PinnedReceipts.isPinnable(weatherReturn.rootLayout);
                                    weatherReturn.finished = isPinnable;
                                    // The callback is delivered by a pin receipt when the root
                                    // layout is pinnable. Otherwise it is delivered by
                                    // postOnAnimation below API 29 (Q) or without hardware
                                    // acceleration, and in the remaining case by a frame commit
                                    // callback, which needs API 29.
                                    if (isPinnable) {
                                        weatherReturn.contentPhase = 9;
                                        weatherReturn.receipt = PinnedReceipts.pin(weatherReturn.rootLayout, new GenerationCheck(6, weatherReturn.generation, weatherReturn), frameCallback, new WeatherFrameCallback(weatherReturn, weatherReturn.generation, 1));
                                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !weatherReturn.rootLayout.isHardwareAccelerated()) {
                                        weatherReturn.contentPhase = 11;
                                        weatherReturn.rootLayout.postOnAnimation(frameCallback);
                                    } else {
                                        weatherReturn.contentPhase = 10;
                                        weatherReturn.viewTreeObserver.registerFrameCommitCallback(frameCallback);
                                    }
                                }
                                // Returning here still runs the finally block, so a snapshot is
                                // dispatched unless the owner is stopped.
                                return true;
                            }
                            weatherReturn.contentPhase = 6;
                        }
                        PinnedReceipt pinnedReceipt = weatherReturn.receipt;
                        int savedState = 2;
                        // Without a receipt, savedState keeps its previous value. With one, it
                        // takes the receipt's state, using stage instead when state is 3, and
                        // falls back to 2 when that value is 0 or reading it throws.
                        if (pinnedReceipt == null) {
                            savedState = weatherReturn.savedState;
                        } else {
                            try {
                                int state = pinnedReceipt.state;
                                if (state == 3) {
                                    state = pinnedReceipt.stage;
                                }
                                if (state != 0) {
                                    savedState = state;
                                }
                            } catch (RuntimeException e3) {
                            }
                        }
                        weatherReturn.savedState = savedState;
                        // The field is cleared before the old receipt is cancelled, so it no
                        // longer refers to a cancelled receipt.
                        PinnedReceipt pinnedReceipt2 = weatherReturn.receipt;
                        weatherReturn.receipt = null;
                        if (pinnedReceipt2 != null) {
                            pinnedReceipt2.cancel();
                        }
                        weatherReturn.hasResult = true;
                        weatherReturn.hasError = false;
                        weatherReturn.generation++;
                        weatherReturn.recordLocation();
                        if (weatherReturn.offsetTop < Integer.MAX_VALUE) {
                            weatherReturn.offsetTop++;
                        }
                        weatherReturn.rootLayout.postInvalidateOnAnimation();
                    }
                } catch (RuntimeException e4) {
                    weatherReturn.checkAndFail(e4);
                } finally {
                    // Runs on every exit from case 9, including early returns and caught failures,
                    // as long as the owner is not stopped.
                    if (!weatherReturn.stopped) {
                        weatherReturn.dispatchSnapshot(weatherReturn.getSnapshot());
                    }
                }
                return true;
            default:
                PositionTracker positionTracker = (PositionTracker) this.owner;
                // Both screen positions are read into the tracker's arrays before update runs, on
                // every frame.
                positionTracker.anchor.getLocationOnScreen(positionTracker.anchorLocation);
                positionTracker.target.getLocationOnScreen(positionTracker.targetLocation);
                positionTracker.update();
                return true;
        }
    }
}
