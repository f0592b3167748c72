/*
 * Drives the notch overlay for incoming and ongoing calls reported through the accessibility
 * service. It owns the call views, an artwork motion controller, a chronometer window controller
 * and a VoipManager that reports call events back through callbacks. Entry points that check the
 * thread must run on the main looper. Asynchronous steps are wrapped in VoipContinuation objects
 * bound to this controller, and collapse and requestPhase check isCurrent so that work for a
 * replaced call is dropped. The current call lives in activeCall, activeId, activeKeyValue and
 * phase; close tears everything down once and leaves the controller inactive.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CancellationException;

public final class CallOverlayController implements AutoCloseable {
    public final NativeScene host;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the VoipContinuation objects still in flight; cancelPending cancels each of them from
     * a copy of this list.
     */
    public final ArrayList pendingTasks = new ArrayList();
    public String activeKey;
    public final ArtworkMotionController overlayController;
    public long epoch;
    /**
     * Counts cancelPending calls, while teardowns below counts reset calls.
     */
    public volatile long cancelCount;
    public long teardowns;
    public volatile boolean closed;
    public volatile int activeId;
    public volatile CallEvent activeCall;
    /**
     * Compared with the call notification's key in isCurrent; a null value here matches only a
     * null key.
     */
    public volatile String activeKeyValue;
    /**
     * Phase of the current call, starting at UNKNOWN, so requestPhase for INCOMING fails until it
     * becomes INCOMING, while the other layouts pass that check.
     */
    public volatile VoipState phase = VoipState.UNKNOWN;
    public volatile VoipManager gestureController;
    public volatile long lastUpdate;
    public final ChronometerController windowController;
    public final NativeCallViews2 views;

    /**
     * Must be called on the main thread after the resident service is installed. Parts are built
     * in this order: views, motion controller, window controller. The two pages are created and
     * wired before the VoipManager is attached.
     */
    public CallOverlayController(NativeScene host) {
        requireMainThread();
        this.host = Objects.requireNonNull(host);
        if (!host.config.isResidentServiceInstalled()) {
            throw new IllegalStateException("Actual native windows must precede VoIP subscription");
        }
        this.views = new NativeCallViews2(host);
        this.overlayController = new ArtworkMotionController(host, this.views, this);
        this.windowController = new ChronometerController(host.service, this.views, new ConditionSupplier4(this, 0), new ConditionSupplier4(this, 1), new ConditionSupplier4(this, 2), new StateResetRunnable(this, 1));
        // Any failure in this block is caught, including the non-MyAccesibilityService case thrown
        // below. The window controller, motion controller and views are then closed in reverse
        // order of creation before the error is rethrown wrapped.
        try {
            this.views.ensureIncomingPage();
            this.views.ensureOngoingPage();
            bindClickListeners();
            AccessibilityService service = host.service;
            if (service instanceof MyAccesibilityService) {
                this.gestureController = new VoipManager((MyAccesibilityService) service, new CallEventHandler(this, 1), new ResultDispatcher2(this, 8), new StateResetRunnable(this, 0));
                return;
            }
            throw new IllegalStateException("Actual accessibility owner required");
        } catch (Exception e) {
            this.windowController.close();
            this.overlayController.close();
            this.views.close();
            throw new IllegalStateException("Cannot bind actual OtherCall owner", e);
        }
    }

    /**
     * Accepts either a Bitmap or a Drawable; any other object, null included, clears the image.
     */
    public static void setImageOrDrawable(ImageView imageView, Object image) {
        if (image instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) image);
        } else if (image instanceof Drawable) {
            imageView.setImageDrawable((Drawable) image);
        } else {
            imageView.setImageDrawable((Drawable) null);
        }
    }

    public static void requireMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Actual VoIP owner requires Main");
        }
    }

    /**
     * Does nothing without an active call. Otherwise the continuation starts with a
     * FlagSupplier(0) condition and a LaunchTask that holds the open and primary flags and the
     * call captured at this point.
     */
    public final void startTransition(boolean primary, boolean open) {
        requireMainThread();
        CallEvent callEvent = this.activeCall;
        if (callEvent != null) {
            VoipContinuation continuation = new VoipContinuation(this, new ErrorForwardingCallback(this, 3));
            continuation.start(callEvent, new FlagSupplier(0), new LaunchTask(this, open, callEvent, primary, continuation), new DispatchRunnable5(continuation, 6), false);
        }
    }

    /**
     * Wires nine click dispatchers, indexed 0 to 8 by view, to the incoming buttons, the ongoing
     * action button, the cut card and icon, and both pages' roots and backgrounds. The incoming
     * root also gets a swipe gesture detector, and both backgrounds get long-click handlers.
     */
    public final void bindClickListeners() {
        NativeCallViews2 callViews = this.views;
        CallLayoutHolder holder = callViews.ensureIncomingPage();
        CallNotchViews ongoingPage = callViews.ensureOngoingPage();
        ((View) holder.primaryButton).setOnClickListener(new ClickDispatcher4(this, 0));
        ((View) holder.secondaryButton).setOnClickListener(new ClickDispatcher4(this, 1));
        ongoingPage.actionButton.setOnClickListener(new ClickDispatcher4(this, 2));
        callViews.ongoingCutCard.setOnClickListener(new ClickDispatcher4(this, 3));
        callViews.ongoingCutIcon.setOnClickListener(new ClickDispatcher4(this, 4));
        FlexibleRelativeLayout incomingLayout = (FlexibleRelativeLayout) holder.root;
        incomingLayout.setOnClickListener(new ClickDispatcher4(this, 5));
        View incomingBackground = (View) holder.background;
        incomingBackground.setOnClickListener(new ClickDispatcher4(this, 6));
        ongoingPage.layout.setOnClickListener(new ClickDispatcher4(this, 7));
        View ongoingBackground = ongoingPage.background;
        ongoingBackground.setOnClickListener(new ClickDispatcher4(this, 8));
        incomingLayout.setOnTouchListener(new TouchHandler(new GestureDetector(this.host.service, new SwipeListener(new DelayedCall(this, 0), incomingLayout)), 8));
        incomingBackground.setOnLongClickListener(new LongClickListener(this, 0));
        ongoingBackground.setOnLongClickListener(new LongClickListener(this, 1));
    }

    @Override
    public final void close() {
        Exception failure;
        requireMainThread();
        // Runs at most once, because later calls see closed and return. reset runs first so that
        // pending continuations and motions are cancelled before any part is released.
        if (!this.closed) {
            reset();
            this.windowController.close();
            // Set before the remaining releases, so isActive and isCurrent report false for any
            // callback that runs during them.
            this.closed = true;
            this.activeCall = null;
            this.activeKey = null;
            Exception exc = null;
            // Each release below is attempted even if an earlier one fails. The first exception is
            // kept, later ones are added to it as suppressed, and the result is rethrown wrapped
            // at the end. gestureController ends up null on every path.
            try {
                if (this.gestureController != null) {
                    this.gestureController.close();
                }
                failure = null;
            } catch (Exception e) {
                failure = e;
                this.gestureController = null;
            } catch (Throwable th) {
                this.gestureController = null;
                throw th;
            }
            this.gestureController = null;
            try {
                this.overlayController.close();
            } catch (Exception e) {
                if (failure == null) {
                    failure = e;
                } else {
                    failure.addSuppressed(e);
                }
            }
            // Only while the host's service is still active, each of the two call pages is passed
            // to startCall with false.
            if (this.host.isActiveService(this.host.service)) {
                NotchLayoutType[] voipPages = new NotchLayoutType[]{NotchLayoutType.INCOMING_OTHER_CALL, NotchLayoutType.ONGOING_OTHER_CALL};
                for (int i = 0; i < 2; i++) {
                    try {
                        this.host.startCall(voipPages[i], false, new ErrorForwardingCallback(this, 4));
                    } catch (Exception e) {
                        if (failure == null) {
                            failure = e;
                        } else {
                            failure.addSuppressed(e);
                        }
                    }
                }
            }
            try {
                this.views.close();
            } catch (Exception e) {
                if (failure == null) {
                    failure = e;
                } else {
                    failure.addSuppressed(e);
                }
            }
            if (failure != null) {
                exc = failure;
            }
            if (exc != null) {
                throw new IllegalStateException("Actual VoIP owner release failed", exc);
            }
        }
    }

    /**
     * Returns false unless the controller is active, the event is valid, the resident service is
     * installed and VoIP is enabled. The during-game preference is chosen by the event state and
     * defaults to true. When that preference is false, the call shows only if game mode is not
     * active. Example: an ONGOING call with that key set to false while game mode is active
     * returns false.
     */
    public final boolean shouldShowCall(CallEvent callEvent) {
        if (!isActive() || callEvent == null || !callEvent.isValid() || !this.host.config.isResidentServiceInstalled() || this.gestureController == null || !this.gestureController.isVoipEnabled()) {
            return false;
        }
        String incomingGameKey = callEvent.state == VoipState.INCOMING ? "key_show_incoming_call_during_game" : "key_show_ongoing_call_during_game";
        NativeScene scene = this.host;
        return ((SharedPreferences) scene.prefs.secondary).getBoolean(incomingGameKey, true) || !GameModeDetector.isGameModeActive(scene.service, (SharedPreferences) scene.prefs.secondary, scene.config.packageKey);
    }

    /**
     * Unlike most entry points this does not check the thread. A call that is missing or no longer
     * current fails the continuation with a CancellationException instead of starting it.
     */
    public final void collapse(CallLayoutType layoutType) {
        CallEvent callEvent = this.activeCall;
        VoipContinuation continuation = new VoipContinuation(this, new ErrorForwardingCallback(this, 2));
        if (callEvent == null || !isCurrent(callEvent)) {
            continuation.fail(new CancellationException("Actual collapse caller retired"));
            return;
        }
        continuation.start(callEvent, new CallStartAction(this, callEvent, 0), new CallPhaseAction(this, continuation, layoutType, 0), new DispatchRunnable5(continuation, 0), false);
    }

    /**
     * Requires this controller to be open, the host's service to be active, and that service to be
     * the instance MyAccesibilityService currently reports.
     */
    public final boolean isActive() {
        return !this.closed && this.host.isActiveService(this.host.service) && this.host.service == MyAccesibilityService.activeInstance();
    }

    public final void onError(Exception exc) {
        this.host.logActionFailure(exc);
    }

    /**
     * Pending window work is cancelled and the ongoing animation paused before the deferred
     * dismissal is scheduled on a new continuation that reports to callback.
     */
    public final void dismissWith(ResultCallback12 callback) {
        this.windowController.cancelPending();
        this.views.ongoingLottie.pauseAnimation();
        VoipContinuation continuation = new VoipContinuation(this, callback);
        continuation.defer(new DelayedCall(this, 1), new DelayedTask4(this, continuation, 0));
    }

    /**
     * Always returns the continuation. It is failed with a CancellationException when there is no
     * call, the call is not current, or the layout disagrees with phase.
     */
    public final VoipContinuation requestPhase(CallLayoutType layoutType, ResultCallback12 callback) {
        boolean matchesPhase = true;
        requireMainThread();
        CallEvent callEvent = this.activeCall;
        VoipContinuation continuation = new VoipContinuation(this, callback);
        // The layout must be INCOMING exactly when phase is INCOMING. Example: INCOMING while
        // phase is ONGOING gives true != false, so the request fails; ONGOING while phase is
        // UNKNOWN gives false == false and passes.
        if (callEvent == null || (layoutType == CallLayoutType.INCOMING) != (this.phase == VoipState.INCOMING)) {
            matchesPhase = false;
        }
        if (matchesPhase && isCurrent(callEvent)) {
            continuation.start(callEvent, new FlagSupplier(0), new CallPhaseAction(this, continuation, layoutType, 1), new DispatchRunnable5(continuation, 6), false);
            return continuation;
        }
        continuation.fail(new CancellationException("Actual VoIP phase changed"));
        return continuation;
    }

    /**
     * Code 27 selects the incoming page and 28 the ongoing page; any other value throws. The
     * NotchSettings pairs that page's root and MotionLayout with suppliers bound to the chosen
     * side.
     */
    public final NotchSettings createPage(int i) {
        requireMainThread();
        boolean incoming = i == 27;
        if (incoming || i == 28) {
            NativeCallViews2 runtime = this.views;
            FlexibleRelativeLayout rootLayout = incoming ? (FlexibleRelativeLayout) runtime.ensureIncomingPage().root : runtime.ensureOngoingPage().layout;
            return new NotchSettings(rootLayout, incoming ? (MotionLayout) runtime.ensureIncomingPage().motionLayout : runtime.ensureOngoingPage().motionLayout, new CallStateSupplier(this, incoming), new DispatchTask4(this, incoming, 3));
        }
        throw new IllegalArgumentException("Actual OtherCall page required");
    }

    /**
     * A call is current only while the controller is active and the call is the same object as
     * activeCall. It must also still be valid, and its id and notification key must match the
     * stored activeId and activeKeyValue.
     */
    public final boolean isCurrent(CallEvent callEvent) {
        return isActive() && callEvent != null && callEvent == this.activeCall && callEvent.isValid() && this.activeId == callEvent.id && Objects.equals(this.activeKeyValue, callEvent.notification.getKey());
    }

    public final boolean isVisibleOnLock(CallEvent callEvent) {
        if (!shouldShowCall(callEvent)) {
            return false;
        }
        // For the current call the controller's phase decides whether it counts as incoming;
        // otherwise the event's own state decides. An incoming call is hidden only when the
        // lock-screen preference is off and the device is locked.
        if ((isCurrent(callEvent) ? this.phase == VoipState.INCOMING : callEvent.state == VoipState.INCOMING) && !((SharedPreferences) this.host.prefs.secondary).getBoolean("key_show_incoming_call_on_lock_screen", true) && this.host.isDeviceLocked()) {
            return false;
        }
        return true;
    }

    public final void refreshCurrent() {
        requireMainThread();
        if (isActive() && this.activeCall != null) {
            CallEvent callEvent = this.activeCall;
            VoipContinuation continuation = new VoipContinuation(this, new ErrorForwardingCallback(this, 0));
            // The background callable works on the call captured here, and its result goes to
            // DispatchConsumer with the same call and continuation. The task is added to the
            // continuation's children before it is submitted to the host's single executor.
            DispatchingFutureTask task = new DispatchingFutureTask(continuation, new BackgroundCallable(this, 12, callEvent), new DispatchConsumer(this, callEvent, continuation, 28), 6);
            continuation.children.add(new CancelAction(task, 7));
            this.host.singleExecutor.execute(task);
        }
    }

    /**
     * Expects activeCall to be set, since its id is read. Fills both pages and the extra incoming
     * views from info.
     */
    public final void render(NotificationViews info, VoipState state) {
        Object icon;
        CallLayoutHolder holder = this.views.ensureIncomingPage();
        CallNotchViews runtime = this.views.ensureOngoingPage();
        // For ACTIVE or ONGOING calls whose id is 5 or 7 the small icon is used. Otherwise the
        // large icon is used, falling back to the small one when it is null.
        if ((state == VoipState.ACTIVE || state == VoipState.ONGOING) && (this.activeCall.id == 5 || this.activeCall.id == 7)) {
            icon = info.icon;
        } else {
            icon = info.largeIcon;
            if (icon == null) {
                icon = info.icon;
            }
        }
        setImageOrDrawable((ImageView) holder.contactIcon, icon);
        setImageOrDrawable(runtime.contactIcon, icon);
        setImageOrDrawable(this.views.incomingIcon, icon);
        setImageOrDrawable((ImageView) holder.badgeIcon, info.icon);
        setImageOrDrawable((ImageView) runtime.extraView, info.icon);
        setImageOrDrawable(this.views.incomingAppLogo, info.icon);
        ((TextView) holder.titleView).setText(info.title);
        ((TextView) holder.titleView).setSelected(true);
        ((TextView) holder.textView).setText(info.text);
        this.views.incomingTitle.setText(info.title);
        this.views.incomingTitle.setSelected(true);
        this.views.incomingText.setText(info.text);
        runtime.secondaryText.setText(info.title);
        runtime.secondaryText.setSelected(true);
        this.views.ongoingCutCard.setVisibility(View.GONE);
        // The action button is GONE (8) only for id 11 with neither a footer nor a big content
        // view, and VISIBLE (0) otherwise.
        runtime.actionButton.setVisibility((this.activeCall.id == 11 && info.footer == null && info.bigContentView == null) ? 8 : 0);
        // Elapsed time is formatted only for ONGOING and written to both duration views.
        if (state == VoipState.ONGOING) {
            String format = ChronometerController.formatElapsed(this.host.service, this.activeCall.id);
            runtime.primaryText.setText(format);
            this.views.ongoingDuration.setText(format);
        }
    }

    public final void cancelPending() {
        this.cancelCount++;
        // Iterates a copy, so cancel may remove entries from pendingTasks without disturbing the
        // loop.
        Iterator it = new ArrayList(this.pendingTasks).iterator();
        while (it.hasNext()) {
            ((VoipContinuation) it.next()).cancel();
        }
    }

    /** Runs task on the main thread after the work already posted there. */
    public final void enqueue(Runnable task) {
        this.mainHandler.post(task);
    }

    /**
     * Cancels pending continuations, counts the teardown, then stops motion for both call layouts.
     */
    public final void reset() {
        cancelPending();
        this.teardowns++;
        CallLayoutType incoming = CallLayoutType.INCOMING;
        this.overlayController.cancelCallMotionOf(incoming);
        this.overlayController.cancelCallMotionOf(CallLayoutType.ONGOING);
    }
}
