/*
 * Shows a charging reminder as an accessibility overlay window and tears it down again, and all of
 * it must run on the main thread. A request cancels any earlier one, checks the island gate and
 * competing layouts, posts a 30-second deadline, attaches and fills the window, and then starts a
 * show presentation. The generation counter goes up on every reset, so callbacks that captured an
 * older value can be told apart from current ones. While a hide presentation runs, the owner is
 * suspended: new requests are queued and replayed from onReturn. close is final and unwinds every
 * resource in nested finally blocks.
 */
package app.notch;

import android.graphics.PixelFormat;
import androidx.appcompat.view.ContextThemeWrapper;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.telrevia.cook.R;

import java.util.Objects;

public final class ChargingWindowOwner implements AutoCloseable, PolicyContinuation {

    /**
     * Layouts that outrank charging: if the expanded slot of any of them is visible,
     * requestCharging runs the pending action and shows nothing.
     */
    public static final LayoutType[] SUPPORTED_TYPES = new LayoutType[] {
            LayoutType.SINGLE_NOTIFICATION, LayoutType.FIND_DIRECTION,
            LayoutType.INCOMING_SYSTEM_CALL, LayoutType.INCOMING_OTHER_CALL,
            LayoutType.EXPIRY, LayoutType.WELCOME, LayoutType.NOTIFICATION,
            LayoutType.QUICK, LayoutType.MUSIC, LayoutType.BLUETOOTH,
            LayoutType.ONGOING_SYSTEM_CALL, LayoutType.ONGOING_OTHER_CALL,
            LayoutType.ALARM, LayoutType.STOPWATCH, LayoutType.TIMER,
            LayoutType.FLASH, LayoutType.SILENT_ALERT,
            LayoutType.SCREEN_RECORDING, LayoutType.VOICE_RECORDING,
            LayoutType.WEATHER, LayoutType.UNASSIGNED,
            LayoutType.FACE_UNLOCK, LayoutType.ANALOG_STANDBY,
            LayoutType.DIGITAL_STANDBY, LayoutType.CRICKET_SCORE,
            LayoutType.FOOTBALL_SCORE, LayoutType.ASK_AI,
            LayoutType.DOWNLOAD_UPLOAD,
    };
    /**
     * Posted by requestCharging just before the window is attached. runPendingAction,
     * cancelPending, resetState and close remove it.
     */
    private static final long REAL_EVENT_TIMEOUT_MS = 30_000L;

    public final NativeScene host;
    public final CornerRadiusController controller;
    /**
     * Every timeout is posted here. close removes all of its callbacks and messages by passing a
     * null token.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set only after addView succeeds and the view reports attached, so a null value means no live
     * window is owned.
     */
    public volatile NotchBinding ownedWindow;
    public RelativeLayout chargingLayout;
    public RelativeLayout visibleLayout;
    public MotionLayout motionLayout;
    public IslandPresentation animation;
    public Runnable pendingAction;
    public ReminderTask originalTimeout;
    public ReminderTask deadlineTimeout;
    public MainThreadCancellable chargingTask;
    /**
     * Request level: 2 shows the low-battery text and colors, 3 the disconnected view, and 1 is
     * refused when the island is disabled. Resets and runPendingAction set it back to 0.
     */
    public int mode;
    public CancelableDeadline guard;
    /**
     * resetState bumps this. Timeouts, cancel handles and presentation actions receive the value
     * current when they were made, and getTimeout reports it.
     */
    public long generation;
    public long startTime;
    /**
     * Stamped by refreshCharging when the hide starts and returned from getDuration; startTime is
     * stamped by startAnimation.
     */
    public long changeTime;
    public boolean closed;
    public boolean closing;
    /**
     * True from refreshCharging until onReturn or resetState. While it is set, requests are queued
     * and hideWindow leaves the views alone unless closing.
     */
    public boolean suspended;
    /**
     * Holds only the latest suspended request, because each new one replaces it.
     */
    public QueuedReminder queuedReminder;

    /**
     * Builds the corner-radius controller with CHARGING defaults and registers this owner as its
     * continuation.
     */
    public ChargingWindowOwner(NativeScene host) {
        this.host = Objects.requireNonNull(host);
        controller = new CornerRadiusController(host.config, host,
                host.session.getAnimationController(), handler, Defaults.CHARGING, this);
    }

    /**
     * Compares loopers, so any thread other than main throws, including one with a looper of its
     * own.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Charging reminder owner requires Main");
        }
    }

    /**
     * Returns a cancel handle whose last argument records the outcome: 0 means the island is
     * disabled, 1 means another layout is visible, 2 means the window is shown. A suspended owner
     * returns a CancelAction2 for a queued reminder instead.
     */
    public final Cancelable requestCharging(int level, int batteryPercent,
            Runnable pendingAction) {
        checkMainThread();
        if (closed) {
            throw new IllegalStateException(
                    "Charging window owner is closed");
        }
        if (suspended) {
            // While suspended, cancelPending clears only timers and the pending action, so the
            // running hide presentation goes on and this request waits for onReturn.
            cancelPending();
            QueuedReminder reminder =
                    new QueuedReminder(this, level, batteryPercent,
                            pendingAction);
            queuedReminder = reminder;
            return new CancelAction2(this, 0, reminder);
        }
        cancelPending();
        // Read after cancelPending, because cancelPending may call resetState, which bumps the
        // counter. Reading it earlier would give this request an already stale generation.
        long generation = this.generation;
        // Bounds are inclusive: 0 and 100 pass, and -1 or 101 throw. The earlier request has
        // already been cancelled at this point.
        if (batteryPercent < 0 || batteryPercent > 100) {
            throw new IllegalArgumentException(
                    "Actual BIG charging battery is unavailable");
        }
        this.pendingAction = pendingAction;
        mode = level;
        // With the island disabled, only level 1 is an error. Any other level hands straight over
        // to the pending action.
        if (!host.prefs.isIslandEnabled()) {
            if (mode == 1) {
                throw new IllegalStateException(
                        "Original charging master gate denied");
            }
            runPendingAction();
            return new ChargingRequestCancel(this, generation, 0);
        }
        // Another visible layout takes precedence over the charging window.
        for (LayoutType type : SUPPORTED_TYPES) {
            // Visibility 0 is View.VISIBLE, and the first visible slot ends the scan.
            if (host.state.expandedSlot(type).visibility == 0) {
                runPendingAction();
                return new ChargingRequestCancel(this, generation, 1);
            }
        }
        deadlineTimeout = new ReminderTask(this, generation, 1);
        // postDelayed returns false when the main looper is quitting, so the request fails before
        // any window exists.
        if (!handler.postDelayed(deadlineTimeout,
                REAL_EVENT_TIMEOUT_MS)) {
            throw new IllegalStateException(
                    "Charging real event deadline rejected");
        }
        // Order matters: attachWindow fills chargingLayout and motionLayout, and both bindBattery
        // and startAnimation dereference them.
        attachWindow();
        bindBattery(batteryPercent);
        host.session.beginShow();
        startAnimation(generation);
        return new ChargingRequestCancel(this, generation, 2);
    }

    @Override
    public final void close() {
        checkMainThread();
        if (closed) {
            return;
        }
        // Set before resetState so that hideWindow does not skip the views for a suspended owner,
        // and so isActive is already false during teardown.
        closing = true;
        // Captured first, because the final block clears ownedWindow while detachWindow still
        // needs the binding.
        NotchBinding binding = ownedWindow;
        try {
            resetState();
        } finally {
            // Each later step sits in its own finally, so a throw in one still lets the controller
            // close, the window detach, the slot hide and the references clear. A second call
            // returns at once.
            closed = true;
            handler.removeCallbacksAndMessages(null);
            try {
                controller.close();
            } finally {
                try {
                    detachWindow(binding);
                } finally {
                    try {
                        host.state.setExpandedVisibility(
                                LayoutType.CHARGING, View.GONE);
                        host.state.bindExpandedView(
                                LayoutType.CHARGING, null);
                    } finally {
                        ownedWindow = null;
                        chargingLayout = null;
                        visibleLayout = null;
                        motionLayout = null;
                        animation = null;
                        chargingTask = null;
                        pendingAction = null;
                        originalTimeout = null;
                        deadlineTimeout = null;
                    }
                }
            }
        }
    }

    @Override
    public final boolean isActive() {
        // All four conditions must hold. A missing guard counts as active, but a stopped or
        // expired guard makes the owner inactive.
        return !closed && !closing
                && host.isActiveService(host.service)
                && (guard == null || guard.isActive());
    }

    @Override
    public final long getTimeout() {
        // Reports the generation counter, not a time span.
        return generation;
    }

    @Override
    public final long getDuration() {
        return changeTime;
    }

    @Override
    public final long getStartTime() {
        return startTime;
    }

    @Override
    public final void onUnbound() {
        // Captures the current generation for both the check and the action. The task is kept in
        // chargingTask so resetState can cancel it.
        long unboundGeneration = generation;
        MainThreadCancellable task = new MainThreadCancellable(host,
                new ChargingGenerationCheck(0, unboundGeneration, this),
                new ChargingGenerationAction(this, unboundGeneration, 1));
        chargingTask = task;
        task.runSafely();
    }

    @Override
    public final boolean onChargingResult(IslandPresentation presentation) {
        // Compares by identity, so only the page started last matches. Pages replaced by
        // refreshCharging or hideWindow do not.
        return animation == presentation;
    }

    @Override
    public final void onSourceOpening() {
        checkMainThread();
        // While a guard exists, collapse is delegated to it and no timer is posted.
        CancelableDeadline active = guard;
        if (active != null) {
            active.schedule(new ChargingOwnerAction(this, 2));
            return;
        }
        long generation = this.generation;
        // Maps the 0-100 preference onto 1-10 seconds.
        long duration = Math.round((double) (((SharedPreferences) host.prefs.secondary)
                .getInt("key_charging_collapse_duration", 11) / 100.0F * 9.0F + 1.0F)) * 1000L;
        // Worked values: the default 11 gives 11/100*9+1 = 1.99, which rounds to 2 and so 2000 ms.
        // A stored -20 gives -0.8, which rounds to -1 and so -1000 ms, and that throws.
        if (duration < 0L) {
            throw new IllegalStateException(
                    "Original charging reminder duration is invalid");
        }
        originalTimeout = new ReminderTask(this, generation, 0);
        if (!handler.postDelayed(originalTimeout, duration)) {
            throw new IllegalStateException(
                    "Charging original reminder deadline rejected");
        }
    }

    @Override
    public final void onReturn() {
        // Clears suspension before anything else, so the queued reminder below takes the normal
        // request path rather than queuing again.
        suspended = false;
        if (guard == null) {
            runPendingAction();
        }
        QueuedReminder queued = queuedReminder;
        queuedReminder = null;
        if (queued != null && isActive()
                && !handler.post(queued)) {
            throw new IllegalStateException(
                    "Queued charging reminder rejected");
        }
    }

    @Override
    public final void onError(String failure) {
    }

    /**
     * Idempotent while a window is owned, but it throws if that window has since been detached.
     * Any failure after inflation closes the whole owner for good and then rethrows.
     */
    public final void attachWindow() {
        if (ownedWindow != null) {
            if (!AvatarCache.isAttached((View) ownedWindow.primary)) {
                throw new IllegalStateException(
                        "Owned charging window was detached");
            }
            return;
        }
        View view = LayoutInflater
                .from(new ContextThemeWrapper(host.service,
                        R.style.Theme_ZenteNix))
                .inflate(R.layout.layout_notch_big_charging, null);
        RelativeLayout chargingRoot = Objects.requireNonNull(
                view.findViewById(R.id.layoutCharging));
        RelativeLayout visibleRoot = Objects.requireNonNull(
                view.findViewById(R.id.visibleChargingLayout));
        MotionLayout motion = Objects.requireNonNull(
                view.findViewById(R.id.chargingMotionLayout));
        View extra = Objects
                .requireNonNull(view.findViewById(R.id.viewChargingExtra));
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(-1, -2, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                        -2147220728, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        params.x = 0;
        params.width = computeWidth();
        // With notch style 2, a stored y of zero or more is replaced by the default coordinate.
        // Negative stored values are kept.
        int y = host.prefs.getYCoordinate();
        if (host.prefs.getNotchStyle() == 2
                && y >= 0) {
            y = host.prefs.defaultYCoordinate();
        }
        params.y = y;
        NotchBinding binding =
                new NotchBinding(view, 17, params);
        try {
            host.config.windowManager.addView(view, params);
            if (!AvatarCache.isAttached(view)) {
                throw new IllegalStateException(
                        "WindowManager did not attach actual charging window");
            }
            // The fields are assigned only once the attach is confirmed. Until ownedWindow is set,
            // close cannot see this view, which is why the catch detaches it itself.
            chargingLayout = chargingRoot;
            visibleLayout = visibleRoot;
            motionLayout = motion;
            ownedWindow = binding;
            IslandSuppressor.checkFirstDraw(host.config, view);
            host.state.bindExpandedView(LayoutType.CHARGING,
                    chargingLayout);
            // The regular charging island is as tall as the music island.
            controller.bindExpandedViews(chargingLayout,
                    visibleLayout, motionLayout, new DimenSupplier(3));
            extra.setOnTouchListener(new TouchHandler(this, 1));
        } catch (RuntimeException error) {
            // If the failure came after ownedWindow was set, close detaches the window through the
            // binding it captures, so detaching here too is skipped.
            if (ownedWindow == null) {
                try {
                    detachWindow(binding);
                } catch (RuntimeException rollback) {
                    error.addSuppressed(rollback);
                }
            }
            try {
                close();
            } catch (RuntimeException closeError) {
                error.addSuppressed(closeError);
            }
            throw error;
        }
    }

    /**
     * Reads the notch width from the current display each time, honouring the folding setting. A
     * missing geometry or a width of 0 or less throws.
     */
    public final int computeWidth() {
        NotchInfo info = NotchInfo.fromDisplay(host.service,
                host.config.windowManager,
                host.prefs.isFoldingConfigEnabled());
        Objects.requireNonNull(info,
                "actual charging display geometry");
        int width = info.getNotchWidth(host.service, true);
        if (width <= 0) {
            throw new IllegalStateException(
                    "Original charging window width is unavailable");
        }
        return width;
    }

    /**
     * Does nothing after close or before a window exists. A null height keeps the current y, and
     * the gravity here adds horizontal centering to the TOP set at attach.
     */
    public final void updateGeometry(Integer measuredHeight) {
        checkMainThread();
        NotchBinding binding = ownedWindow;
        if (closed || binding == null) {
            return;
        }
        if (!AvatarCache.isAttached((View) binding.primary)) {
            throw new IllegalStateException(
                    "Owned charging geometry window was detached");
        }
        WindowManager.LayoutParams layoutParams =
                (WindowManager.LayoutParams) binding.secondary;
        layoutParams.width = computeWidth();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        if (measuredHeight != null) {
            layoutParams.y = measuredHeight;
        }
        host.config.windowManager.updateViewLayout((View) binding.primary,
                layoutParams);
    }

    public final void startAnimation(long owner) {
        // Resets the layout to fully opaque, stops any running layout animation and puts the
        // motion scene back at its start state. The show page then begins from a known frame.
        startTime = SystemClock.elapsedRealtime();
        host.state.setExpandedVisibility(LayoutType.CHARGING,
                View.VISIBLE);
        ResourceUtils.cancelLayoutAnimation(chargingLayout, null);
        chargingLayout.clearAnimation();
        chargingLayout.setAlpha(1.0F);
        motionLayout.setTransitionListener(null);
        if (motionLayout.getCurrentState() != R.id.start) {
            motionLayout.jumpToState(R.id.start);
        }
        IslandPresentation current = controller.newPageFor(true,
                new ChargingGenerationAction(this, owner, 0));
        // Kept so onChargingResult can tell this page from stale ones.
        animation = current;
        current.runSafely(new ChargingPresentationAction(this, current, 0));
    }

    /**
     * If the charging slot is not visible, it only releases waiting work: it stops the guard if
     * there is one, and otherwise runs the pending action.
     */
    public final void refreshCharging() {
        checkMainThread();
        long closeGeneration = generation;
        if (host.state.expandedSlot(LayoutType.CHARGING).visibility
                != 0) {
            CancelableDeadline active = guard;
            if (active != null) {
                guard = null;
                active.stop();
            } else {
                runPendingAction();
            }
            return;
        }
        IslandPresentation previous = animation;
        animation = null;
        if (previous != null) {
            previous.cancel();
        }
        // From here on the owner is suspended. Requests queue, and hideWindow leaves the views to
        // this hide page until onReturn clears the flag.
        changeTime = SystemClock.elapsedRealtime();
        suspended = true;
        host.state.setExpandedVisibility(LayoutType.CHARGING,
                View.GONE);
        IslandPresentation current = controller.newPageFor(false,
                new ChargingGenerationAction(this, closeGeneration, 2));
        animation = current;
        current.runSafely(new ChargingPresentationAction(this, current, 1));
    }

    /**
     * Requires attachWindow first. Example: mode 0 at 30% shows the charging title with orange,
     * because 35 is a strict bound, and 36% or more is needed for green. Level 2 forces red
     * whatever the percentage.
     */
    public final void bindBattery(int battery) {
        TextView title = Objects.requireNonNull(
                chargingLayout.findViewById(R.id.txtCharging));
        TextView percent = Objects.requireNonNull(
                chargingLayout.findViewById(
                        R.id.txtChargingPercentage));
        RoundCornerProgressBar progress =
                Objects.requireNonNull(
                        chargingLayout.findViewById(
                                R.id.batterProgrssBar));
        View ring = Objects.requireNonNull(
                chargingLayout.findViewById(R.id.viewBattery));
        boolean low = mode == 2;
        boolean disconnected =
                mode == 3;
        title.setText(low ? R.string.battery_low
                : disconnected ? R.string.disconnected
                : R.string.charging);
        percent.setText(battery + "%");
        int color = host.service.getColor(low ? R.color.red
                : disconnected ? R.color.battery_orange
                : battery > 35
                        ? R.color.green
                        : battery > 20
                                ? R.color.orange
                                : R.color.red);
        // The fill ignores the disconnected mode and follows the same thresholds as the text
        // color. Levels 2 and 20% or below share a single fill string.
        String fill = low ? "#7FEF2424"
                : battery > 35
                        ? "#00311A"
                        : battery > 20
                                ? "#80F5B93D"
                                : "#7FEF2424";
        percent.setTextColor(color);
        ring.setBackgroundTintList(
                ColorStateList.valueOf(Color.parseColor(fill)));
        progress.setProgressColor(color);
        progress.setProgress(battery);
        progress.setRadius(
                host.service.getResources().getDimensionPixelSize(
                        R.dimen._4sdp));
        progress.setProgressBackgroundColor(
                Color.parseColor(fill));
        Objects.<View>requireNonNull(
                        chargingLayout.findViewById(
                                R.id.batteryPercentageLayout))
                .setVisibility(disconnected ? View.GONE
                        : View.VISIBLE);
        Objects.<View>requireNonNull(
                        chargingLayout.findViewById(
                                R.id.imgDisconnected))
                .setVisibility(disconnected ? View.VISIBLE
                        : View.GONE);
        // Always hidden after binding; the animation pages decide when it shows.
        visibleLayout.setVisibility(View.GONE);
    }

    /**
     * A no-op after close. Outside suspension, or while closing, it becomes a full resetState,
     * which bumps the generation and hides the window. Any queued reminder is always dropped.
     */
    public final void cancelPending() {
        checkMainThread();
        if (closed) {
            return;
        }
        queuedReminder = null;
        if (!suspended || closing) {
            resetState();
            return;
        }
        CancelableDeadline active = guard;
        guard = null;
        if (active != null) {
            active.stop();
        }
        pendingAction = null;
        mode = 0;
        if (deadlineTimeout != null) {
            handler.removeCallbacks(deadlineTimeout);
            deadlineTimeout = null;
        }
        if (originalTimeout != null) {
            handler.removeCallbacks(originalTimeout);
            originalTimeout = null;
        }
    }

    /**
     * A null binding is allowed. The pre-draw unwatch and the window removal sit in finally
     * blocks, so they run even if listener or animation cleanup throws. Removal only happens while
     * the view is still attached.
     */
    public final void detachWindow(NotchBinding binding) {
        if (binding != null) {
            View root = (View) binding.primary;
            try {
                try {
                    View extra = root.findViewById(R.id.viewChargingExtra);
                    if (extra != null) {
                        extra.setOnTouchListener(null);
                    }
                    root.animate().withEndAction(null).cancel();
                    root.clearAnimation();
                } finally {
                    IslandSuppressor.unwatchPreDraw(host.config, root);
                }
            } finally {
                if (AvatarCache.isAttached(root)) {
                    host.config.windowManager.removeViewImmediate(root);
                }
            }
        }
    }

    public final void resetState() {
        // Suspension is cleared first so that the hideWindow(true) below does not return early.
        suspended = false;
        queuedReminder = null;
        CancelableDeadline active = guard;
        guard = null;
        if (active != null) {
            active.stop();
        }
        // Bumping this makes every generation captured before now stale, so handles and tasks from
        // the previous request no longer match.
        generation++;
        pendingAction = null;
        mode = 0;
        if (deadlineTimeout != null) {
            handler.removeCallbacks(deadlineTimeout);
            deadlineTimeout = null;
        }
        if (originalTimeout != null) {
            handler.removeCallbacks(originalTimeout);
            originalTimeout = null;
        }
        MainThreadCancellable task = chargingTask;
        chargingTask = null;
        try {
            if (task != null) {
                task.cancel();
            }
        } finally {
            // Runs in finally, so the views are hidden even when cancelling the task throws.
            hideWindow(true);
        }
    }

    /**
     * The action is cleared before it runs, so a call made from inside it cannot run it twice. It
     * is dropped unrun when the owner is inactive. Only the deadline timeout is removed here, not
     * originalTimeout.
     */
    public final void runPendingAction() {
        Runnable action = pendingAction;
        pendingAction = null;
        mode = 0;
        if (deadlineTimeout != null) {
            handler.removeCallbacks(deadlineTimeout);
            deadlineTimeout = null;
        }
        if (action != null && isActive()) {
            action.run();
        }
    }

    /**
     * A no-op before the first attach. Without force it acts only while the charging slot is
     * visible. The view reset in finally runs even if cancelling the page throws.
     */
    public final void hideWindow(boolean force) {
        checkMainThread();
        if (chargingLayout == null) {
            return;
        }
        if (!force
                && host.state.expandedSlot(LayoutType.CHARGING).visibility
                        != 0) {
            return;
        }
        if (suspended && !closing) {
            return;
        }
        try {
            IslandPresentation current = animation;
            animation = null;
            if (current != null) {
                current.cancel();
            }
        } finally {
            ResourceUtils.cancelLayoutAnimation(chargingLayout, null);
            chargingLayout.clearAnimation();
            chargingLayout.setVisibility(View.GONE);
            chargingLayout.setAlpha(1.0F);
            ResourceUtils.cancelLayoutAnimation(visibleLayout, null);
            visibleLayout.setVisibility(View.GONE);
            visibleLayout.setAlpha(1.0F);
            host.state.setExpandedVisibility(LayoutType.CHARGING,
                    View.GONE);
            // Skipped while closing or inactive, so teardown does not drive the shared animation
            // controller.
            if (isActive()) {
                host.session.getAnimationController().hideIfEmpty();
            }
        }
    }

    /**
     * A failure during cleanup is attached to the original error as suppressed, and the original
     * is logged whether or not cleanup succeeds.
     */
    public final void reportError(Exception error) {
        try {
            resetState();
        } catch (RuntimeException cleanup) {
            error.addSuppressed(cleanup);
        } finally {
            host.logActionFailure(error);
        }
    }
}
