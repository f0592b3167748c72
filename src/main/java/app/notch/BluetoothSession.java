/*
 * Runs the Bluetooth island page on the main thread. Construction binds preference listeners, a
 * click handler and a BluetoothMonitor. After that, connection changes, device updates and user
 * switches start or stop a session round and show or hide the page. A round is the active and
 * connecting flags plus an epoch token: each new round or stop bumps epoch, so work tagged with an
 * older epoch fails isCurrentSession. sessionId and stateVersion tag device queries and
 * connection-change tasks in the same way. Timers go through mainHandler and background work
 * through the host's singleExecutor, and close releases everything on its first call only.
 */
package app.notch;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

public final class BluetoothSession implements AutoCloseable {
    /**
     * areAllPagesClear returns true only when the expanded slot of every type in this list is not
     * VISIBLE; BLUETOOTH itself is one of them.
     */
    public static final LayoutType[] SUPPORTED_ISLAND_TYPES = {LayoutType.INCOMING_SYSTEM_CALL, LayoutType.INCOMING_OTHER_CALL, LayoutType.ONGOING_SYSTEM_CALL, LayoutType.ONGOING_OTHER_CALL, LayoutType.QUICK, LayoutType.MUSIC, LayoutType.CHARGING, LayoutType.EXPIRY, LayoutType.WELCOME, LayoutType.FIND_DIRECTION, LayoutType.NOTIFICATION, LayoutType.SINGLE_NOTIFICATION, LayoutType.BLUETOOTH, LayoutType.ALARM, LayoutType.STOPWATCH, LayoutType.FLASH, LayoutType.TIMER, LayoutType.SILENT_ALERT, LayoutType.SCREEN_RECORDING, LayoutType.VOICE_RECORDING, LayoutType.WEATHER, LayoutType.UNASSIGNED};
    public final ArtworkMotionController controller;
    public BluetoothMonitor bridge;
    /**
     * Set once by close, and isReady and relayout check it, so no session work runs after release;
     * volatile makes the change visible to reads on other threads.
     */
    public volatile boolean closed;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Transition of the current round; each new round replaces it, and stopSession and close
     * cancel it.
     */
    public RecordingTask activeTransition;
    public boolean active;
    public boolean canShow;
    /**
     * Marks a round started by applyUpdate's connect path; stopSession and close clear it.
     */
    public boolean connecting;
    /**
     * Bumped on every new round and every stop; isCurrentSession accepts only an id equal to it.
     */
    public long epoch;
    /**
     * Latest device query from startTask, kept so cancelPendingWork can cancel it.
     */
    public DeviceTask pendingConnect;
    public long generation;
    /**
     * Set once focus state has been posted for the round, so markNotified posts it at most once
     * per round.
     */
    public boolean notified;
    /**
     * Stay timer queued on mainHandler; non-null means one is already queued, which
     * scheduleTimeout checks before posting another.
     */
    public Runnable pendingTimeout;
    /** A layout listener a connect round may leave pending; a new round drops it. */
    public LayoutChangeListener layoutChangeListener;
    public DelayedTask6 pendingTask;
    /**
     * Bumped by cancelPendingWork; a query started with an older value then fails isSessionValid.
     */
    public volatile long sessionId;
    /**
     * Bumped on each connection change and on close; the value at that moment is handed to the
     * connection-change task.
     */
    public volatile long stateVersion;
    public AnimationTask2 stateTimeout;
    public RetryConnectTask timeoutTask;
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this, 1);
    /**
     * True once listener registration has begun, so close unregisters only if the constructor got
     * that far.
     */
    public boolean prefsRegistered;
    public final NativeScene host;
    public BluetoothDevice selectedDevice;
    public BluetoothDevice connectedDevice;
    public BluetoothDevice activeDevice;
    /**
     * Selects the setting isSessionValid requires: the island setting when pinned, the Bluetooth
     * page setting otherwise.
     */
    public boolean pinned;
    public long lastRefreshTime;
    /**
     * checkAutoRestart does nothing within 1000 ms of this elapsed-realtime value.
     */
    public long lastActionTime;
    public final SharedPreferences globalPrefs;
    public final SharedPreferences prefs;
    public final BluetoothNotchView views;

    public BluetoothSession(NativeScene nativeScene) {
        // The session must be built on the main thread, for a live accessibility service whose
        // native windows are not released; either failure throws before any listener is
        // registered.
        assertMainThread();
        this.host = nativeScene;
        if (!(nativeScene.service instanceof MyAccesibilityService)) {
            throw new IllegalStateException("Actual accessibility owner required");
        } else if (nativeScene.config.released) {
            throw new IllegalStateException("Actual native windows must precede Bluetooth subscription");
        } else {
            this.globalPrefs = CompatHelper.getTimePrefs(nativeScene.service);
            this.prefs = (SharedPreferences) nativeScene.prefs.primary;
            this.views = new BluetoothNotchView(nativeScene);
            this.controller = new ArtworkMotionController(nativeScene, this.views, this);
            // If any binding step throws, close undoes whatever was already registered, and the
            // error is rethrown wrapped.
            try {
                if (this.globalPrefs != null) {
                    this.globalPrefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
                }
                // The flag is set before the primary registration, so that close, run from the
                // catch, still unregisters the global listener if the primary registration fails.
                this.prefsRegistered = true;
                this.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
                this.views.rootLayout.setOnClickListener(new ClickDispatcher3(this, 5, nativeScene));
                this.bridge = new BluetoothMonitor(nativeScene, this);
            } catch (RuntimeException error) {
                close();
                throw new IllegalStateException("Cannot bind actual Bluetooth owner", error);
            }
        }
    }

    /**
     * Every entry point that touches views or session state calls this first; it throws when
     * called off the main looper.
     */
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Bluetooth session requires Main");
        }
    }

    public static void applyUpdate(BluetoothSession session, BluetoothUpdate packet, boolean wantShow, boolean restartStay, int stayDurationSeconds) {
        // A null packet only ends a connecting round. A non-null packet is applied only when
        // isLockScreenAllowed holds; otherwise it is dropped.
        if (packet == null) {
            if (session.connecting) {
                session.stopSession();
            }
        } else if (session.isLockScreenAllowed()) {
            // wantStart is true only when the caller wants the page shown and the Bluetooth page
            // setting is not already on.
            boolean wantStart = wantShow && !session.isBluetoothShown();
            BluetoothDeviceEntry item = packet.entry;
            BluetoothNotchView views = session.views;
            BluetoothNotchView.ensureMainThread();
            // Updating released views throws rather than being ignored.
            if (views.closed) {
                throw new IllegalStateException("Bluetooth views released");
            }
            BluetoothNotchView.setIcon(views.smallIconView, item);
            views.setSmallBatteryText(packet.batteryText);
            BluetoothDevice device = packet.device;
            NativeScene nativeScene = session.host;
            // restartStay path: reuse the running round or start a new timed one, then post a stay
            // timer. connecting is left as it was.
            if (restartStay) {
                session.cancelTimeout();
                session.activeDevice = device;
                // A running round only needs its focus state posted again.
                if (session.active) {
                    session.notified = true;
                    NotchFocusController.runOnMain(new StateRunnable2(3, true));
                } else {
                    session.active = true;
                    session.notified = false;
                    // A new round takes epoch + 1. For example, epoch 7 becomes 8, and ids from
                    // round 7 then fail isCurrentSession.
                    long token = session.epoch + 1;
                    session.epoch = token;
                    TimedCheckSupplier timedCheckSupplier = new TimedCheckSupplier(session, token, 2);
                    ResultCallback11 resultCallback11 = new ResultCallback11(0, token, session);
                    RecordingTask newTransition = new RecordingTask(nativeScene, nativeScene.mainHandler, timedCheckSupplier, resultCallback11);
                    newTransition.runSafely(new OfferCheckTask(nativeScene, newTransition, 1));
                    session.activeTransition = newTransition;
                }
                long currentEpoch = session.epoch;
                AnimationTask2 task2 = new AnimationTask2(session, currentEpoch, 3);
                session.pendingTimeout = task2;
                // The cast comes before the multiply, so the product is a long; a stay of 5
                // seconds posts after 5000 ms.
                session.mainHandler.postDelayed(task2, ((long) stayDurationSeconds) * 1000);
                return;
            }
            session.activeDevice = device;
            // Connect path: unless a connecting round is already running, any other active round
            // is stopped first, and a fresh connecting round starts with the host state suspended.
            if (!session.active || !session.connecting) {
                if (session.active) {
                    session.stopSession();
                }
                nativeScene.state.suspended = true;
                session.active = true;
                session.connecting = true;
                session.notified = false;
                session.activeDevice = device;
                long token2 = session.epoch + 1;
                session.epoch = token2;
                TimedCheckSupplier timedCheckSupplier2 = new TimedCheckSupplier(session, token2, 1);
                ResultCallback10 resultCallback10 = new ResultCallback10(session, wantStart, token2);
                RecordingTask newTransition2 = new RecordingTask(nativeScene, nativeScene.mainHandler, timedCheckSupplier2, resultCallback10);
                newTransition2.runSafely(new OfferCheckTask(nativeScene, newTransition2, 1));
                session.activeTransition = newTransition2;
            } else if (wantStart) {
                session.notified = true;
                NotchFocusController.runOnMain(new StateRunnable2(3, true));
            }
        }
    }

    /**
     * True only if all of these hold: the session is ready, idTag still equals sessionId, and
     * device is the same object as connectedDevice. Permission must also hold, the monitor's
     * device set must contain the device, the required setting must be on and windows must be
     * attached.
     */
    public final boolean isSessionValid(long idTag, BluetoothDevice device) {
        if (isReady() && this.sessionId == idTag && this.connectedDevice == device) {
            BluetoothMonitor bridgeLink = this.bridge;
            if (bridgeLink != null && bridgeLink.hasBluetoothPermission()) {
                BluetoothMonitor.checkMainThread();
                if (((LinkedHashSet) this.bridge.deviceStore.primary).contains(device) && (this.pinned ? isIslandEnabled() : isBluetoothShown()) && this.host.config.hasAttachedWindows()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void startTask(long idTag, BluetoothDevice device, Callable callable, Consumer postAction) {
        // Work starts only for a still-valid id and device. The task is kept in pendingConnect so
        // cancelPendingWork can cancel it, and it runs on the host's single executor.
        if (isSessionValid(idTag, device)) {
            DeviceTask workTask = new DeviceTask(this, new Callable2(this, idTag, callable), idTag, device, postAction);
            this.pendingConnect = workTask;
            this.host.singleExecutor.execute(workTask);
        }
    }

    public final void scheduleTimeout() {
        // Posts a stay timer only for an active, non-connecting round that has none queued.
        if (this.active && !this.connecting && this.pendingTimeout == null) {
            int stay = getStayDurationSeconds();
            // Only a timed stay posts a timer; a stay of 0, or the stay-always value 31, stops the
            // session here instead.
            if (stay != 0 && stay != 31) {
                long currentEpoch = this.epoch;
                AnimationTask2 task2 = new AnimationTask2(this, currentEpoch, 0);
                this.pendingTimeout = task2;
                this.mainHandler.postDelayed(task2, ((long) stay) * 1000);
                return;
            }
            stopSession();
        }
    }

    public final void requestStop() {
        assertMainThread();
        if (isReady()) {
            // The monitor is asked to notify when no round is active or the lock-screen rules
            // allow the page. An active round that the rules now forbid is stopped instead.
            if (!this.active || isLockScreenAllowed()) {
                BluetoothMonitor bridgeLink = this.bridge;
                if (bridgeLink != null) {
                    BluetoothMonitor.checkMainThread();
                    if (bridgeLink.isAccessibilityActive()) {
                        bridgeLink.notifyDevice(1, null);
                    }
                }
            } else {
                stopSession();
            }
        }
    }

    public final void stopSession() {
        // The stay timer is always cancelled; the rest runs only for an active round.
        cancelTimeout();
        if (this.active) {
            this.active = false;
            this.connectedDevice = null;
            this.notified = false;
            this.connecting = false;
            this.host.state.suspended = false;
            // A stop is also a new epoch, so callbacks of the stopped round fail isCurrentSession;
            // the hide recording below is tagged with this token.
            long token = this.epoch + 1;
            this.epoch = token;
            // The previous transition is cancelled before the hide recording replaces it.
            if (this.activeTransition != null) {
                this.activeTransition.cancel();
                this.activeTransition = null;
            }
            NotchFocusController.runOnMain(new StateRunnable2(3, false));
            TimedCheckSupplier timedCheckSupplier = new TimedCheckSupplier(this, token, 3);
            this.activeTransition = this.host.startRecording(NotchLayoutType.BLUETOOTH, timedCheckSupplier, null, new CompletionCallback3(this, 2));
        }
    }

    public final boolean isLockScreenAllowed() {
        boolean allowLockScreen;
        // Requires monitor permission, the island setting and an allowed mode. While the keyguard
        // is locked, key_bluetooth_in_lock_screen must also be set; a failing preference read
        // counts as false.
        if (this.bridge == null || !this.bridge.hasBluetoothPermission() || !isIslandEnabled() || !this.host.config.isModeAllowed(false)) {
            return false;
        }
        try {
            if (this.globalPrefs != null) {
                allowLockScreen = this.globalPrefs.getBoolean("key_bluetooth_in_lock_screen", false);
            } else {
                allowLockScreen = false;
            }
        } catch (Exception ignored) {
            allowLockScreen = false;
        }
        boolean locked = this.host.isKeyguardLocked();
        if (!allowLockScreen && locked) {
            return false;
        }
        return true;
    }

    public final boolean isCurrentSession(long id) {
        // Accepts an id only from the current active round; any stop or new round changes epoch.
        return isReady() && this.active && id == this.epoch;
    }

    public final int getStayDurationSeconds() {
        try {
            // Returns 31 when key_bluetooth_stay_always is set, otherwise the configured seconds.
            // Callers treat 0 as no stay and 31 as stay always; a failing read of the flag falls
            // through to the configured seconds.
            if (this.globalPrefs != null && this.globalPrefs.getBoolean("key_bluetooth_stay_always", false)) {
                return 31;
            }
        } catch (Exception ignored) {
        }
        return AvatarCache.getBluetoothStaySeconds(this.globalPrefs);
    }

    public final void showPage() {
        // Pending device work and the state timer are dropped first; the rest runs only while the
        // Bluetooth expanded slot is VISIBLE (0).
        cancelPendingWork();
        cancelStateTimeout();
        if (this.host.state.expandedSlot(LayoutType.BLUETOOTH).visibility != 0) {
            return;
        }
        this.generation++;
        if (this.active && this.canShow) {
            // Before the round's first notification, the live scroller moves to page 23 when the
            // picked page is unset (≤ 0) or ranks no higher than page 23.
            if (!this.notified && NotchFocusController.refreshServiceState()) {
                DynamicNotchScroller scroller = NotchPageManager.getCurrentScroller();
                if (NotchFocusController.hasLiveService(scroller)) {
                    int targetPage = NotchFocusController.pickPage(scroller);
                    if (targetPage <= 0 || NotchFocusController.pageRank(targetPage) <= NotchFocusController.pageRank(23)) {
                        FlexibleRelativeLayout requestedPage = NotchFocusController.findVisiblePage(scroller, 23);
                        if (requestedPage != null && scroller.getCurrentPageView() != requestedPage) {
                            scroller.scrollToPosition(requestedPage.getThePosition(), false);
                        }
                    }
                }
            }
            BluetoothNotchView views = this.views;
            // Battery progress fades out over 100 ms, and the current bar width is recorded for
            // the travel layout.
            views.batteryProgress.animate().alpha(0.0F).setDuration(100L).start();
            View smallBar = views.progressLayout;
            views.barWidth = smallBar.getWidth();
            TextView smallText = views.batteryText;
            boolean hasText = smallText.getVisibility() == View.VISIBLE && smallText.getText().length() > 0;
            TextView transitionText = views.travelText;
            if (hasText) {
                // The scale maps the travel text onto the small text's size: a small size of 24 px
                // over a travel size of 32 px gives 0.75. The offset is the 4sdp dimension minus
                // half of the small text's width after scaling.
                views.travelScale = smallText.getTextSize() / transitionText.getTextSize();
                views.travelOffset = views.rootLayout.getResources().getDimensionPixelSize(R.dimen._4sdp)
                        - transitionText.getPaint().measureText(smallText.getText().toString()) * views.travelScale / 2.0F;
            }
            // Removing before adding keeps the listener registered only once across repeated
            // shows.
            smallBar.removeOnLayoutChangeListener(views.layoutChangeListener);
            smallBar.addOnLayoutChangeListener(views.layoutChangeListener);
            views.updateTravelLayout();
            // The travel text takes over from the small text, which is hidden by alpha so it keeps
            // its place in the layout.
            if (hasText) {
                transitionText.setVisibility(View.VISIBLE);
                smallText.setAlpha(0.0F);
            }
        }
        // The Bluetooth motion starts whether or not a round is active.
        ArtworkMotionController artworkMotionController = this.controller;
        CompletionCallback3 completionCallback3 = new CompletionCallback3(this, 0);
        ArtworkMotionController.requireMainForBluetooth();
        BluetoothMotionController startBluetoothMotion = artworkMotionController.startBluetoothMotion(false, completionCallback3);
        startBluetoothMotion.runIfCurrent(new BluetoothStateRunnable(artworkMotionController, startBluetoothMotion, 2));
    }

    @Override
    public final void close() {
        Throwable failure = null;
        assertMainThread();
        // Only the first call does work, because later calls see closed. Every counter that tags
        // pending work is bumped, and all main-handler callbacks are dropped before resources are
        // released.
        if (!this.closed) {
            this.closed = true;
            cancelPendingWork();
            cancelStateTimeout();
            this.stateVersion++;
            if (this.pendingTask != null) {
                this.pendingTask.cancel(true);
                this.pendingTask = null;
            }
            this.generation++;
            // Removing every callback and message also drops the stay timer, so pendingTimeout
            // only needs to be nulled.
            this.mainHandler.removeCallbacksAndMessages(null);
            this.pendingTimeout = null;
            this.active = false;
            this.connecting = false;
            this.host.state.suspended = false;
            // Each release step runs even if an earlier one threw. The first failure is kept,
            // later ones are added to it as suppressed, and it is rethrown wrapped at the end.
            try {
                if (this.activeTransition != null) {
                    this.activeTransition.cancel();
                    this.activeTransition = null;
                }
            } catch (Exception sessionFailure) {
                failure = sessionFailure;
            }
            try {
                if (this.bridge != null) {
                    this.bridge.close();
                    this.bridge = null;
                }
            } catch (Exception bridgeFailure) {
                if (failure == null) {
                    failure = bridgeFailure;
                } else {
                    failure.addSuppressed(bridgeFailure);
                }
            }
            try {
                if (this.prefsRegistered) {
                    if (this.globalPrefs != null) {
                        this.globalPrefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
                    }
                    this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
                    this.prefsRegistered = false;
                }
            } catch (Exception prefsFailure) {
                if (failure == null) {
                    failure = prefsFailure;
                } else {
                    failure.addSuppressed(prefsFailure);
                }
            }
            try {
                this.controller.close();
            } catch (Exception controllerFailure) {
                if (failure == null) {
                    failure = controllerFailure;
                } else {
                    failure.addSuppressed(controllerFailure);
                }
            }
            try {
                this.views.close();
            } catch (Exception viewFailure) {
                if (failure == null) {
                    failure = viewFailure;
                } else {
                    failure.addSuppressed(viewFailure);
                }
            }
            if (failure != null) {
                throw new IllegalStateException("Bluetooth release failed", failure);
            }
        }
    }

    public final boolean isBluetoothShown() {
        try {
            // Needs key_show_bluetooth and the island setting; a read failure is reported and
            // counts as false.
            return this.globalPrefs != null && this.globalPrefs.getBoolean("key_show_bluetooth", false) && isIslandEnabled();
        } catch (Exception error) {
            reportError(error);
            return false;
        }
    }

    /** A landscape setting changed: the page's root is laid out again. */
    public final void relayout() {
        assertMainThread();
        // A released session or released views ignore the request.
        if (this.closed || this.views.closed) {
            return;
        }
        this.views.rootLayout.requestLayout();
    }

    public final void cancelTimeout() {
        // No-op when no timer is queued.
        if (this.pendingTimeout != null) {
            this.mainHandler.removeCallbacks(this.pendingTimeout);
            this.pendingTimeout = null;
        }
    }

    public final void cancelStateTimeout() {
        if (this.stateTimeout != null) {
            this.mainHandler.removeCallbacks(this.stateTimeout);
            this.stateTimeout = null;
        }
    }

    public final void onConnectionChanged(int state, List<BluetoothDevice> devices) {
        assertMainThread();
        // Ignored once the session is no longer ready or has no monitor.
        if (isReady() && this.bridge != null) {
            // Lost permission ends the round and runs showPage again.
            if (!this.bridge.hasBluetoothPermission()) {
                resetSession();
                return;
            }
            // State 4 drops pending work, stops the round and may restart the page.
            if (state == 4) {
                cancelPendingWork();
                stopSession();
                checkAutoRestart();
                return;
            }
            int stay = getStayDurationSeconds();
            boolean stayAlways = stay == 31;
            boolean shouldConnect = state == 2;
            // stayAlways means the value 31. autoCard is true only for state 2 with a timed stay
            // while the Bluetooth page setting is off.
            boolean autoCard = !stayAlways && stay != 0 && shouldConnect && !isBluetoothShown();
            // A new change supersedes the previous task: the task is cancelled, and the next one
            // gets the new stateVersion.
            this.stateVersion++;
            if (this.pendingTask != null) {
                this.pendingTask.cancel(true);
                this.pendingTask = null;
            }
            // A connecting round from applyUpdate is stopped unless stay is always.
            if (!stayAlways && this.active && this.connecting) {
                stopSession();
            }
            // Work is queued only when there are devices and lock-screen permission, and it runs
            // on a copy of the list.
            if ((stayAlways || autoCard) && !devices.isEmpty() && isLockScreenAllowed()) {
                ArrayList<BluetoothDevice> copiedDevices = new ArrayList<>(devices);
                // When not connecting, the last active device moves to the front if present; [A,
                // B, C] with activeDevice C becomes [C, A, B].
                if (!shouldConnect) {
                    BluetoothDevice fallback = this.activeDevice;
                    if (fallback != null && copiedDevices.remove(fallback)) {
                        copiedDevices.add(0, this.activeDevice);
                    }
                }
                // The list is non-empty here, so subList(1, size) is valid even for one device;
                // [A, B, C] becomes [A].
                if (autoCard) {
                    // only the first device gets an automatic card
                    copiedDevices.subList(1, copiedDevices.size()).clear();
                }
                long token = this.stateVersion;
                DelayedTask6 apply = new DelayedTask6(this, new Callable2(this, copiedDevices, token), token, shouldConnect, autoCard, stay);
                this.pendingTask = apply;
                this.host.singleExecutor.execute(apply);
            } else if (stayAlways) {
                stopSession();
            }
            // A connect while every page is clear records the first device and unpins it. The
            // device's info is then queried, tagged with the current sessionId.
            if (state == 2 && !devices.isEmpty() && areAllPagesClear(false)) {
                BluetoothDevice device = devices.get(0);
                this.connectedDevice = device;
                this.pinned = false;
                long id = this.sessionId;
                DeviceInfoQuery query = new DeviceInfoQuery(this, this.host.session.snapshot(), 0);
                BluetoothConnectCallback onResult = new BluetoothConnectCallback(this, id, device, 0);
                startTask(id, device, query, onResult);
            }
        }
    }

    public final void resetSession() {
        // Stops the round and shows the page again; ignored when the session is not ready.
        assertMainThread();
        if (isReady()) {
            stopSession();
            showPage();
        }
    }

    public final void markNotified() {
        // Arms the stay timer, and posts focus state once per round.
        assertMainThread();
        if (isReady() && this.active) {
            scheduleTimeout();
            if (!this.notified) {
                this.notified = true;
                NotchFocusController.runOnMain(new StateRunnable2(3, true));
            }
        }
    }

    public final void handleSwitch() {
        int totalDuration;
        assertMainThread();
        if (!isReady()) {
            return;
        }
        // A stay duration applies only when the page can show, a device is selected, the
        // lock-screen rules allow the page and the monitor still lists that device; otherwise it
        // is 0.
        if (this.canShow && this.selectedDevice != null && isLockScreenAllowed()) {
            BluetoothMonitor bridgeLink = this.bridge;
            BluetoothDevice selected = this.selectedDevice;
            BluetoothMonitor.checkMainThread();
            if (((LinkedHashSet) bridgeLink.deviceStore.primary).contains(selected)) {
                totalDuration = getStayDurationSeconds();
            } else {
                totalDuration = 0;
            }
        } else {
            totalDuration = 0;
        }
        int switchDelay = 450;
        // No stay: show the page for a connecting round, otherwise reset.
        if (totalDuration == 0) {
            if (this.connecting) {
                showPage();
                return;
            } else {
                resetSession();
                return;
            }
        }
        // Stay always: show the page for an active round, otherwise reset.
        boolean showUntilTap = totalDuration == 31;
        if (showUntilTap) {
            if (this.active) {
                showPage();
                return;
            } else {
                resetSession();
                return;
            }
        }
        // Timed stay: a connecting round is stopped, and a plain timed round starts with epoch + 1
        // if none is active.
        if (this.active && this.connecting) {
            stopSession();
        }
        cancelTimeout();
        if (!this.active) {
            this.active = true;
            this.notified = false;
            this.activeDevice = this.selectedDevice;
            long token = this.epoch + 1;
            this.epoch = token;
            TimedCheckSupplier timedCheckSupplier = new TimedCheckSupplier(this, token, 0);
            CompletionCallback3 completionCallback3 = new CompletionCallback3(this, 1);
            NativeScene nativeScene = this.host;
            RecordingTask newTransition = new RecordingTask(nativeScene, nativeScene.mainHandler, timedCheckSupplier, completionCallback3);
            newTransition.runSafely(new OfferCheckTask(nativeScene, newTransition, 1));
            this.activeTransition = newTransition;
        }
        // Epoch is read before showPage, which does not change it, so the timer belongs to this
        // round.
        long currentEpoch = this.epoch;
        showPage();
        AnimationTask2 task2 = new AnimationTask2(this, currentEpoch, 2);
        this.pendingTimeout = task2;
        Handler handler = this.mainHandler;
        long delayMillis = ((long) totalDuration) * 1000;
        // The timer waits for the stay plus 450 ms; a stay of 10 seconds posts after 10450 ms.
        handler.postDelayed(task2, delayMillis + ((long) switchDelay));
    }

    public final boolean isReady() {
        // Ready only when not closed, the host still reports its service active, and that service
        // is the current accessibility instance.
        return !this.closed && this.host.isActiveService(this.host.service) && this.host.service == MyAccesibilityService.activeInstance();
    }

    public final void checkAutoRestart() {
        // Acts only while the Bluetooth expanded slot is VISIBLE and at least 1000 ms have passed
        // since lastActionTime; 400 ms after the last action it returns without effect.
        if (this.host.state.expandedSlot(LayoutType.BLUETOOTH).visibility != 0) {
            return;
        }
        if (SystemClock.elapsedRealtime() - this.lastActionTime < 1000) {
            return;
        }
        if (this.connecting) {
            showPage();
        } else {
            resetSession();
        }
    }

    public final boolean areAllPagesClear(boolean checkParentFlag) {
        // checkParentFlag selects the island setting instead of the Bluetooth page setting. The
        // loop returns false if any supported type's expanded slot is VISIBLE, BLUETOOTH included.
        if (!isReady() || this.bridge == null || !this.bridge.hasBluetoothPermission()) {
            return false;
        }
        if (!(checkParentFlag ? isIslandEnabled() : isBluetoothShown()) || !this.host.config.hasAttachedWindows() || !this.host.config.isModeAllowed(false)) {
            return false;
        }
        for (LayoutType pageType : SUPPORTED_ISLAND_TYPES) {
            if (this.host.state.expandedSlot(pageType).visibility == 0) {
                return false;
            }
        }
        return true;
    }

    public final void reportError(Exception error) {
        // CancellationException is not logged; every other error goes to the host's failure log.
        if (!(error instanceof CancellationException)) {
            NativeScene nativeScene = this.host;
            nativeScene.logActionFailure(error);
        }
    }

    public final void hideBluetoothPage() {
        assertMainThread();
        // Acts only while the Bluetooth expanded slot is VISIBLE. Pending work stops and the
        // BLUETOOTH step's motion is removed and cancelled. The views are then hidden, the slot is
        // set to GONE (8) and the stay timer is armed.
        if (isReady() && this.host.state.expandedSlot(LayoutType.BLUETOOTH).visibility == 0) {
            cancelPendingWork();
            cancelStateTimeout();
            this.generation++;
            ArtworkMotionController artworkMotionController = this.controller;
            BluetoothStep bluetoothStep = BluetoothStep.BLUETOOTH;
            ArtworkMotionController.requireMainForBluetooth();
            BluetoothMotionController motionToCancel = (BluetoothMotionController) ((EnumMap) artworkMotionController.motions).remove(bluetoothStep);
            if (motionToCancel != null) {
                motionToCancel.cancel();
            }
            this.views.rootLayout.setVisibility(View.GONE);
            this.host.state.setExpandedVisibility(LayoutType.BLUETOOTH, 8);
            this.views.visibleLayout.setVisibility(View.GONE);
            this.views.resetLayout();
            scheduleTimeout();
        }
    }

    public final void cancelPendingWork() {
        // Bumping sessionId invalidates every id from earlier startTask calls. The connected
        // device and the pin are cleared, and any queued query and retry timer are cancelled.
        this.sessionId++;
        this.connectedDevice = null;
        this.pinned = false;
        if (this.pendingConnect != null) {
            this.pendingConnect.cancel(true);
            this.pendingConnect = null;
        }
        if (this.timeoutTask != null) {
            this.mainHandler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
        }
    }

    public final boolean isIslandEnabled() {
        try {
            // Read from the primary prefs; errors are reported and count as false.
            return this.prefs.getBoolean("isIslandEnabled", false);
        } catch (Exception error) {
            reportError(error);
            return false;
        }
    }

    public final NotchSettings createPage(int type) {
        assertMainThread();
        // Only page type 14 is accepted; any other type throws.
        if (type != 14) {
            throw new IllegalArgumentException("Original Bluetooth page required");
        }
        BluetoothNotchView views = this.views;
        return new NotchSettings(views.rootLayout, views.motionLayout, new DimenSupplier2(this, 0), new ControllerTask2(this, 1));
    }
}
