/*
 * Coordinates the island's charging popups: it reacts to charger connect, unplug, low-battery and
 * full-charge events, asks alertPresenter for reminder windows and plays notch animations through
 * alertScheduler. showBatteryAlert, verifyCharging and verifyFullCharge do nothing once generation
 * differs from the value they were armed with, so every step that bumps it voids work already in
 * flight; alertCounter and jobCounter play a similar role for alert tasks and the stored animation
 * job. The constructor and close require the main thread.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLongArray;

public final class ChargingAlertController implements AutoCloseable {

    public final IslandContext host;
    public final ChargingWindowOwner alertPresenter;
    public final ChargingNotchController alertScheduler;
    public final BillingPrefs powerSource;
    public final BillingPrefs settings;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final EventReceiver disconnectReceiver = new EventReceiver(this, 2);
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 3);

    public ChargingPanel2 batteryTask;
    public boolean receiverRegistered;
    /** Set once the island's show has registered the battery receiver and preference listener. */
    public boolean started;
    public Cancelable pendingJob;
    public TimedCallback deadlineTask;
    /**
     * Bumped by onChargeStarted, requestAlert, handleFailure, close and the full-charge branch of
     * updatePowerState; a caller holding an older value finds it unequal and stops.
     */
    public long generation;
    /**
     * Bumped by dismissAlert and before each low-battery or disconnect alert, so the value an
     * alert task was given differs from the current one once that alert is dismissed or replaced.
     */
    public long alertCounter;
    /**
     * Bumped by cancelPending and just before each animation start; a started job is kept in
     * pendingJob only if the counter still holds the value taken before the start.
     */
    public long jobCounter;
    public boolean plugged;
    /** The charging state as first read when the source started (LifecycleTask). */
    public boolean reportedCharging;
    /**
     * True at first and after a charge start has been handled; unplugging clears it, and
     * onChargeStarted stops early while it is still true, so one charge start is handled per
     * unplug.
     */
    public boolean idle = true;
    public int batteryLevel = -1;
    public int batteryScale = -1;
    public boolean proofPending;
    public long lastProofToken;
    /**
     * 0 when no alert is up; onChargeStarted sets 1, showBatteryAlert sets 2 (low battery) or 3,
     * and dismissAlert resets it to 0.
     */
    public int alertKind;
    public boolean alertShowing;
    public boolean cookPending;
    /**
     * Set once a full-charge animation has been started, so the full branches in updatePowerState
     * and verifyCharging do not start it again; cleared on unplug and on charge start.
     */
    public boolean fullCheckPending;
    public boolean fullReported;
    public boolean closed;

    /**
     * Must run on the main thread; both preference views wrap host.service, and host must be a
     * NativeScene or the casts for the scheduler and presenter throw ClassCastException.
     */
    public ChargingAlertController(IslandContext host) {
        checkMainThread();
        this.host = Objects.requireNonNull(host);
        AccessibilityService service;
        powerSource = new BillingPrefs(service = host.service, 2);
        settings = new BillingPrefs(service, 1);
        alertScheduler = new ChargingNotchController((NativeScene) host);
        alertPresenter = new ChargingWindowOwner((NativeScene) host);
    }

    /**
     * Shows a low-battery (kind 2) or disconnect (kind 3) reminder only if the controller is
     * active, generation matches, the matching switch (default true) and the island are on, and
     * the display rotation is 0 or 2, the two upright Surface rotations. When it is not shown,
     * alertKind is cleared if it still names this kind; e.g. kind 2 at rotation 1 with alertKind 2
     * leaves alertKind at 0.
     */
    public static void showBatteryAlert(ChargingAlertController chargingAlertController, int alertKind,
                                        int totalTimeMillis, long generation) {
        if (chargingAlertController.isActive() && generation == chargingAlertController.generation) {
            String switchKey;
            if (alertKind == 2) {
                switchKey = "key_low_battery_enable";
            } else {
                switchKey = "key_charging_disconnect_popup";
            }
            IslandContext islandContext = chargingAlertController.host;
            if (((SharedPreferences) islandContext.prefs.secondary).getBoolean(switchKey, true)
                    && islandContext.prefs.isIslandEnabled()) {
                Display display = islandContext.config.windowManager.getDefaultDisplay();
                Objects.requireNonNull(display, "Actual charging reminder Display is absent");
                int rotation = display.getRotation();
                if (rotation == 0 || rotation == 2) {
                    long currentAlertCounter = chargingAlertController.alertCounter =
                            1L + chargingAlertController.alertCounter;
                    chargingAlertController.alertKind = alertKind;
                    AlertTask alertTask = new AlertTask(chargingAlertController, generation, currentAlertCounter, alertKind);
                    ChargingWindowOwner chargingWindowOwner = chargingAlertController.alertPresenter;
                    if (alertKind != 2 && alertKind != 3) {
                        throw new IllegalArgumentException("An actual battery alert kind is required");
                    }
                    chargingWindowOwner.requestCharging(alertKind, totalTimeMillis, alertTask);
                    return;
                }
            }
            if (chargingAlertController.alertKind == alertKind) {
                chargingAlertController.alertKind = 0;
            }
        }
    }

    /**
     * Handles a charger connect. Full-charge flags and battery numbers are reset first, and the
     * rest runs only if an unplug cleared idle: generation is bumped to void earlier steps, jobs
     * and alerts are cleared, and the commit counter is saved as lastProofToken for later proof
     * checks. verify is false only for the CARD style without continuous animation. With the
     * connect popup on and an upright display, the popup is requested and TaskRunnable6 gets
     * verify; otherwise verifyCharging runs at once when verify is true.
     */
    public static void onChargeStarted(ChargingAlertController chargingAlertController, BatteryState2 state) {
        chargingAlertController.fullReported = false;
        chargingAlertController.fullCheckPending = false;
        chargingAlertController.refreshBatteryState();
        if (chargingAlertController.idle) {
            return;
        }
        chargingAlertController.idle = true;
        chargingAlertController.host.openStandbyWhileLocked();
        long generation = chargingAlertController.generation + 1L;
        chargingAlertController.generation = generation;
        chargingAlertController.cancelPending();
        chargingAlertController.dismissAlert();
        AtomicLongArray counters = SettingsHelper.counters;
        chargingAlertController.lastProofToken = EditorCommit.COMMIT_COUNTER.get();
        IslandContext islandContext = chargingAlertController.host;
        SettingsHelper.refresh(islandContext.service, false);
        NotifyMode chargingStyle = chargingAlertController.settings.getConnectStyle();
        boolean isAnimationContinuous = chargingAlertController.powerSource.isAnimationContinuous();
        boolean verify;
        if (chargingStyle == NotifyMode.CARD && !isAnimationContinuous) {
            verify = false;
        } else {
            verify = true;
        }
        if (((SharedPreferences) islandContext.prefs.secondary).getBoolean("key_charging_connect_popup", true)) {
            Display display = islandContext.config.windowManager.getDefaultDisplay();
            Objects.requireNonNull(display, "Actual charging reminder Display is absent");
            int rotation = display.getRotation();
            if (rotation == 0 || rotation == 2) {
                chargingAlertController.alertKind = 1;
                long currentAlertCounter = chargingAlertController.alertCounter;
                TaskRunnable6 task = new TaskRunnable6(chargingAlertController, generation, currentAlertCounter, verify, 0);
                chargingAlertController.alertPresenter.requestCharging(1, state.level, task);
                return;
            }
        }
        if (verify) {
            chargingAlertController.verifyCharging(generation);
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Charging events require Main");
        }
    }

    /**
     * A second call returns at once; the generation bump makes every armed step fail its check.
     * The nested try/finally blocks run each release step even if an earlier one throws: handler
     * callbacks, receiver, listener on both stores, then presenter and scheduler.
     */
    @Override
    public final void close() {
        EventReceiver eventReceiver = disconnectReceiver;
        Handler handler = mainHandler;
        PreferenceChangeListener listener = prefsListener;
        IslandContext islandContext = host;
        ChargingWindowOwner presenter = alertPresenter;
        ChargingNotchController scheduler = alertScheduler;
        checkMainThread();
        if (closed) {
            return;
        }
        generation += 1;
        closed = true;
        try {
            ChargingPanel2 panel = batteryTask;
            if (panel != null) {
                panel.dismiss();
            }
            cancelPending();
            dismissAlert();
        } finally {
            handler.removeCallbacksAndMessages(null);
            try {
                if (receiverRegistered) {
                    receiverRegistered = false;
                    islandContext.service.unregisterReceiver(eventReceiver);
                }
            } finally {
                try {
                    ((SharedPreferences) islandContext.prefs.primary)
                        .unregisterOnSharedPreferenceChangeListener(listener);
                } finally {
                    try {
                        ((SharedPreferences) islandContext.prefs.secondary)
                            .unregisterOnSharedPreferenceChangeListener(listener);
                    } finally {
                        try {
                            presenter.close();
                        } finally {
                            scheduler.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-reads the battery, and updatePowerState may bump generation (full animation or unplug),
     * hence the second generation check. While charging it stops if the small popup is off, defers
     * on a locked screen when cook_charging_in_lock_screen_v1 is off, and stops if a full
     * animation is already under way. With proof it goes on to verifyFullCharge; otherwise it arms
     * an 8000 ms deadline only when the token matches. Any exception, including a rejected post,
     * goes to handleFailure.
     */
    public final void verifyCharging(long armedGeneration) {
        BillingPrefs settings = this.settings;
        IslandContext islandContext = this.host;
        BillingPrefs powerSource = this.powerSource;
        if (isActive() && armedGeneration == generation) {
            try {
                BatteryState2 batteryState = BatteryState2.fromContext(islandContext.service);
                updatePowerState(batteryState);
                if (batteryState.charging && armedGeneration == generation) {
                    if (!powerSource.isSmallPopupEnabled()) {
                        return;
                    }
                    SharedPreferences prefs = settings.prefs;
                    if (!prefs.getBoolean("cook_charging_in_lock_screen_v1", true) && islandContext.isKeyguardLocked()) {
                        cookPending = powerSource.isAnimationContinuous();
                        return;
                    }
                    boolean fullHandled = fullCheckPending;
                    boolean isFull = batteryState.full;
                    boolean isAnimationContinuous = powerSource.isAnimationContinuous();
                    boolean isFullChargingBehaviorEnabled = settings.isFullChargingBehavior();
                    if (fullHandled && isFull && isAnimationContinuous && isFullChargingBehaviorEnabled) {
                        return;
                    }
                    if (hasProof()) {
                        verifyFullCharge(armedGeneration);
                        return;
                    }
                    cancelPending();
                    long token = lastProofToken;
                    boolean z;
                    // An odd token is never accepted. An even token must equal the current commit
                    // counter, which is the check hasProof makes without the feature test.
                    if ((token & 1L) == 0L) {
                        AtomicLongArray counters = SettingsHelper.counters;
                        z = token == EditorCommit.COMMIT_COUNTER.get();
                    } else {
                        z = false;
                    }
                    if (!z) {
                        return;
                    }
                    TimedCallback timedCallback = new TimedCallback(this, armedGeneration, lastProofToken);
                    deadlineTask = timedCallback;
                    if (!mainHandler.postDelayed(timedCallback.timeoutAction, 8000L)) {
                        throw new IllegalStateException("Charging proof deadline rejected");
                    }
                    timedCallback.schedule();
                    return;
                }
            } catch (Exception exception) {
                handleFailure(exception);
            }
        }
    }

    /**
     * Bumping alertCounter makes the counter held by any outstanding alert task differ from the
     * current one, and the presenter's pending request is cancelled.
     */
    public final void dismissAlert() {
        alertCounter += 1;
        alertKind = 0;
        alertPresenter.cancelPending();
    }

    /**
     * Cancels the proof deadline if one exists, bumps jobCounter so a job being started is not
     * kept, and cancels the stored job; pendingJob is cleared before cancel, so a re-entrant call
     * finds nothing left to cancel.
     */
    public final void cancelPending() {
        TimedCallback timedCallback = deadlineTask;
        if (timedCallback != null) {
            timedCallback.cancelTimeout();
        }
        Cancelable cancelable;
        jobCounter += 1;
        cancelable = pendingJob;
        pendingJob = null;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    public final boolean isActive() {
        return !closed && host.isActiveService(host.service);
    }

    /**
     * Starts the animation named by str from a reset state: battery numbers unknown, unplugged,
     * not idle, earlier steps voided, jobs and alerts cleared. E.g. job 7 is kept as pendingJob,
     * but if a callback run during playAnimation calls cancelPending (jobCounter 8), the returned
     * task is not kept.
     */
    public final void requestAlert(String str) {
        ChargingPanel2 chargingPanel2 = batteryTask;
        if (chargingPanel2 != null) {
            chargingPanel2.show();
        }
        batteryLevel = -1;
        batteryScale = -1;
        long currentGeneration = generation += 1;
        plugged = false;
        idle = false;
        cancelPending();
        dismissAlert();
        long currentAlertCounter = alertCounter;
        long job = jobCounter += 1;
        SessionCallback callback = new SessionCallback(this, currentGeneration, currentAlertCounter);
        GuardedTask playAnimation = alertScheduler.playAnimation(str, callback);

        if (job == jobCounter) {
            pendingJob = playAnimation;
        }
    }

    /**
     * Logs the failure, voids earlier steps, clears jobs and alerts, and plays the failure
     * animation under the new generation only while active with an animation on screen.
     */
    public final void handleFailure(Exception exception) {
        long currentGeneration = generation += 1;
        exception.getMessage();
        host.logActionFailure(exception);
        cancelPending();
        dismissAlert();
        if (isActive()) {
            ChargingNotchController scheduler = alertScheduler;
            if (scheduler.isAnimationShown()) {
                long job = jobCounter += 1;
                GuardedTask playAnimation = scheduler.playAnimation("failure",
                        new SessionCallback(this, currentGeneration, 2));
                if (job == jobCounter) {
                    pendingJob = playAnimation;
                }
            }
        }
    }

    /**
     * A non-positive remainingCapacity (e.g. 0) becomes -1, and any RuntimeException leaves both
     * numbers at -1.
     */
    public final void refreshBatteryState() {
        IslandContext islandContext = host;
        try {
            BatterySnapshot snapshot = ChargeTelemetry.getInstance(islandContext.service)
                    .buildSnapshot(BatteryStatus.read(islandContext.service, null));
            batteryLevel = snapshot.level;
            int scale = snapshot.remainingCapacity;
            batteryScale = scale > 0 ? scale : -1;
        } catch (RuntimeException runtimeException) {
            batteryLevel = -1;
            batteryScale = -1;
        }
    }

    /**
     * Unplugging clears idle and the pending flags, and only a plugged-to-unplugged change starts
     * the physical-disconnect alert. While charging with an animation shown, the battery percent
     * is pushed to the view, and the first full reading with continuous animation and full-charge
     * behaviour on starts the full animation under a new generation, so a caller holding the old
     * one stops.
     */
    public final void updatePowerState(BatteryState2 state) {
        boolean wasPlugged = plugged;
        boolean isCharging = state.charging;
        plugged = isCharging;

        if (!isCharging) {
            idle = false;
            fullCheckPending = false;
            cookPending = false;
            if (wasPlugged) {
                requestAlert("physical-disconnect");
            }
        } else {
            ChargingNotchController scheduler = alertScheduler;
            if (scheduler.isAnimationShown()) {
                int capacity = BatteryState2.readCapacity(host.service);
                ChargingNotchController.assertMainThread();
                if (scheduler.isListed() && scheduler.isAnimationShown()) {
                    scheduler.chargingView.setBatteryPercent(Integer.valueOf(capacity));
                }
                if (state.full && !fullCheckPending && powerSource.isAnimationContinuous()
                        && settings.isFullChargingBehavior()) {
                    fullCheckPending = true;
                    long currentGeneration = generation += 1;
                    cancelPending();
                    long job = jobCounter += 1;
                    GuardedTask playAnimation = scheduler.playAnimation("full",
                            new SessionCallback(this, currentGeneration, 0));
                    if (job == jobCounter) {
                        pendingJob = playAnimation;
                    }
                }
            }
        }
    }

    /**
     * After the same active, generation and charging checks as verifyCharging, and only with the
     * small popup on and proof present, it clears pending work, marks fullCheckPending when the
     * full-charge conditions hold, cancels the scheduler's work and runs a SwitchTask with the
     * current capacity inside a GuardedTask, kept as pendingJob only if jobCounter is unchanged.
     */
    public final void verifyFullCharge(long armedGeneration) {
        if (isActive() && armedGeneration == generation) {
            IslandContext islandContext = host;
            BatteryState2 state = BatteryState2.fromContext(islandContext.service);
            updatePowerState(state);
            if (state.charging && armedGeneration == generation) {
                BillingPrefs powerSource = this.powerSource;
                if (powerSource.isSmallPopupEnabled() && hasProof()) {
                    cancelPending();
                    boolean full;
                    if (state.full && powerSource.isAnimationContinuous() && settings.isFullChargingBehavior()) {
                        full = true;
                    } else {
                        full = false;
                    }
                    if (full) {
                        fullCheckPending = true;
                    }
                    long job = jobCounter += 1;
                    int capacity = BatteryState2.readCapacity(islandContext.service);
                    SessionCallback callback = new SessionCallback(this, armedGeneration, 1);
                    ChargingNotchController scheduler = alertScheduler;
                    ChargingNotchController.assertMainThread();
                    scheduler.cancelAll();
                    scheduler.fullCharge = full;
                    GuardedTask animation = new GuardedTask(scheduler, callback, true);
                    animation.runGuarded(new SwitchTask(scheduler, animation, capacity, 2));
                    if (job == jobCounter) {
                        pendingJob = animation;
                    }
                }
            }
        }
    }

    /**
     * Proof needs an even lastProofToken equal to the current commit counter and a passing feature
     * check 1; e.g. token 6 with counter 6 passes only if the feature check does, while token 7
     * never passes.
     */
    public final boolean hasProof() {
        IslandContext islandContext = host;
        AccessibilityService service = islandContext.service;
        long token = lastProofToken;
        if ((token & 1L) == 0L) {
            AtomicLongArray counters = SettingsHelper.counters;
            if (token == EditorCommit.COMMIT_COUNTER.get() && SettingsHelper.checkFeature(service, 1)) {
                return true;
            }
        }
        return false;
    }

}
