/*
 * Handles touches on the collapsed island views of an accessibility overlay and turns them into
 * feature actions. onTouch copies each event, lets a horizontal drag on the empty collapsed island
 * wobble the overlay window, and otherwise feeds the gesture detector and steps the media volume
 * during a press-and-hold drag. handleGesture (long press), handleTapRelease (release) and
 * routeTapAction (confirmed tap) choose a feature by island type, and most of them end in dispatch
 * with a numbered code. The handle, event copy and continuation of the last tap are shared state,
 * and cancelPending clears them on each ACTION_DOWN, on cancel and in close. The constructor and
 * close must run on the main looper.
 */
package app.notch;

import androidx.appcompat.view.ContextThemeWrapper;
import android.accessibilityservice.AccessibilityService;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView;
import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import cook.display.CookOrientationRootLayout;

import java.util.Objects;
import java.util.concurrent.Future;

/**
 * Routes touches on the resident island views to the gesture detector, volume adjustment
 * and the feature sessions that handle taps and swipes.
 */
public final class IslandTouchController implements View.OnTouchListener, AutoCloseable {

    /** View that received the current touch sequence. */
    public View touchedView;

    /**
     * Supplies the accessibility service, the island views, the visibility owner and the
     * notification windows used for routing.
     */
    public final NativeWindowOwner environment;
    /**
     * Scene that answers preference reads and the active-service check, and that owns the single
     * executor, the volume session and the feature owners used by routeTapAction.
     */
    public final NativeScene context;
    /**
     * Installed on the small scroller by the constructor; close removes it only while the scroller
     * still holds this same instance.
     */
    public final NotifController interactionHost;
    // True while a press-and-hold drag adjusts the media volume.
    public       boolean volumeHoldActive;
    /**
     * Built with the accessibility service as its context and a listener bound to this controller;
     * besides real events it receives synthetic ACTION_CANCEL copies whenever a wobble drag takes
     * over a move, and once more in close.
     */
    public final GestureDetector gestureDetector;
    /**
     * Island views shared with the environment; touch listeners are attached to them here and
     * removed from them in close.
     */
    public final NotchViews views;

    /**
     * Set once by close; onTouch, handleGesture and handleTapRelease return early once it is true,
     * so a closed controller ignores late events.
     */
    public boolean closed;
    /**
     * Raw X of the last move seen in press-and-hold mode; each new move is compared with it to
     * pick the volume direction.
     */
    public float              lastRawX;
    /**
     * Owned copy of the most recent event; it is recycled before being replaced and again in
     * close, where it seeds the synthetic cancel.
     */
    public        MotionEvent lastEvent;
    /**
     * Bound to the main looper; close removes every callback and message still queued on it.
     */
    public final  Handler     mainHandler;
    /** Incremented whenever pending work is cancelled. */
    public long                                       gestureGeneration;

    /** Task submitted for the last tap release. */
    public Future<?>                                  pendingHandle;
    /** Copy of the released MotionEvent, recycled once its task finishes. */
    public       MotionEvent                  pendingEvent;
    /** Continuation handle of the running session request. */
    public Cancelable                           pendingContinuation;
    /**
     * Bound feature session: dispatch starts gestures on it, cancelPending releases it,
     * handleTapRelease routes the session-owned tap types to it, and the weather swipe in
     * handleGesture needs it. close sets it to null.
     */
    public NotchBinding session;
    /** The tap frames (clock, music, weather) of the session's gesture authority. */
    public AuthorityNodeHolder hub;
    /**
     * Target of code 2 dispatches (notification taps); dispatch drops code 2 while this is null.
     */
    public InputAuthority    inputAuthority;
    /**
     * Target of code 7 dispatches, which also need a non-null NotifOptions; otherwise dispatch
     * returns without effect.
     */
    public PendingTaskSet chargingAuthority;

    /**
     * Maps the four call island types to their small layout types and returns null for every other
     * type, so callers use null to mean the island is not a call island.
     */
    public static NotchLayoutType toActiveType(IslandType function) {
        if (function == IslandType.OtherIncomingCall){
            return NotchLayoutType.INCOMING_OTHER_CALL;
        }
        if (function == IslandType.SystemIncomingCall) {
            return NotchLayoutType.INCOMING_SYSTEM_CALL;
        }
        if (function == IslandType.OtherOngoingCall){
            return NotchLayoutType.ONGOING_OTHER_CALL;
        }
        if (function == IslandType.SystemOngoingCall) {
            return NotchLayoutType.ONGOING_SYSTEM_CALL;
        }
        return null;
    }

    /**
     * Order matters: the detector and main handler are created first, then checkMainThread throws
     * off the main looper before any shared state is changed.
     */
    public IslandTouchController(NativeScene context, NativeWindowOwner environment) {
        MyAccesibilityService service = environment.service;
        this.gestureDetector = new GestureDetector(service, new VolumeGestureListener(this));
        mainHandler          = new Handler(Looper.getMainLooper());
        checkMainThread();
        this.environment = environment;
        this.context     = context;
        this.views       = environment.views;
        // The tap-authority host receives a DelayedRunnable bound to this controller and is later
        // installed on the small scroller.
        this.interactionHost = new NotifController(
                new DelayedRunnable(this, 21)
        );
        ResidentInputHandler inputHandler = new ResidentInputHandler(this, 22);
        // The page manager keeps static state, so it is rebound only on the main thread; any other
        // thread throws before the static fields are touched.
        if (!NotchPageManager.isMainThread()) {
            throw new IllegalStateException("Resident environment lifecycle requires the main thread");
        }
        AccessibilityService registeredService = inputHandler.getAccessibilityService();
        // A handler that reports no service fails here with a NullPointerException carrying the
        // given message, before the static state is replaced.
        Objects.requireNonNull(registeredService, "actual service identity");
        // Resets the static page-manager state and binds it to this handler and service whenever
        // either differs from what is stored; inputHandler is created just above, so it never
        // equals the stored handler.
        if (NotchPageManager.environment != inputHandler || NotchPageManager.accessibilityService != registeredService) {
            NotchPageManager.resetState();
            NotchPageManager.environment = inputHandler;
            NotchPageManager.accessibilityService = registeredService;
        }
        // Lets the small scroller forward its interactions to the host; close clears this only
        // while the scroller still holds this host.
        views.smallScroller.setInteractionHost(interactionHost);

        CookOrientationRootLayout emptySmall =
                views.emptySmallLayout;
        // The empty collapsed layout is optional; when it or its "layoutEmptyCollapsed" child is
        // missing, only the real collapsed layout gets this listener.
        if (emptySmall != null) {
            View     comLayer = IdleFeedbackHelper.findViewByName(emptySmall, "layoutEmptyCollapsed");
            if (comLayer != null) comLayer.setOnTouchListener(this);
        }
        DynamicNotchScroller smallScroller = views.smallScroller;
        // Links the scroller back to this controller and to the view it long-presses; close clears
        // both links only while the scroller still points here.
        smallScroller.longPressTarget = views.realCollapsedLayout;
        smallScroller.touchController = this;
        views.realCollapsedLayout.setOnTouchListener(this);
    }

    /**
     * Compares loopers by identity and throws on any thread other than the main one; close and
     * handleGesture call it.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Island input requires Main");
        }
    }

    /**
     * Sends one gesture to the authority chosen by touchCode: 2 goes to inputAuthority, 7 to
     * chargingAuthority, 3 (or 1 on a Quick island) to the volume session, and any other code to
     * session.startGesture. For example, a Quick tap with code 1 opens the volume session even
     * while session is null. The returned continuation is kept so cancelPending can stop it.
     */
    public final void dispatch(int touchCode, GestureSnapshot sampleGesture, NotifOptions calendarDirection) {
        // A gesture whose target is no longer active is dropped before any authority is consulted.
        if (!sampleGesture.isActiveTarget()) return;
        if (touchCode == 2 && inputAuthority == null) return;
        boolean geographicTransaction = touchCode == 7;
        if (geographicTransaction && (chargingAuthority == null || calendarDirection == null)) return;
        // Code 1 on a Quick island counts as a volume request, so it skips the session check
        // below.
        boolean userAdjustVolume = touchCode == 3
                || (touchCode == 1 && sampleGesture.dynamicFunction == IslandType.Quick);
        // Every path other than notification, volume and code 7 needs a bound session; without one
        // the gesture is dropped.
        if (touchCode != 2 && !userAdjustVolume && !geographicTransaction && session == null) {
            IslandType coexistFunction = sampleGesture.dynamicFunction;
            String.valueOf(coexistFunction);
            return;
        }
        IslandType coexistFunction = sampleGesture.dynamicFunction;
        String.valueOf(coexistFunction);
        // One-element arrays let TaskCallback4 report completion and read the continuation;
        // completed[0] can turn true inside the call itself if the authority finishes at once.
        boolean[] completed = {false};
        Cancelable[] stash = {null};
        try {
            TaskCallback4 after =
                    new TaskCallback4(this, completed, stash, sampleGesture, touchCode);
            // Exactly one authority is called, in this priority: code 2, then code 7, then volume,
            // then the session.
            Cancelable stamp = touchCode == 2
                    ? inputAuthority.dispatchEvent(sampleGesture.event, after)
                    : geographicTransaction
                    ? chargingAuthority.scheduleTask(calendarDirection, after)
                    : userAdjustVolume
                    ? context.volumeSession.open(after)
                    : session.startGesture(touchCode, sampleGesture, after);
            // stash[0] is filled only after the call returns, so a callback that runs
            // synchronously sees null. A null continuation throws here and lands in the catch, so
            // nothing is stored.
            stash[0] = Objects.requireNonNull(stamp, "actual input continuation cancellation");
            // Code 7 needs the view to still be attached and valid; every other code uses the
            // active-target check.
            boolean initialStillActive = geographicTransaction
                    ? sampleGesture.isAttachedAndValid()
                    : sampleGesture.isActiveTarget();
            // An unfinished continuation whose target is still active becomes pendingContinuation,
            // so the next ACTION_DOWN or close can cancel it.
            if (!completed[0] && initialStillActive) {
                pendingContinuation = stamp;
            } else if (!completed[0]) {
                // Unfinished but the target went away, so it is cancelled at once; a finished
                // continuation is simply dropped.
                stamp.cancel();
            }
        } catch (Exception faulty) {
            // Any failure in building the callback or calling an authority ends the dispatch
            // without rethrowing.
            String.valueOf(faulty);
        }
    }

    /**
     * Releases the touch bindings and pending work. Idempotent.
     */
    @Override
    public final void close() {
        // The thread check runs before the flag is set, so a call from the wrong thread throws and
        // leaves the controller open.
        checkMainThread();
        if (closed) return;
        closed = true;

        // Pending work is cancelled first and its failures are swallowed, so the listener and
        // static-state cleanup below still run.
        try {
            cancelPending();
        } catch (Exception unsureFaulty) {
            String.valueOf(unsureFaulty);
        }

        // A null token removes every callback and message posted to the main handler, not just
        // those of one runnable.
        mainHandler.removeCallbacksAndMessages(null);

        // Only needed when a touch sequence was seen; the detector then gets a cancel made from a
        // copy, so any half-finished gesture ends without firing.
        if (lastEvent != null) {
            View       comLayer = views.realCollapsedLayout;
            // Let the gesture detector end the current gesture with a cancel event.
            MotionEvent stolenCause = MotionEvent.obtain(lastEvent);
            try {
                stolenCause.setAction(MotionEvent.ACTION_CANCEL);
                gestureDetector.onTouchEvent(stolenCause);
            } finally {
                stolenCause.recycle();
            }
            // The stored copy is owned by this controller, so it is recycled here after the
            // synthetic cancel has used it.
            lastEvent.recycle();
            lastEvent = null;
        }

        views.emptyCollapsedLayout.setOnTouchListener(null);
        views.realCollapsedLayout.setOnTouchListener(null);
        DynamicNotchScroller smallDecorator = views.smallScroller;
        // Another controller may have taken over the scroller since, so the links are cleared only
        // while they still point to this instance.
        if (smallDecorator.touchController == this) {
            smallDecorator.longPressTarget = null;
            smallDecorator.touchController = null;
        }
        if (smallDecorator.getInteractionHost() == interactionHost) {
            views.smallScroller.setInteractionHost(null);
        }
        MyAccesibilityService serviceIdentity = environment.service;
        // Like the constructor, the static page-manager state is only touched on the main thread.
        if (!NotchPageManager.isMainThread()) {
            throw new IllegalStateException("Resident environment lifecycle requires the main thread");
        }
        Objects.requireNonNull(serviceIdentity, "serviceIdentity");
        // The static state is reset only while it belongs to this controller's service, leaving
        // state bound to another service untouched.
        if (NotchPageManager.accessibilityService == serviceIdentity) {
            NotchPageManager.resetState();
        }

        // With the authorities gone, any late dispatch returns early at its null checks.
        session = null;inputAuthority = null; chargingAuthority = null;
        touchedView = null;
    }

    /**
     * Cancels the submitted task, recycles the pending event and cancels the running continuation.
     */
    public final void cancelPending() {
        // The bumped counter is compared by tasks that captured the earlier value in submitAsync.
        gestureGeneration++;    // tasks of the old generation are ignored
        if (pendingHandle != null) {
            // cancel(true) also interrupts the task if it is already running on the executor.
            pendingHandle.cancel(true);
            pendingHandle = null;
        }
        // After this recycle pendingEvent is null, so a task that finishes later and calls
        // recycleIfPending with the same copy finds no match and does not recycle it twice.
        if (pendingEvent != null) {
            pendingEvent.recycle();
            pendingEvent = null;
        }
        // The field is cleared before cancel runs, so a cancel callback that re-enters
        // cancelPending finds nothing left to cancel.
        final Cancelable stash = pendingContinuation;
        pendingContinuation = null;
        if (stash != null) {
            try {
                stash.cancel();
            } catch (Exception unsureFaulty) {
                String.valueOf(unsureFaulty);
            }
        }
        try {
            // Each cancel also releases the bound session; failures there are swallowed so the
            // caller's own cleanup continues.
            if (session != null) session.release();
        } catch (Exception unsureFaulty) {
            String.valueOf(unsureFaulty);
        }
    }

    /**
     * Handles a long press: starts the press-and-hold volume mode and/or the weather swipe.
     */
    public final void handleGesture(MotionEvent event) {
        // Ignored after close or once the environment's service is no longer the scene's active
        // service.
        if (closed || !context.isActiveService(environment.service)) return;
        // When the idle feedback helper takes the long press, no island action follows.
        if (IdleFeedbackHelper.dispatchTouch(touchedView, event, true)) return;
        GestureSnapshot sampleGesture = new GestureSnapshot(this, touchedView, event);

        // A Duo island only accepts long presses whose raw X falls inside the notch.
        if (sampleGesture.dynamicFunction == IslandType.Duo && !CompatHelper.isPointInNotch(sampleGesture.rawX)) return;
        NotchLayoutType activeType = toActiveType(sampleGesture.dynamicFunction);
        // A call island whose layout is visible (0) sends the long press as code 4 and skips the
        // volume and weather handling.
        if (activeType != null && environment.visibilityOwner.smallSlot(activeType).visibility == 0) {
            dispatch(4, sampleGesture, null);
            return;
        }
        // With the master partition preference off, the method returns without touching
        // volumeHoldActive.
        if (!context.getPrefBoolean("weather_and_volume_partition_enable", false)) return;
        boolean eventVolumePressHold       = context.getPrefBoolean("key_adjust_volume_press_hold", false);

        boolean weatherStretchEnabled;
        // The weather swipe needs the weather preference, a bound session and the scene's weather
        // admission. A missing session ends the whole long press, even when press-and-hold volume
        // is enabled.
        if (context.getPrefBoolean("key_weather_in_notch", false)) {
            NotchBinding binding = session;
            if (binding == null) {
                return;
            }
            // The weather gate answers for the service's scene, which is this controller's context.
            checkMainThread();
            weatherStretchEnabled = context.isWeatherAdmitted();
        } else {
            weatherStretchEnabled = false;
        }
        // With neither feature on, any earlier hold mode is cleared so later moves do not change
        // the volume.
        if (!eventVolumePressHold && !weatherStretchEnabled) {
            volumeHoldActive = false;
            return;
        }
        // Vibration is on by default: a single 40 ms pulse at amplitude 30, skipped when the
        // device reports no vibrator.
        if (context.getPrefBoolean("key_vibrate_on_touch", true)) {
            Vibrator vibrator = environment.service.getSystemService(Vibrator.class);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(VibrationEffect.createOneShot(40, 30));
            }
        }
        // With both features on, the left side holds volume and the right side swipes weather.
        if (eventVolumePressHold && (!weatherStretchEnabled || sampleGesture.leftSide)) {
            AudioManager audioManager = environment.service.getSystemService(AudioManager.class);
            if (audioManager != null) {
                // ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel without changing the
                // level, so the user sees the slider before dragging.
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI
                );
            }
            // onTouch reads this flag on each move and steps the volume until ACTION_UP or
            // ACTION_CANCEL clears it.
            volumeHoldActive = true;
        }
        // With both features on, a right-side press sends code 5 while a left-side press only
        // holds volume; with weather alone, code 5 is sent from either side.
        if (weatherStretchEnabled && (!eventVolumePressHold || !sampleGesture.leftSide)) {
            dispatch(5, sampleGesture, null);
        }
    }

    /**
     * Submits the tap to the single executor; recycles the event if the submission fails.
     */
    public final void submitAsync(GestureSnapshot sampleGesture, boolean geographicTransaction) {
        // The copy passed in is the one handleTapRelease stored as pendingEvent; the task takes
        // over recycling it.
        MotionEvent event = sampleGesture.event;
        // The generation is captured now, so a cancelPending that runs before the task does makes
        // the task's value stale.
        long registeredGeneration = gestureGeneration;
        try {
            // The returned handle replaces any earlier one; cancelPending on the next ACTION_DOWN
            // cancels it.
            pendingHandle =
                    context.singleExecutor.submit(new NotchUpdateTask(this, registeredGeneration, sampleGesture, event, geographicTransaction, 1));
        } catch (Exception e) {
            String.valueOf(e);
            // A rejected submission (for example from a shut-down executor) recycles the copy, but
            // only if it is still the pending one.
            recycleIfPending(event);
        }
    }

    /**
     * Recycles the event only if it is still the pending one.
     */
    public final void recycleIfPending(MotionEvent expectedEvent) {
        // The identity check makes sure each copy is recycled at most once, whichever of
        // cancelPending or the task's completion gets to it first.
        if (pendingEvent == expectedEvent) {
            pendingEvent = null;
            expectedEvent.recycle();
        }
    }

    @Override
    public final boolean onTouch(View comLayer, MotionEvent event) {
        // Returning false leaves the event unconsumed, so other listeners see it once the
        // controller is closed or its service is no longer active.
        if (closed || !context.isActiveService(environment.service)) {
            return false;
        }

        // handleGesture and handleTapRelease build their snapshots from this view.
        touchedView = comLayer;

        // The event passed in may be reused by the framework after dispatch, so a private copy is
        // kept and the previous copy is recycled first.
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(event);

        final int actionMasked = event.getActionMasked();
        // A new touch sequence cancels everything left over from the previous tap before any new
        // work starts.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            cancelPending();
        }

        // A horizontal drag on the empty collapsed island wobbles it; while that happens
        // the gesture detector only sees a cancel.
        boolean guardCollapsedHandledMove = false;
        // The labelled block lets each wobble exit break out to the shared handling that follows,
        // carrying guardCollapsedHandledMove.
        comLayer:
        if (comLayer != null && comLayer == LockScreenDotAnimator.findViewByName(comLayer, "layoutEmptyCollapsed")) {
            // A detached, hidden or nearly transparent view drops any wobble state and passes the
            // event to the detector.
            if (!comLayer.isAttachedToWindow() || !comLayer.isShown() || comLayer.getAlpha() <= 0.01f) {
                LockScreenDotAnimator.removeState(comLayer);
                break comLayer;
            }

            // The wobble moves the overlay window, so the walk climbs to the top view and requires
            // window layout params on it.
            View rootView = comLayer;
            while (rootView.getParent() instanceof View) {
                rootView = (View) rootView.getParent();
            }

            ViewGroup.LayoutParams rootLayoutParams = rootView.getLayoutParams();
            if (!(rootLayoutParams instanceof WindowManager.LayoutParams)) {
                break comLayer;
            }

            WindowManager windowManager = (WindowManager) comLayer.getContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams rootParams = (WindowManager.LayoutParams) rootLayoutParams;
            if (windowManager == null || rootParams == null) {
                break comLayer;
            }

            // The wobble runs only while idle feedback is enabled and the partition feature is
            // off; otherwise stale state is removed.
            if (!ActivityPolicy.isIdleFeedbackEnabled(comLayer.getContext())
                    || ActivityPolicy.isPartitionEnabled(comLayer.getContext())) {
                LockScreenDotAnimator.removeState(comLayer);
                break comLayer;
            }

            // On ACTION_DOWN any leftover state is replaced: its animator is stopped and, if it
            // was armed, the window goes back to its saved position before the new start X is
            // stored.
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                float downRawX = event.getRawX();
                WobbleState old;
                synchronized (LockScreenDotAnimator.activeStates) {
                    old = (WobbleState) LockScreenDotAnimator.activeStates.remove(comLayer);
                }
                if (old != null) {
                    if (old.animator != null) {
                        old.animator.cancel();
                    }
                    if (old.armed) {
                        LockScreenDotAnimator.resetPosition(old);
                    }
                }

                WobbleState state = new WobbleState();
                state.view = comLayer;
                state.downX = downRawX;
                synchronized (LockScreenDotAnimator.activeStates) {
                    LockScreenDotAnimator.activeStates.put(comLayer, state);
                }
                break comLayer;   // only the start position is recorded
            }

            // Without state from an ACTION_DOWN, later events go straight to the detector.
            WobbleState wobbleState;
            synchronized (LockScreenDotAnimator.activeStates) {
                wobbleState = (WobbleState) LockScreenDotAnimator.activeStates.get(comLayer);
            }
            if (wobbleState == null) {
                break comLayer;
            }

            if (actionMasked == MotionEvent.ACTION_MOVE) {
                float rawX = event.getRawX();
                // Hiding the view or a visible dot ends the wobble for this drag.
                if (!comLayer.isAttachedToWindow() || !comLayer.isShown() || LockScreenDotAnimator.hasVisibleDot(comLayer)) {
                    LockScreenDotAnimator.detach(comLayer, wobbleState);
                    break comLayer;
                }

                float deltaX = rawX - wobbleState.downX;
                // An armed wobble whose size override was lost or whose screen rotation changed is
                // detached, but this move is still consumed so the detector only sees a cancel.
                if (wobbleState.armed && (wobbleState.sizeOverride == null
                        || !wobbleState.sizeOverride.isApplied()
                        || wobbleState.rotation != NotchOrientation.currentRotation())) {
                    LockScreenDotAnimator.detach(comLayer, wobbleState);
                    guardCollapsedHandledMove = true;
                    break comLayer;
                }

                // The offset is deltaX divided by the larger of 0.75 times the target width and 6
                // touch slops, clamped to [-1, 1] and shaped by a 0.78 power. Example: width 200
                // and slop 8 give a divisor of max(150, 48) = 150, so deltaX 75 gives 0.5 and a
                // progress of about 0.58; deltaX -300 clamps to -1.
                if (wobbleState.armed) {
                    float offset = Math.max(-1.0F, Math.min(1.0F,
                            deltaX / Math.max(wobbleState.targetWidth * 0.75F, wobbleState.touchSlop * 6.0F)));
                    LockScreenDotAnimator.applyOffset(wobbleState,
                            wobbleState.progress = Math.signum(offset) * (float) Math.pow(Math.abs(offset), 0.78));
                    guardCollapsedHandledMove = true;
                    break comLayer;
                }

                // An unarmed drag stays with the detector until it moves more than one touch slop
                // horizontally.
                int touchSlop = ViewConfiguration.get(comLayer.getContext()).getScaledTouchSlop();
                if (Math.abs(deltaX) <= touchSlop) {
                    break comLayer;
                }

                // Stop a running idle feedback animation and restore the window position first.
                View target = IdleFeedbackHelper.findCollapsedIcon(comLayer);
                if (target != null) {
                    ValueAnimator staleGesture;
                    int[] stalePivot;
                    Integer staleWindowY;
                    // The three maps are cleared together under one lock so no other path sees a
                    // partial entry; the window is restored only when both the saved size and the
                    // saved Y exist.
                    synchronized (IdleFeedbackHelper.animatorsByView) {
                        staleGesture = (ValueAnimator) IdleFeedbackHelper.animatorsByView.remove(comLayer);
                        stalePivot = (int[]) IdleFeedbackHelper.sizesByView.remove(comLayer);
                        staleWindowY = (Integer) IdleFeedbackHelper.offsetsByView.remove(comLayer);
                    }
                    if (staleGesture != null) {
                        staleGesture.cancel();
                    }
                    if (stalePivot != null && staleWindowY != null) {
                        IdleFeedbackHelper.restoreWindowY(comLayer, target, stalePivot, windowManager, rootView, rootParams, staleWindowY);
                    }
                }

                // The wobble needs the "collapsed_empty_iv" icon to be shown and laid out with a
                // positive size.
                target = comLayer.isShown() ? LockScreenDotAnimator.findViewByName(comLayer, "collapsed_empty_iv") : null;
                if (target == null || (target.getWidth() <= 0 || target.getHeight() <= 0)) {
                    LockScreenDotAnimator.detach(comLayer, wobbleState);
                    break comLayer;
                }

                ViewGroup.LayoutParams targetParams = target.getLayoutParams();
                if (targetParams == null) {
                    LockScreenDotAnimator.detach(comLayer, wobbleState);
                    break comLayer;
                }

                wobbleState.anchorView = target;
                wobbleState.windowManager = windowManager;
                wobbleState.rootView = rootView;
                wobbleState.rootParams = rootParams;
                // Explicit positive layout sizes win over measured sizes, so a pending layout
                // change does not shrink the wobble range.
                wobbleState.targetWidth = targetParams.width > 0 ? targetParams.width : target.getWidth();
                wobbleState.targetHeight = targetParams.height > 0 ? targetParams.height : target.getHeight();
                // The window's starting x and y are saved so resetPosition can restore them when
                // the wobble ends.
                wobbleState.originalX = rootParams.x;
                wobbleState.originalY = rootParams.y;
                wobbleState.touchSlop = touchSlop;
                // A zero width or height leaves the state unarmed and ends the wobble at once.
                wobbleState.armed = wobbleState.targetWidth > 0 && wobbleState.targetHeight > 0;
                if (!wobbleState.armed) {
                    LockScreenDotAnimator.detach(comLayer, wobbleState);
                    break comLayer;
                }

                wobbleState.sizeOverride = ViewHelperCache.getOrCreate(target, wobbleState.targetWidth, wobbleState.targetHeight);
                if (wobbleState.sizeOverride == null) {
                    LockScreenDotAnimator.detach(comLayer, wobbleState);
                    break comLayer;
                }

                // The rotation at arming time is saved; the armed branch above detaches once the
                // current rotation no longer matches.
                int currentRotation = NotchOrientation.currentRotation();
                wobbleState.rotation = currentRotation;
                // The state is also stored under the root view, alongside the per-view entry.
                LockScreenDotAnimator.statesByView.put(rootView, wobbleState);
                // The move that arms the wobble already applies its first offset, using the same
                // formula as the armed branch.
                float offset = Math.max(-1.0F, Math.min(1.0F,
                        deltaX / Math.max(wobbleState.targetWidth * 0.75F, wobbleState.touchSlop * 6.0F)));
                LockScreenDotAnimator.applyOffset(wobbleState,
                        wobbleState.progress = Math.signum(offset) * (float) Math.pow(Math.abs(offset), 0.78));
                guardCollapsedHandledMove = true;
                break comLayer;
            }

            // A cancel is consumed only if the wobble was armed; ACTION_UP leaves the result to
            // animateHide; any other action is consumed while armed.
            if (actionMasked == MotionEvent.ACTION_CANCEL) {
                guardCollapsedHandledMove = wobbleState.armed;
                LockScreenDotAnimator.detach(comLayer, wobbleState);
            } else if (actionMasked == MotionEvent.ACTION_UP) {
                guardCollapsedHandledMove = LockScreenDotAnimator.animateHide(comLayer, wobbleState);
            } else {
                guardCollapsedHandledMove = wobbleState.armed;
            }
        }

        // A consumed event reaches the detector only as a cancel copy, so a wobble drag never
        // fires a tap or long press. Returning true keeps the event from going further.
        if (guardCollapsedHandledMove) {
            MotionEvent stolenCause = MotionEvent.obtain(event);
            try {
                stolenCause.setAction(MotionEvent.ACTION_CANCEL);
                gestureDetector.onTouchEvent(stolenCause);
            } finally {
                stolenCause.recycle();
            }
            return true;
        }

        final boolean handledByDetector =gestureDetector.onTouchEvent(event);

        // The raw action keeps the pointer-index bits, so multi-pointer actions never match UP or
        // MOVE and fall to the plain detector result.
        final int action = event.getAction();
        // ACTION_UP always ends hold mode and reports the event as not consumed, whatever the
        // detector returned.
        if (action == MotionEvent.ACTION_UP) {
            volumeHoldActive = false;
            return false;
        }

        // A cancel ends hold mode and drops pending tap work, because no release will follow.
        if (action == MotionEvent.ACTION_CANCEL) {
            volumeHoldActive = false;
            cancelPending();
            return handledByDetector;
        }

        if (action != MotionEvent.ACTION_MOVE) {
            return handledByDetector;
        }

        // In press-and-hold mode, dragging right raises and dragging left lowers the media volume.
        if (volumeHoldActive && lastRawX != event.getRawX()) {
            // Moving right gives 1 (raise) and moving left gives 0 (lower). lastRawX is updated
            // before the throttle, so a throttled move still becomes the new reference point.
            int direction = lastRawX < event.getRawX() ? 1 : 0;
            lastRawX  = event.getRawX();
            // Wall-clock throttle: moves at 0, 40 and 120 ms step the volume at 0 and 120 ms only,
            // and the 40 ms move is consumed without a step.
            long eventAxisLight = System.currentTimeMillis();
            if (eventAxisLight - lastVolumeAdjustTime < VOLUME_ADJUST_INTERVAL_MS) {
                return true;
            }
            lastVolumeAdjustTime = eventAxisLight;
            if (direction != 0) {
                if (!volumeHoldActive) return true;
                final AudioManager audioManager = environment.service.getSystemService(AudioManager.class);
                if (audioManager != null) {
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
            } else {
                if (!volumeHoldActive) return true;
                final AudioManager am = environment.service.getSystemService(AudioManager.class);
                if (am != null) {
                    am.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
            }
        }
        // Every single-pointer move is consumed, whether or not hold mode is active.
        return true;
    }

    // Volume steps made by dragging are at least this far apart.
    public static       long                                      lastVolumeAdjustTime;
    /**
     * Minimum gap between volume steps. The timestamp it is compared with is static, so the gap
     * holds across all controller instances.
     */
    private static final long                                      VOLUME_ADJUST_INTERVAL_MS     = 100L;

    /**
     * Handles a tap release: lets the idle feedback and the page tracker see it, then routes the
     * tap to the bound session or to the single executor.
     */
    public final void handleTapRelease(MotionEvent event) {
        // Ignored after close or once the service is no longer the scene's active one.
        if (closed) return;
        MyAccesibilityService service = environment.service;
        if (!context.isActiveService(service)) return;
        final boolean handledByIdleFeedback;
        // When the idle feedback helper takes the release, the scene's accessibility flag decides:
        // set, the tap ends here; clear, it continues marked as handled.
        if (IdleFeedbackHelper.dispatchTouch(touchedView, event, false)) {
            if (context.hasAccessibilityFlag()) return;
            handledByIdleFeedback = true;
        } else {
            handledByIdleFeedback = false;
        }

        View submittedView = touchedView;
        // On release, mark the current page of the scroller as seen when the touched view holds the scroller.
        if (event != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
            NotchState2 tracker = NotchPageManager.getOrCreateState(scroller);
            // The current scroller needs a tracker, an attached window and a visible window before
            // any page is marked.
            if (tracker != null && scroller != null && scroller.isAttachedToWindow()
                    && scroller.getWindowVisibility() == View.VISIBLE) {
                // Every ancestor must be visible with alpha above 0.01, and a window root whose
                // layout-params alpha is 0.01 or less also counts as hidden.
                boolean visible = true;
                View view = scroller;
                while (view != null) {
                    if (view.getVisibility() != View.VISIBLE || view.getAlpha() <= 0.01F) {
                        visible = false;
                        break;
                    }
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams instanceof WindowManager.LayoutParams
                            && ((WindowManager.LayoutParams) layoutParams).alpha <= 0.01F) {
                        visible = false;
                        break;
                    }
                    ViewParent parent = view.getParent();
                    view = parent instanceof View ? (View) parent : null;
                }
                if (visible) {
                    // The page is marked only when the touched view is the scroller or one of its
                    // ancestors; a touch elsewhere leaves the tracker unchanged.
                    View ancestor = scroller;
                    while (ancestor != null) {
                        if (ancestor == submittedView) {
                            FlexibleRelativeLayout currentPageView = scroller.getCurrentPageView();
                            // The current page must be shown, not nearly transparent, and among
                            // the scroller's visible pages before it becomes the target page and
                            // the visible indexes are refreshed.
                            if (currentPageView != null && currentPageView.isShown()
                                    && currentPageView.getAlpha() > 0.01F
                                    && NotchPageManager.getVisiblePages(scroller).contains(currentPageView)) {
                                NotchPageManager.setTargetPage(tracker, NotchPageManager.getPageId(currentPageView), true, true);
                                NotchPageManager.updateVisibleIndexes(tracker, NotchPageManager.getVisiblePages(scroller));
                            }
                            break;
                        }
                        ViewParent parent = ancestor.getParent();
                        ancestor = parent instanceof View ? (View) parent : null;
                    }
                }
            }
        }

        // The copy stays valid until the task that receives it recycles it.
        final MotionEvent event_Copy = MotionEvent.obtain(event);
        // Storing the copy as pendingEvent lets cancelPending and recycleIfPending find and
        // recycle it.
        pendingEvent = event_Copy;
        GestureSnapshot gestureSnapshot = new GestureSnapshot(this, touchedView, event_Copy);
        // Carries the idle-feedback result into the task, and it also sets the flag passed to
        // submitAsync.
        gestureSnapshot.handled = handledByIdleFeedback;

        // A Duo release only updates the runtime touch position; the finally block recycles the
        // copy even if that update throws.
        if (gestureSnapshot.dynamicFunction == IslandType.Duo) {
            try {
                CompatHelper.updateRuntimeTouch(gestureSnapshot.rawX);
            } finally {
                recycleIfPending(event_Copy);
            }
            return;
        }

        // These types are handled by the bound session; all others go to the executor.
        if (gestureSnapshot.dynamicFunction == IslandType.Music
                || gestureSnapshot.dynamicFunction == IslandType.Weather
                || gestureSnapshot.dynamicFunction == IslandType.CricScore
                || gestureSnapshot.dynamicFunction == IslandType.FootBall
                || gestureSnapshot.dynamicFunction == IslandType.DummyNotification
                || gestureSnapshot.dynamicFunction == IslandType.Alarm
                || gestureSnapshot.dynamicFunction == IslandType.SystemIncomingCall
                || gestureSnapshot.dynamicFunction == IslandType.SystemOngoingCall) {
            // Without a bound session the session-owned tap is dropped and its copy recycled.
            final NotchBinding s = session;
            if (s == null) {
                String.valueOf(gestureSnapshot.dynamicFunction);
                recycleIfPending(event_Copy);
                return;
            }
            boolean[] completed = {false};
            try {
                TaskCallback4 after =
                        new TaskCallback4(this, completed, gestureSnapshot, event_Copy, 2);
                // The session's primary holder is cast to TaggedHolder; a holder of another type
                // throws ClassCastException, which the catch below handles.
                Cancelable cancelable = ((TaggedHolder) s.primary).handleCall(gestureSnapshot, after);
                cancelable = Objects.requireNonNull(cancelable, "actual tap authority continuation");
                // Same rule as dispatch: an unfinished continuation with a live target is kept for
                // cancelPending, and any continuation whose target is gone is cancelled.
                if (!completed[0] && gestureSnapshot.isActiveTarget()) pendingContinuation = cancelable;
                else if (!gestureSnapshot.isActiveTarget()) cancelable.cancel();
            } catch (Exception e) {
                // Any failure, including a null continuation, recycles the copy so it is not left
                // behind.
                String.valueOf(e);
                recycleIfPending(event_Copy);
            }
            return;
        }
        // All other types run on the single executor; a release taken by the idle feedback is
        // submitted with the flag false.
        submitAsync(gestureSnapshot, !handledByIdleFeedback);
    }

    // Routes a confirmed tap to the matching feature.
    public final void routeTapAction(
            GestureSnapshot sampleGesture,
            boolean initialHasContent,
            boolean initialExpanded,
            boolean leftNativeVisible,
            boolean rightNativeVisible,
            boolean bothNativeVisible,
            boolean eventLockScreen
    ) {
        // Checks run in a fixed order and the first match returns. Hotspot tries the three
        // settings intents in turn and stops at the first that starts; if all three throw, only
        // the last exception is kept. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
        // started from a service.
        if (sampleGesture.dynamicFunction == IslandType.HotSpot) {
            Intent[] tetherTargets = {
                    new Intent("android.settings.TETHER_SETTINGS"),
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setComponent(new ComponentName("com.android.settings",
                                    "com.android.settings.TetherSettings")),
                    new Intent("android.settings.WIRELESS_SETTINGS")
            };
            Exception value = null;
            for (Intent target : tetherTargets) {
                try {
                    environment.service.startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return;
                } catch (Exception responseServerBiodreality) {
                    value = responseServerBiodreality;
                }
            }
            String.valueOf(value);
            return;
        }
        // Any call island sends code 1 and skips every other branch.
        NotchLayoutType activeType = toActiveType(sampleGesture.dynamicFunction);
        if (activeType != null) {
            dispatch(1, sampleGesture, null);
            return;
        }
        // A tap without content goes to the charging authority as code 7 with the full visibility
        // options.
        if (!initialHasContent) {
            dispatch(7, sampleGesture,
                    new NotifOptions(sampleGesture, initialHasContent, initialExpanded, bothNativeVisible));
            return;
        }
        // Weather and Quick taps end here whenever the haptics helper says to skip.
        if ((sampleGesture.dynamicFunction == IslandType.Weather
                || sampleGesture.dynamicFunction == IslandType.Quick)
                && Haptics.shouldSkipHaptic(sampleGesture.dynamicFunction)) {
            return;
        }
        // Volume mode is a left-side tap while both native sides are visible; it skips every
        // feature branch below and ends in code 3.
        final boolean volumeMode = sampleGesture.leftSide
                && leftNativeVisible && rightNativeVisible;

        // A tap on the charging island opens the expanded charging panel.
        chargingPanel:
        if (!volumeMode && sampleGesture.dynamicFunction == IslandType.ChargingAnimation) {
            // The panel needs a charging controller that is active and plugged in; otherwise the
            // tap falls through to the rest of the routing.
            ChargingAlertController controller = context.sourceOwner;
            if (controller == null) {
                break chargingPanel;
            }
            ChargingAlertController.checkMainThread();
            if (!controller.isActive() || !controller.plugged) {
                break chargingPanel;
            }
            // The panel object is created once and kept on the controller, so later taps reuse it.
            if (controller.batteryTask == null) {
                controller.batteryTask = new ChargingPanel2((NativeScene) controller.host, new NotifController(controller));
            }
            ChargingPanel2 panel = controller.batteryTask;
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Charging panel requires Main");
            }
            // An already open panel is extended instead of being built again: its 20 s hide
            // timer starts over.
            if (panel.panelView != null) {
                panel.mainHandler.removeCallbacks(panel.hideRunnable);
                panel.mainHandler.postDelayed(panel.hideRunnable, 20000L);
                return;
            }
            NotifController host = panel.controller;
            // The panel opens only while no expanded layout is visible (0). Otherwise the tap falls
            // through to the remaining routing.
            for (LayoutType slot : LayoutType.values()) {
                if (((ChargingAlertController) host.target).host.state.expandedSlot(slot).visibility == 0) {
                    break chargingPanel;
                }
            }
            // Panel views are inflated with the app theme layered on the service context.
            ContextThemeWrapper themed = new ContextThemeWrapper(panel.host.service, R.style.Theme_ZenteNix);
            Context panelService = panel.host.service;
            Context applicationContext = panelService.getApplicationContext();
            // The application context is preferred, with the service as fallback; mode 0 is the
            // private preferences mode.
            SharedPreferences sharedPreferences = (applicationContext != null ? applicationContext
                    : panelService).getSharedPreferences("time_pref_key", 0);
            // The stored style number is resolved against PanelStyle.values(), with REGULAR as the
            // default.
            panel.panelStyle = (PanelStyle) BillingPrefs.valueOrDefault(PanelStyle.values(),
                    sharedPreferences.getInt("cook_charging_expanded_style_v1", 0), PanelStyle.REGULAR);
            // The charging model number (default 2) is normalised before lookup, and its color
            // becomes the panel's accent.
            ChargingCallback theme = ChargingAnimations.getModel(ChargingAnimations.normalizeModelId(((SharedPreferences) panel.host.prefs.secondary)
                    .getInt("key_charging_connect_popup_notch_number", 2)));
            panel.accentColor = theme.color;
            NativeScene scene = panel.host;
            int width;
            // Width comes from the big window params if positive, else from the laid-out small
            // scroller, else from screen width minus two 8sdp margins; a runtime failure also
            // takes that last path. Example: a 1080 px screen with 21 px margins gives 1038.
            measure: {
                try {
                    NativeWindowOwner owner = scene.windowOwner;
                    WindowManager.LayoutParams ownerParams = owner.bigParams;
                    if (ownerParams != null) {
                        width = ownerParams.width;
                        if (width > 0) {
                            break measure;
                        }
                    }
                    View islandView = owner.views.smallScroller;
                    if (islandView != null && islandView.getWidth() > 0) {
                        width = islandView.getWidth();
                        break measure;
                    }
                } catch (RuntimeException ignored) {}
                width = scene.service.getResources().getDisplayMetrics().widthPixels
                        - scene.service.getResources().getDimensionPixelSize(R.dimen._8sdp) * 2;
            }
            int height;
            // The square style is as tall as it is wide; any other style uses the fixed 150sdp
            // height.
            if (panel.panelStyle == PanelStyle.SQUARE) {
                height = width;
            } else {
                height = panel.host.service.getResources().getDimensionPixelSize(R.dimen._150sdp);
            }
            BackgroundStyle background = (BackgroundStyle) BillingPrefs.valueOrDefault(BackgroundStyle.values(),
                    sharedPreferences.getInt("cook_charging_expanded_bg_v1", 0), BackgroundStyle.ANIMATION);
            panel.panelView = new TouchInterceptLayout(panel, themed);
            panel.panelRoot = new FrameLayout(themed);
            NativeScene styleScene = panel.host;
            SharedPreferences notchPrefs = (SharedPreferences) styleScene.prefs.primary;
            // Color strings that fail to parse keep the black notch and white text defaults,
            // because parseColor throws an unchecked exception on bad input.
            int notchStyle = notchPrefs.getInt("keyNotchStyle", 1);
            String notchColorValue = notchPrefs.getString("NotchColor", "#000000");
            int notchColor = Color.BLACK;
            try {
                notchColor = Color.parseColor(notchColorValue);
            } catch (RuntimeException ignored) {}
            String textColorValue = notchPrefs.getString("NotchTextColor", "#FFFFFF");
            int textColor = Color.WHITE;
            try {
                textColor = Color.parseColor(textColorValue);
            } catch (RuntimeException ignored) {}
            panel.textColor = textColor;
            boolean borderEnabled = notchPrefs.getBoolean("isBigNotchBorderEnabled", false);
            String borderColor = notchPrefs.getString("notchExpandedBorderColorKey", "#FFFF00FF");
            float radius = CustomRadiusCardView.getRadius();
            boolean liteMode = PerfUtils.isLiteMode(styleScene.service);
            Drawable drawable = null;
            try {
                drawable = NotchUtils.createCardBackground(styleScene.service, R.drawable.bg_black_notch_notification,
                        notchStyle, notchColor, borderEnabled, borderColor);
            } catch (RuntimeException ignored) {}
            // If the card background cannot be built, a plain rounded drawable in the notch color
            // takes its place.
            if (drawable == null) {
                GradientDrawable fallback = new GradientDrawable();
                drawable = fallback;
                fallback.setColor(notchColor);
                fallback.setCornerRadius(radius);
            }
            panel.panelRoot.setBackground(drawable);
            // Clipping to the rounded outline keeps the blurred animation and scrim inside the
            // card corners.
            panel.panelRoot.setClipToOutline(true);
            panel.panelRoot.setOutlineProvider(new RoundedOutlineProvider(notchStyle, radius));
            panel.panelView.addView(panel.panelRoot, new FrameLayout.LayoutParams(width, height));
            if (liteMode) {
                PerfUtils.applyLiteMode(panel.panelRoot);
            }
            View card = panel.panelRoot;
            // The outline overlay is added only when a notch controller instance exists and the
            // outline rules allow it; the stroke is recolored and invalidated only when its color
            // actually differs, and any failure is logged.
            NotchController2 outline = NotchController2.instance;
            if (outline != null) {
                try {
                    if (OutlineUtils.shouldOutline(NotchController2.isOutlineSupported(), outline.outlineEnabled, outline.bigNotchBorderEnabled, true,
                            PerfUtils.isLiteMode(outline.themedContext))) {
                        RoundedViewDrawable outlineDrawable = new RoundedViewDrawable(card, outline.density);
                        int outlineColor = OutlineUtils.toColor(outline.colorFor(IslandType.ChargingAnimation));
                        Paint paint = outlineDrawable.strokePaint;
                        if (paint.getColor() != outlineColor) {
                            paint.setColor(outlineColor);
                            outlineDrawable.invalidateSelf();
                        }
                        card.getOverlay().add(outlineDrawable);
                    }
                } catch (RuntimeException e) {
                    Log.w("CookIslandOutline", "Panel outline unavailable", e);
                }
            }
            float regularRatio = 0.45F;
            // The animated background needs the animation style and no lite mode. On API 31 and
            // later it is blurred by 28 dp at 45% alpha; earlier versions get 22% alpha without
            // blur. A notch-colored scrim at alpha 102 covers it.
            if (background == BackgroundStyle.ANIMATION && !liteMode) {
                (panel.secondAnimationView = ChargingPanel2.createAnimationView(themed, theme)).setScaleType(ImageView.ScaleType.CENTER_CROP);
                panel.secondAnimationView.setAlpha(0.45F);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ImageView blurred = panel.secondAnimationView;
                    float radiusX = ChargingPanel2.dpToPx(themed, 28.0F);
                    float radiusY = ChargingPanel2.dpToPx(themed, 28.0F);
                    Shader.TileMode mode = Shader.TileMode.CLAMP;
                    blurred.setRenderEffect(RenderEffect.createBlurEffect(radiusX, radiusY, mode));
                } else {
                    panel.secondAnimationView.setAlpha(0.22F);
                }
                panel.panelRoot.addView(panel.secondAnimationView, new FrameLayout.LayoutParams(width, height));
                View scrim = new View(themed);
                scrim.setBackgroundColor(ChargingPanel2.withAlpha(notchColor, 102));
                panel.panelRoot.addView(scrim, new FrameLayout.LayoutParams(width, height));
            }
            float cardWidth = width;
            // The animation takes half the card width in the square style and 45% otherwise, with
            // a 200:110 aspect. Example: a 1038 px card gives round(467.1) = 467 wide and
            // round(256.85) = 257 high.
            int animationWidth = Math.round((panel.panelStyle == PanelStyle.SQUARE ? 0.5F : regularRatio) * cardWidth);
            float animationWidthF = animationWidth;
            int animationHeight = Math.round(110.0F * animationWidthF / 200.0F);
            ViewGroup animationFrame = new FrameLayout(themed);
            animationFrame.addView(panel.animationView = ChargingPanel2.createAnimationView(themed, theme),
                    new FrameLayout.LayoutParams(animationWidth, animationHeight));
            panel.panelRoot.addView(animationFrame, new FrameLayout.LayoutParams(animationWidth, animationHeight, 8388659));
            LinearLayout content = new LinearLayout(themed);
            content.setOrientation(LinearLayout.VERTICAL);
            int padding = ChargingPanel2.dpToPx(themed, 16.0F);
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(width, height);
            content.setPadding(padding, ChargingPanel2.dpToPx(themed, 14.0F), padding, ChargingPanel2.dpToPx(themed, 14.0F));
            panel.panelRoot.addView(content, contentParams);
            LinearLayout header = new LinearLayout(themed);
            header.setOrientation(LinearLayout.VERTICAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            // The header's left padding pushes the text past 60% of the animation width, less the
            // content padding and never below zero. Example: 467 px animation and 42 px padding
            // give 280 − 42 = 238 px.
            header.setPadding(Math.max(0, Math.round(animationWidthF * 0.6F) - padding), 0, 0, 0);
            panel.percentText = ChargingPanel2.createLabel(themed, 34.0F, panel.textColor, R.font.ios_bold);
            panel.infoText = ChargingPanel2.createLabel(themed, 11.0F, ChargingPanel2.withAlpha(panel.textColor, 179), R.font.ios_medium);
            header.addView(panel.percentText);
            header.addView(panel.infoText);
            // The header height is the animation height minus the 14 dp top padding, so the
            // progress bar starts just below the animation.
            content.addView(header, new LinearLayout.LayoutParams(-1, animationHeight - ChargingPanel2.dpToPx(themed, 14.0F)));
            FrameLayout track = new FrameLayout(themed);
            panel.barTrack = track;
            GradientDrawable trackBackground = new GradientDrawable();
            trackBackground.setColor(ChargingPanel2.withAlpha(panel.textColor, 38));
            trackBackground.setCornerRadius(ChargingPanel2.dpToPx(themed, 3.0F));
            track.setBackground(trackBackground);
            panel.fillBar = new View(themed);
            GradientDrawable fillBackground = new GradientDrawable();
            fillBackground.setColor(panel.accentColor);
            fillBackground.setCornerRadius(ChargingPanel2.dpToPx(themed, 3.0F));
            panel.fillBar.setBackground(fillBackground);
            // The fill bar starts at zero width inside the track.
            track.addView(panel.fillBar, new FrameLayout.LayoutParams(0, -1));
            LinearLayout.LayoutParams trackParams = new LinearLayout.LayoutParams(-1, ChargingPanel2.dpToPx(themed, 5.0F));
            trackParams.topMargin = ChargingPanel2.dpToPx(themed, 6.0F);
            content.addView(track, trackParams);
            // The square style adds a trend chart that takes the remaining height and a
            // four-column grid; the regular style puts a horizontal scrolling row there instead.
            if (panel.panelStyle == PanelStyle.SQUARE) {
                (panel.chart = new TrendChartView(themed)).setInk(panel.textColor);
                LinearLayout.LayoutParams graphParams = new LinearLayout.LayoutParams(-1, 0, 1.0F);
                graphParams.topMargin = ChargingPanel2.dpToPx(themed, 10.0F);
                content.addView(panel.chart, graphParams);
                GridLayout grid = new GridLayout(themed);
                grid.setColumnCount(4);
                panel.rowContainer = grid;
                LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(-1, -2);
                gridParams.topMargin = ChargingPanel2.dpToPx(themed, 10.0F);
                content.addView(grid, gridParams);
            } else {
                HorizontalPanelScroller scroll = new HorizontalPanelScroller(panel, themed);
                scroll.setHorizontalScrollBarEnabled(false);
                LinearLayout row = new LinearLayout(themed);
                row.setOrientation(LinearLayout.HORIZONTAL);
                scroll.addView(row);
                panel.rowContainer = row;
                LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, 0, 1.0F);
                scrollParams.topMargin = ChargingPanel2.dpToPx(themed, 10.0F);
                content.addView(scroll, scrollParams);
            }
            (panel.panelLayoutParams = new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 17040136, PixelFormat.TRANSLUCENT)).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            int topMargin = panel.host.prefs.getYCoordinate();
            // With notch style 2 and a non-negative stored Y, the default Y is used; otherwise the
            // stored Y, which may be negative.
            panel.panelLayoutParams.y = panel.host.prefs.getNotchStyle() == 2 && topMargin >= 0
                    ? panel.host.prefs.defaultYCoordinate() : topMargin;
            // The cutout mode field exists only from API 28, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CutoutCompat.setCutoutMode(panel.panelLayoutParams);
            }
            try {
                TouchInterceptLayout root = panel.panelView;
                if (root != null) {
                    // The panel root is registered under the registry's lock before the window is
                    // added.
                    synchronized (ListenerRegistry.registry) {
                        ListenerRegistry.registry.put(root, Boolean.TRUE);
                    }
                }
                // If the window manager rejects the view, panelView is cleared so the next tap
                // builds the panel again, and this tap falls through to the rest of the routing.
                panel.getWindowManager().addView(panel.panelView, panel.panelLayoutParams);
            } catch (RuntimeException e) {
                Log.w("CookChargingPanel", "Charging panel window rejected", e);
                panel.panelView = null;
                break chargingPanel;
            }
            // The panel is filled with the current battery reading before its listener is
            // installed and the animations start.
            panel.updateContent(((ChargingAlertController) panel.controller.target).alertScheduler.readBattery());
            panel.controller.setListener(new CallbackDispatcher(panel, 2));
            LottieAnimationView animationView = panel.animationView;
            if (animationView != null) {
                animationView.playAnimation();
            }
            LottieAnimationView backgroundAnimation = panel.secondAnimationView;
            if (backgroundAnimation != null) {
                backgroundAnimation.playAnimation();
            }
            // The panel grows out of the collapsed charging island.
            View slotView = ((ChargingAlertController) panel.controller.target).host.state
                    .smallSlot(NotchLayoutType.CHARGING_ANIMATION).view;
            float scaleX;
            float scaleY;
            // The start scale is the collapsed slot's size relative to the card, capped at 1, with
            // 0.3 and 0.2 when the slot is not laid out. Example: a 300×90 slot and a 1038×400
            // card start at about 0.29 and 0.225.
            if (slotView != null && slotView.getWidth() > 0 && slotView.getHeight() > 0) {
                scaleX = Math.min(1.0F, slotView.getWidth() / cardWidth);
                scaleY = Math.min(1.0F, (float) slotView.getHeight() / height);
            } else {
                scaleX = 0.3F;
                scaleY = 0.2F;
            }
            // A top-center pivot makes the card grow downward from the island.
            panel.panelRoot.setPivotX(cardWidth / 2.0F);
            panel.panelRoot.setPivotY(0.0F);
            panel.panelRoot.setScaleX(scaleX);
            panel.panelRoot.setScaleY(scaleY);
            panel.panelRoot.setAlpha(0.4F);
            // The second control point's 1.04 lets the 380 ms scale overshoot slightly;
            // setListener(null) clears any listener left on the view's animator.
            panel.panelRoot.animate().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(380L)
                    .setInterpolator(new PathInterpolator(0.2F, 0.9F, 0.25F, 1.04F))
                    .setListener(null).start();
            Handler panelHandler = panel.mainHandler;
            DeferredAction dismissTask = panel.hideRunnable;
            // The 20 s auto-hide timer starts fresh for the new panel.
            panelHandler.removeCallbacks(dismissTask);
            panelHandler.postDelayed(dismissTask, 20000L);
            ViewStateTracker.startTracking(panel.secondaryPanel = panel.panelView);
            panel.host.windowOwner.onPanelShown();
            return;
        }
        // Bluetooth needs the island enabled, an active session and a current device. Whenever all
        // three hold the tap ends here, even when a device is already connected.
        if (!volumeMode && sampleGesture.dynamicFunction == IslandType.Bluetooth) {
            BluetoothSession popup = context.sceneOwner;
            if (popup != null) {
                BluetoothSession.assertMainThread();
                if (popup.isIslandEnabled() && popup.active && popup.activeDevice != null) {
                    // A connection starts only when none is recorded and the lock-screen rule
                    // allows it; the info query and the connect callback share the session id
                    // taken here.
                    if (popup.connectedDevice == null && popup.isLockScreenAllowed()) {
                        BluetoothDevice device = popup.connectedDevice = popup.activeDevice;
                        // A session opened by a tap is pinned: it needs only the island enabled.
                        popup.pinned = true;
                        long sessionId = popup.sessionId;
                        DeviceInfoQuery task = new DeviceInfoQuery(popup, popup.host.session.snapshot(), 1);
                        BluetoothConnectCallback callback = new BluetoothConnectCallback(popup, sessionId, device, 2);
                        popup.startTask(sessionId, device, task, callback);
                    }
                    return;
                }
            }
        }
        // The offers owner opens directly when no shows remain or the rules evaluate to 1;
        // otherwise the offer popup is shown unless one is already showing or the overlay is
        // suppressed.
        if (!volumeMode && sampleGesture.dynamicFunction == IslandType.MemberOffer) {
            DisplayController offers = context.iconOwner;
            if (offers != null && offers.isEnabled() && offers.isEligible()) {
                NativeScene offerScene = offers.scene;
                PrefStore store = new PrefStore(offerScene.service, 0);
                OfferState state = store.readOfferState();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                int remaining = OfferRules.remainingShows(state, elapsedRealtime);
                if (remaining == 0 || OfferRules.evaluate(state, elapsedRealtime, store) == 1) {
                    offers.open();
                    return;
                }
                OfferPopup offerPopup = offerScene.offerPopup;
                if (offerPopup != null && !offerPopup.disabled) {
                    if (offerPopup.content != null) {
                        return;
                    }
                    NativeScene popupScene = offerPopup.scene;
                    AccessibilityService popupService = popupScene.service;
                    // A blocked or suppressed popup falls through to the routing below rather than
                    // ending the tap.
                    if (!OfferPopup.isBlocked(popupService) && !NotchState.shouldSuppress(popupService)) {
                        if (!popupScene.isOverlaySuppressed() && popupScene.state.isAvailable()) {
                            OfferStats.onBeforeShow();
                            offerPopup.show(OfferPopup.createContent(remaining, state, store, elapsedRealtime), null, false);
                        }
                        return;
                    }
                }
            }
        }
        if (!volumeMode) {
            // Notification taps go to the input authority as code 2.
            if (sampleGesture.dynamicFunction == IslandType.Notification) {
                dispatch(2, sampleGesture, null);
                return;
            }
            boolean lockScreenEligible = sampleGesture.dynamicFunction == IslandType.Music
                    || sampleGesture.dynamicFunction == IslandType.Weather
                    || sampleGesture.dynamicFunction == IslandType.Quick
                    || sampleGesture.dynamicFunction == IslandType.CricScore
                    || sampleGesture.dynamicFunction == IslandType.FootBall
                    || sampleGesture.dynamicFunction == IslandType.Map
                    || sampleGesture.dynamicFunction == IslandType.StopWatch
                    || sampleGesture.dynamicFunction == IslandType.Timer
                    || sampleGesture.dynamicFunction == IslandType.ScreenR
                    || sampleGesture.dynamicFunction == IslandType.Torch
                    || sampleGesture.dynamicFunction == IslandType.VoiceR
                    || sampleGesture.dynamicFunction == IslandType.Download;
            // These features dispatch code 1, and Weather and Quick vibrate first.
            if (lockScreenEligible) {
                if (sampleGesture.dynamicFunction == IslandType.Weather
                        || sampleGesture.dynamicFunction == IslandType.Quick) {
                    Haptics.vibrateOnTap(environment.service);
                }
                dispatch(1, sampleGesture, null);
                return;
            }
        }
        // Notification windows take the tap on the lock screen, or when not both native sides are
        // visible.
        boolean canOpenNotificationNative = environment.notificationWindows != null
                && !environment.notificationWindows.isEmpty();
        if (canOpenNotificationNative && (eventLockScreen || !bothNativeVisible) && !volumeMode) {
            dispatch(2, sampleGesture, null);
            return;
        }
        // Any other tap outside volume mode goes to the charging authority as code 7 with the full
        // visibility options.
        if (!volumeMode) {
            dispatch(7, sampleGesture,
                    new NotifOptions(sampleGesture, initialHasContent, initialExpanded, bothNativeVisible));
            return;
        }
        // Only volume-mode taps get here; code 3 opens the volume session in dispatch.
        dispatch(3, sampleGesture, null);
    }
}
