/*
 * Tracks one return transition of the small weather icon, bound to the root layout and icon view
 * taken from the task's host views. recordLocation stores the icon's screen position and size,
 * which isLocationValid later compares against. checkReady walks the weather controller's
 * conditions and stores a reason code, and isReady checks that the task still matches the live
 * views. resetForRetry and cancel both fold the pinned receipt's stage into savedState, drop the
 * receipt and bump generation. cancel also stops this object for good, must run on the main thread
 * and removes its callbacks and listeners.
 */
package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cook.display.CookOrientationRootLayout;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class WeatherReturn implements Cancelable {
    public int attempts;
    /**
     * Incremented on each retry and on cancel.
     */
    public long generation;
    public final Handler handler;
    public boolean hasError;
    public boolean hasPendingRetry;
    public boolean hasResult;
    public int height;
    public final ImageView imageView;
    public final ViewTransitionTask params;
    public PinnedReceipt receipt;
    public final int[] position = new int[2];
    /**
     * Holds 1 until checkReady runs. After that it is 2 when ready, or the controller's failure
     * code otherwise.
     */
    public int readyState = 1;
    public int offsetLeft;
    public int offsetTop;
    public int offsetRight;
    public int offsetBottom;
    /**
     * The restore stage reported by snapshots while no receipt is held. It is updated from the
     * receipt on retry and on cancel.
     */
    public int savedState = 1;
    public int screenX;
    public int screenY;
    public boolean stopped;
    /**
     * The status starts at 2. It becomes 5 when cancelled from 2, and 6 on failure unless it is 4.
     */
    public int tabState = 2;
    public long timestamp;
    public final int type;
    public final CookOrientationRootLayout rootLayout;
    public final FrameRunnable scheduledTask;
    public final FrameRunnable pendingTask;

    public final PreDrawHandler forceTask;

    public final ViewAttachListener postTask;
    public ViewTreeObserver viewTreeObserver;
    public int width;
    public final AtomicInteger pendingCount = new AtomicInteger();
    public final AtomicInteger completedCount = new AtomicInteger();
    public int contentPhase = 1;
    public boolean finished;
    public int flags;

    public WeatherReturn(ViewTransitionTask cancelableTask, Handler handler, int type) {
        this.scheduledTask = new FrameRunnable(this, 0);
        this.forceTask = new PreDrawHandler(this, 9);
        this.pendingTask = new FrameRunnable(this, 1);
        this.postTask = new ViewAttachListener(this, 21);
        this.params = cancelableTask;
        // The handler, root layout and icon are all required; a null one makes construction throw
        // a NullPointerException.
        this.handler = Objects.requireNonNull(handler);
        this.type = type;
        CookOrientationRootLayout cookOrientationRootLayout = cancelableTask.host.host.views.realSmallLayout;
        Objects.requireNonNull(cookOrientationRootLayout);
        this.rootLayout = cookOrientationRootLayout;
        ImageView imageView = cancelableTask.host.host.views.realIcon;
        Objects.requireNonNull(imageView);
        this.imageView = imageView;
    }

    public final void recordLocation() {
        // The position and size stored here become the baseline for isLocationValid.
        this.imageView.getLocationOnScreen(this.position);
        this.screenX = this.position[0];
        this.screenY = this.position[1];
        this.width = this.imageView.getWidth();
        this.height = this.imageView.getHeight();
        SmallWeatherController controller = this.params.host.host.weatherLifecycle;
        long controllerTimestamp;
        // A timestamp of -1 marks a missing controller. Otherwise it is the controller's
        // updateCount, read after its main-thread check.
        if (controller == null) {
            controllerTimestamp = -1L;
        } else {
            SmallWeatherController.checkMainThread();
            controllerTimestamp = controller.updateCount;
        }
        this.timestamp = controllerTimestamp;
    }

    public final void checkAndFail(RuntimeException runtimeException) {
        // This does nothing once stopped, so a failure after cancel is not reported.
        if (this.stopped) {
            return;
        }
        if (this.tabState != 4) {
            this.tabState = 6;
        }
        // cancel runs before fail, so the callbacks and receipt are released and the status is
        // settled when the task learns of the error.
        cancel();
        this.params.fail(runtimeException);
    }

    public final void dispatchSnapshot(ReturnSnapshot returnSnapshot) {
        // Reads the request epoch and the host generation; the values are not used further.
        try {
            ViewTransitionTask canceller = this.params;
            long epoch = canceller.token;
            long hostGeneration = canceller.host.generation;
        } catch (RuntimeException unused) {
        }
    }

    public final boolean isLocationValid() {
        this.imageView.getLocationOnScreen(this.position);
        // Returns true only when both screen coordinates and the size match what recordLocation
        // stored.
        return this.position[0] == this.screenX && this.position[1] == this.screenY && this.imageView.getWidth() == this.width && this.imageView.getHeight() == this.height;
    }

    public final ReturnSnapshot getSnapshot() {
        int status = this.tabState;
        int contentPhase = this.contentPhase;
        int readyState = this.readyState;
        boolean hasResult = this.hasResult;
        boolean hasError = this.hasError;
        boolean finished = this.finished;
        boolean hasReceipt = this.receipt != null;
        int offsetLeft = this.offsetLeft;
        int offsetTop = this.offsetTop;
        int offsetRight = this.offsetRight;
        int offsetBottom = this.offsetBottom;
        int attempts = this.attempts;
        int pending = this.pendingCount.get();
        int completed = this.completedCount.get();
        PinnedReceipt pinnedReceipt = this.receipt;
        // The restore stage is the receipt's state, or its stage when the state is 3. A value of 0
        // or an exception falls back to 2, and with no receipt savedState is used. For example,
        // state 3 with stage 5 gives 5.
        int restoreStage = 2;
        if (pinnedReceipt != null) {
            try {
                int state = pinnedReceipt.state;
                if (state == 3) {
                    state = pinnedReceipt.stage;
                }
                if (state != 0) {
                    restoreStage = state;
                }
            } catch (RuntimeException unused) {
            }
        } else {
            restoreStage = this.savedState;
        }
        return new ReturnSnapshot(this.type, status, contentPhase, readyState, hasResult, hasError, finished, hasReceipt, offsetLeft, offsetTop, offsetRight, offsetBottom, attempts, pending, completed, restoreStage);
    }

    public final void resetForRetry(boolean invalidate) {
        int currentAttempts = this.attempts;
        // The count stops at Integer.MAX_VALUE instead of overflowing.
        if (currentAttempts < Integer.MAX_VALUE) {
            this.attempts = currentAttempts + 1;
        }
        PinnedReceipt pinnedReceipt = this.receipt;
        int restoreStage;
        if (pinnedReceipt == null) {
            restoreStage = this.savedState;
        } else {
            try {
                restoreStage = pinnedReceipt.state;
                if (restoreStage == 3) {
                    restoreStage = pinnedReceipt.stage;
                }
                if (restoreStage == 0) {
                    restoreStage = 2;
                }
            } catch (RuntimeException unused) {
                restoreStage = 2;
            }
        }
        // Keeping the stage in savedState lets snapshots taken after the receipt is dropped still
        // report it.
        this.savedState = restoreStage;
        PinnedReceipt pinnedReceipt2 = this.receipt;
        // The field is cleared before the receipt is cancelled.
        this.receipt = null;
        if (pinnedReceipt2 != null) {
            pinnedReceipt2.cancel();
        }
        this.hasResult = false;
        this.hasError = false;
        this.generation++;
        // When asked, the root layout is told to redraw on the next animation frame.
        if (invalidate) {
            this.rootLayout.postInvalidateOnAnimation();
        }
    }

    // Each failed check stores its reason code in the controller's stateCode.
    public final boolean checkReady() {
        // The checks run in a fixed order and the first failure decides the code. Only when every
        // check passes is the code 2 and the result true. Without a controller, no code is
        // written.
        ViewTransitionTask canceller = this.params;
        NativeScene nativeScene = (NativeScene) canceller.host.host;
        SmallWeatherController controller = nativeScene.weatherLifecycle;
        boolean ready = false;
        if (controller != null) {
            SmallWeatherController.checkMainThread();
            try {
                if (canceller.target != controller.container) {
                    controller.stateCode = 3;
                } else {
                    SmallWeatherController.checkMainThread();
                    // The task's transition state must be the very object the controller holds,
                    // and must still equal a fresh capture.
                    boolean sameState = canceller.transitionState != null && canceller.transitionState == controller.currentSnapshot && canceller.transitionState.sameAs(controller.captureState());
                    if (!sameState) {
                        controller.stateCode = 4;
                    } else {
                        int visibilityReason = controller.getVisibilityReason();
                        // Any result other than 2 from getVisibilityReason is stored as the
                        // failure code.
                        if (visibilityReason != 2) {
                            controller.stateCode = visibilityReason;
                        } else {
                            CurrentWeather currentWeather = controller.currentModel;
                            if (currentWeather == null) {
                                controller.stateCode = 16;
                            } else if (controller.appliedModel != currentWeather) {
                                controller.stateCode = 17;
                            } else if (controller.container.isLayoutRequested()) {
                                controller.stateCode = 18;
                            } else if (controller.container.getWidth() <= 0 || controller.container.getHeight() <= 0) {
                                controller.stateCode = 19;
                            } else if (!controller.isVisibleOnScreen(controller.container)) {
                                controller.stateCode = 20;
                            } else if (controller.host.views.smallScroller.isLayoutRequested()) {
                                controller.stateCode = 21;
                            } else if (controller.host.views.realSmallLayout.isLayoutRequested()) {
                                controller.stateCode = 22;
                            } else if (!SmallWeatherController.isViewLaidOut(controller.host.views.realIcon)) {
                                controller.stateCode = 23;
                            } else if (controller.host.views.realCollapsedLayout.isLayoutRequested()) {
                                controller.stateCode = 24;
                            } else {
                                NativeScene controllerHost = (NativeScene) controller.host;
                                // The orientation state must be non-negative and equal to the
                                // notch state.
                                if (controllerHost.config.orientationState < 0 || controllerHost.config.orientationState != controllerHost.config.notchState) {
                                    controller.stateCode = 25;
                                } else if (controllerHost.views.realCollapsedLayout.getAlpha() < 0.999f) {
                                    controller.stateCode = 26;
                                } else if (SizeAnimator.findFor(controllerHost.views.realIcon) != null) {
                                    controller.stateCode = 27;
                                } else if (NotchViewRegistry.isOverlayVisible(controllerHost.views.smallScroller)) {
                                    controller.stateCode = 28;
                                } else {
                                    // The appearance setting, which defaults to 1, decides what
                                    // must be shown: 0 needs the icon, 1 needs both icon and
                                    // temperature, and 2 needs the temperature. Any other value
                                    // needs neither and fails with code 29.
                                    int appearance = controller.prefs.getInt("weather_small_appearance", 1);
                                    boolean showIcon = appearance == 0 || appearance == 1;
                                    boolean showTemperature = appearance == 1 || appearance == 2;
                                    if (!showIcon && !showTemperature) {
                                        controller.stateCode = 29;
                                    } else if (!showIcon || controller.isVisibleOnScreen(controller.iconView)) {
                                        if (!showIcon || controller.iconView.getDrawable() != null) {
                                            if (!showTemperature || controller.isVisibleOnScreen(controller.temperatureView)) {
                                                if (!showTemperature || controller.temperatureView.getText().length() != 0) {
                                                    controller.stateCode = 2;
                                                    ready = true;
                                                } else {
                                                    controller.stateCode = 33;
                                                }
                                            } else {
                                                controller.stateCode = 32;
                                            }
                                        } else {
                                            controller.stateCode = 31;
                                        }
                                    } else {
                                        controller.stateCode = 30;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                // Any RuntimeException during the checks is logged through the host and recorded
                // as code 34.
                controller.host.logActionFailure(e);
                controller.stateCode = 34;
            }
        }
        if (ready) {
            this.readyState = 2;
        } else {
            try {
                SmallWeatherController smallWeatherController = this.params.host.host.weatherLifecycle;
                // A missing controller or a stored 0 gives readyState 1, and so does an exception
                // while reading the code.
                int stateCode = smallWeatherController == null ? 1 : smallWeatherController.stateCode;
                this.readyState = stateCode == 0 ? 1 : stateCode;
            } catch (RuntimeException unused) {
                this.readyState = 1;
            }
        }
        return ready;
    }

    @Override
    public final void cancel() {
        // Only the main thread may cancel; any other thread gets an IllegalStateException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Weather return requires Main");
        }
        // Repeated calls do nothing, so the listeners and the receipt are released only once.
        if (this.stopped) {
            return;
        }
        if (this.tabState == 2) {
            this.tabState = 5;
        }
        // The snapshot is taken before any field changes, so it describes the state at the moment
        // of cancelling.
        ReturnSnapshot snapshot = getSnapshot();
        this.stopped = true;
        this.generation++;
        // Removes scheduled work from both the handler and the root layout's queue.
        this.handler.removeCallbacks(this.scheduledTask);
        this.rootLayout.removeCallbacks(this.pendingTask);
        this.hasPendingRetry = false;
        PinnedReceipt pinnedReceipt = this.receipt;
        int restoreStage = 2;
        if (pinnedReceipt == null) {
            restoreStage = this.savedState;
        } else {
            try {
                int state = pinnedReceipt.state;
                if (state == 3) {
                    state = pinnedReceipt.stage;
                }
                if (state != 0) {
                    restoreStage = state;
                }
            } catch (RuntimeException unused) {
            }
        }
        this.savedState = restoreStage;
        PinnedReceipt pinnedReceipt2 = this.receipt;
        this.receipt = null;
        if (pinnedReceipt2 != null) {
            pinnedReceipt2.cancel();
        }
        ViewTreeObserver viewTreeObserver = this.viewTreeObserver;
        // The pre-draw listener is removed only from a live observer, since a dead
        // ViewTreeObserver throws on removal.
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            this.viewTreeObserver.removeOnPreDrawListener(this.forceTask);
        }
        this.viewTreeObserver = null;
        this.rootLayout.removeOnAttachStateChangeListener(this.postTask);
        dispatchSnapshot(snapshot);
    }

    public final boolean isReady() {
        // Returns true only when this object is not stopped and the host still holds the same
        // small state for this token, target and transition state. The host's root layout and icon
        // must also still be these instances, both must be attached, and they must share one root
        // view.
        return !this.stopped && this.params.host.isSameSmallState(this.params.token, this.params.target, this.params.transitionState) && this.params.host.host.views.realSmallLayout == this.rootLayout && this.params.host.host.views.realIcon == this.imageView && this.rootLayout.isAttachedToWindow() && this.imageView.isAttachedToWindow() && this.imageView.getRootView() == this.rootLayout.getRootView();
    }
}
