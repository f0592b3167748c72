/*
 * Runs one lifecycle step for a NativeWindowOwner, chosen by the integer mode given at
 * construction. Mode 9 shows the notch: it starts each island source in turn, then installs the
 * overlay and rotation helpers. Modes 0, 10 and 11 re-lay or reposition the notch. The other modes
 * each close or release one part the owner holds. Every step reads and writes fields of the shared
 * owner, and modes 1 and 9 also touch the static NotchOrientation.scheduledTask.
 */
package app.notch;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.zentenix.notchscreenview.service.FloatingNotifService;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.BooleanSupplier;

public final class LifecycleTask implements Runnable {

    /**
     * Selects the step in run(). Values 0 to 17 have their own cases, and any other value,
     * including negatives and 18, closes the rotation controller.
     */
    public final int mode;
    public final NativeWindowOwner owner;

    public LifecycleTask(NativeWindowOwner owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // The binder is refreshed first and the position is updated afterwards. Mode 11
                // does the position update alone.
                owner.layoutBinder.refresh();
                owner.updateNotchPosition();
                return;
            case 1:
                // Reference comparison: the static task is cleared only if it is still this
                // owner's dismissTask, so a task scheduled by another owner stays in place.
                if (NotchOrientation.scheduledTask == owner.dismissTask) {
                    NotchOrientation.scheduledTask = null;
                }
                return;
            case 2:
                owner.featureController.logEvent("host-close");
                return;
            case 3:
                IslandSuppressor.release(owner);
                return;
            case 4:
                Preconditions.deactivate(owner.keyguardTask);
                return;
            case 5:
                owner.service.unregisterReceiver(owner.screenReceiver);
                // The flag is cleared only after unregisterReceiver returns. If that call throws,
                // for example because the receiver was not registered, the flag keeps its old
                // value.
                owner.receiverRegistered = false;
                return;
            case 6:
                owner.featureController.close();
                return;
            case 7:
                owner.layoutBinder.close();
                return;
            case 8:
                owner.notchController.close();
                return;
            case 9:
                show();
                return;
            case 10:
                owner.notifyWindowLayout();
                return;
            case 11:
                owner.updateNotchPosition();
                return;
            case 12:
                owner.notificationController.close();
                return;
            case 13:
                owner.musicController.close();
                return;
            case 14:
                owner.weatherController.close();
                return;
            case 15:
                AppHolder.releaseOrientation(owner.service);
                return;
            case 16:
                ViewVisibilityOwner.uninstall(owner.service);
                return;
            case 17: {
                // The field is nulled even when it was already null, so mode 17 can run more than
                // once. show() builds a new controller when it finds null.
                SideWindowManager placement = owner.overlayController;
                if (placement != null) {
                    placement.close();
                }
                owner.overlayController = null;
                return;
            }
            default: {
                // Any mode outside 0 to 17 lands here. Like mode 17, it closes the controller if
                // one exists and leaves the field null for show() to rebuild.
                LayoutRefresher relayoutPlan = owner.rotationController;
                if (relayoutPlan != null) {
                    relayoutPlan.close();
                }
                owner.rotationController = null;
            }
        }
    }

    // Starts every island source once, then installs the overlay and rotation helpers.
    private void show() {
        // A released owner gets nothing: no source start-up, no overlay, no scheduled task and no
        // rotation controller.
        if (owner.released) {
            return;
        }
        // The orientation handler hears of the screen change before any source starts, and it does
        // so even when the island is closed.
        NotchOrientation.onScreenChanged(owner.service, true);
        IslandContext island = owner.featureController;
        // A closed island skips all source start-up but still gets the overlay, the scheduled
        // dismiss task and the rotation controller below.
        if (!island.closed) {
            DownloadIslandController downloadSource = island.actionOwner;
            DownloadIslandController.ensureMainThread();
            // The download source must be unstarted and open, with windows attached. Otherwise
            // show() throws out of run(), and no later source starts.
            if (downloadSource.started || downloadSource.isClosed) {
                throw new IllegalStateException("Download source lifecycle");
            }
            if (!downloadSource.host.config.areWindowsAttached()) {
                throw new IllegalStateException("Actual Download windows not attached");
            }
            // started is set before subscribing and registering, so if either call throws, the
            // source stays marked started.
            downloadSource.started = true;
            downloadSource.downloadStream = FloatingNotifService.subscribe(new CallbackDispatcher(downloadSource, 6));
            IntentFilter packageFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            // PACKAGE_ADDED broadcasts carry a package: data URI, so the filter needs this scheme
            // to match them.
            packageFilter.addDataScheme("package");
            // 2 = RECEIVER_EXPORTED
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                downloadSource.host.context.registerReceiver(downloadSource.receiver, packageFilter, 2);
            } else {
                downloadSource.host.context.registerReceiver(downloadSource.receiver, packageFilter);
            }
            downloadSource.isReceiverRegistered = true;

            SpecialClockManager clockSource = island.clockSource;
            SpecialClockManager.checkMainThread();
            // The clock source follows the same rule as the download source: if it is started or
            // closed, or its windows are detached, show() is aborted.
            if (clockSource.closed || clockSource.started) {
                throw new IllegalStateException("Actual Clock source already started/retired");
            }
            if (!clockSource.host.config.areWindowsAttached()) {
                throw new IllegalStateException("Actual Clock windows not attached");
            }
            clockSource.started = true;
            clockSource.pendingRequest = FloatingNotifService.subscribe(new CallbackDispatcher(clockSource, 5));

            RecordingBindings recordingSource = island.childSource;
            RecordingBindings.requireMain();
            // The recording source also throws if it is initialized or closed, or if its windows
            // are detached. initialized is set before the subscription call.
            if (recordingSource.initialized || recordingSource.closed) {
                throw new IllegalStateException("Actual recording source already started/retired");
            }
            if (!recordingSource.host.config.areWindowsAttached()) {
                throw new IllegalStateException("Actual recording windows not attached");
            }
            recordingSource.initialized = true;
            recordingSource.subscription = FloatingNotifService.subscribe(new NotificationEventConsumer2(recordingSource, 0));

            TorchController torchSource = island.flashSession;
            TorchController.requireMainThread();
            // Unlike the three sources above, a torch source that is already started or closed is
            // skipped quietly. Only detached windows throw.
            if (!torchSource.started && !torchSource.closed) {
                IslandContext torchIsland = torchSource.host;
                if (!torchIsland.config.areWindowsAttached()) {
                    throw new IllegalStateException("Actual windows must precede Torch subscription");
                }
                torchSource.started = true;
                // A missing CameraManager is reported with started still true, so no later retry
                // happens.
                if ((torchSource.cameraManager = (CameraManager) torchIsland.context.getSystemService("camera")) == null) {
                    torchSource.reportError(new IllegalStateException("Actual CameraManager unavailable"));
                } else {
                    // The one-slot array lets the callback reach the task built after it. The slot
                    // is filled before the task is submitted.
                    RecordingTask[] taskHolder = new RecordingTask[1];
                    Handler torchHandler = torchSource.handler;
                    // The epoch is copied into a local, so the guard compares every later epoch
                    // against the value at start; any change makes the guard return false.
                    long startEpoch = torchSource.epoch;
                    // The start task stays valid until the torch is closed or hidden.
                    BooleanSupplier torchGuard = () -> !torchSource.closed && torchSource.epoch == startEpoch;
                    TaskCallback3 holderCallback = new TaskCallback3(torchSource, taskHolder, null, 8);
                    RecordingTask torchTask = new RecordingTask(torchSource.host, torchHandler, torchGuard, holderCallback);
                    taskHolder[0] = torchTask;
                    // Retained, so a partial retirement on hide keeps the start task.
                    torchSource.retainedTask = torchTask;
                    torchSource.pendingWork.add(torchTask);
                    torchTask.submit(new FlashlightSource(torchSource, 0), new TorchReadyHandler(torchSource, torchTask));
                }
            }

            NavigationIsland serviceWatcher = island.serviceWatcher;
            NavigationIsland.requireMainThread();
            // The watcher subscribes only once. A non-null subscription means it already listens,
            // and a closed watcher is skipped.
            if (!serviceWatcher.closed && serviceWatcher.subscription == null) {
                serviceWatcher.subscription = FloatingNotifService.subscribe(new CallbackDispatcher(serviceWatcher, 13));
            }

            startPrivacySource(island.privacySource);

            QuickContentSource quickContentSource = island.quickContentSource;
            IslandContext contentIsland = (IslandContext) quickContentSource.island;
            QuickContentSource.checkMainThread();
            // A source whose retirement future has completed counts as retired and is not started.
            if (!quickContentSource.started && !((CompletableFuture) quickContentSource.retirement).isDone()) {
                // started is set before the try, so a failure handed to fail() leaves it true and
                // a later show() does not retry this source.
                quickContentSource.started = true;
                try {
                    quickContentSource.prepare();
                    quickContentSource.binding = NotchPageManager.bindContent(contentIsland.state.contentRoot, contentIsland.context, quickContentSource);
                    contentIsland.listenerRegistry.setEnabled(contentIsland.context, true);
                    contentIsland.sessionMonitor.start();
                    QuickViewController quickContent = contentIsland.volumeSession;
                    quickContent.bindContent(new QuickContentController(
                            new QuickJobGuard((NativeScene) contentIsland, quickContent)));
                    // bindContent() must leave content non-null. Otherwise the source fails
                    // before being marked active.
                    if (quickContent.content == null) {
                        throw new IllegalStateException("Quick content initialization incomplete");
                    }
                    quickContent.enabled = true;
                    quickContent.refresh();
                    MediaSessions contentSessions = contentIsland.mediaSessions;
                    QuickContentListener contentListener = new QuickContentListener(quickContentSource, 0);
                    SessionFilter sessionFilter = new SessionFilter(1);
                    SessionSubscription subscription = new SessionSubscription(contentSessions, contentListener, sessionFilter);
                    // The close hook is attached before the subscription is stored on the source.
                    subscription.setOnClose(new SessionTask(contentSessions, subscription, 2));
                    quickContentSource.sessionSubscription = subscription;
                } catch (RuntimeException e) {
                    quickContentSource.fail(e);
                }
            }

            MusicIslandController playbackSource = island.musicSession;
            MusicIslandController.ensureMainThread();
            if (!playbackSource.active && !playbackSource.closed) {
                playbackSource.active = true;
                // The host gets the source's AudioManager even when it is null. With null, no
                // playback callback is registered and audioCallbackRegistered stays false.
                playbackSource.host.audioManager = playbackSource.audioManager;
                // Each registration has its own try, so a failed audio callback still lets the
                // session listener, source and refresh run.
                try {
                    AudioManager playbackAudio = playbackSource.audioManager;
                    if (playbackAudio != null) {
                        playbackAudio.registerAudioPlaybackCallback(playbackSource.audioPlaybackCallback, null);
                        playbackSource.audioCallbackRegistered = true;
                    }
                } catch (Exception e) {
                    playbackSource.host.reportError(e);
                }
                try {
                    MediaSessionTracker2 playbackSessions = playbackSource.host.mediaCtl;
                    TaskRunnable5 sessionListener = new TaskRunnable5(playbackSource, 1);
                    MediaSessionTracker2.requireMainThread();
                    playbackSessions.checkOwnership();
                    MediaSessionListener changedListener = new MediaSessionListener(playbackSessions, sessionListener);
                    playbackSessions.sessionManager.addOnActiveSessionsChangedListener(changedListener, playbackSessions.listenerComponent);
                    playbackSource.mediaCallback = new ExecutorResource(playbackSessions, changedListener, 0);
                } catch (Exception e) {
                    playbackSource.host.reportError(e);
                }
                // A notification source is created only once. The counter is bumped each time one
                // is made.
                if (playbackSource.actualSource == null) {
                    playbackSource.sourceCounter += 1L;
                    FloatingNotifService service = FloatingNotifService.instance;
                    playbackSource.actualSource = new MusicNotificationSource(playbackSource, null, service);
                }
                // This runs even when a registration above failed, so controller state is
                // recomputed from whatever did register.
                playbackSource.onControllerChanged();
            }

            ChargingAlertController batterySource = island.sourceOwner;
            BillingPrefs chargeSettings = batterySource.settings;
            ChargingAlertController.checkMainThread();
            // started is set before the try, so any failure below leaves it true, and the source
            // is not retried on a later show().
            if (!batterySource.started && !batterySource.closed) {
                batterySource.started = true;
                try {
                    IntentFilter batteryFilter = new IntentFilter();
                    batteryFilter.addAction("android.intent.action.BATTERY_CHANGED");
                    batteryFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
                    batteryFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
                    batteryFilter.addAction("android.intent.action.BATTERY_LOW");
                    batteryFilter.addAction("android.intent.action.SCREEN_OFF");
                    batteryFilter.addAction("android.intent.action.USER_PRESENT");
                    int sdk = Build.VERSION.SDK_INT;
                    EventReceiver batteryReceiver = batterySource.disconnectReceiver;
                    IslandContext batteryIsland = batterySource.host;
                    Intent stickyIntent;
                    // 4 = RECEIVER_NOT_EXPORTED
                    if (sdk >= 33) {
                        // BATTERY_CHANGED is a sticky broadcast, so registering returns its last
                        // intent. When that is null, the battery state is read from the context
                        // instead.
                        stickyIntent = batteryIsland.context.registerReceiver(batteryReceiver, batteryFilter, 4);
                    } else {
                        stickyIntent = batteryIsland.context.registerReceiver(batteryReceiver, batteryFilter);
                    }
                    batterySource.receiverRegistered = true;
                    BatteryState2 batteryState = stickyIntent != null
                            ? BatteryState2.fromIntent(stickyIntent)
                            : BatteryState2.fromContext(batteryIsland.context);
                    boolean charging = batteryState.charging;
                    // plugged and reportedCharging both start from this single reading.
                    batterySource.plugged = charging;
                    batterySource.reportedCharging = charging;
                    if (charging) {
                        ChargingAlertController.onChargeStarted(batterySource, batteryState);
                    }
                    AtomicLongArray counters = SettingsHelper.counters;
                    // The current commit counter value is saved as this source's baseline token.
                    batterySource.lastProofToken = EditorCommit.COMMIT_COUNTER.get();
                    // idle is false only while unplugged.
                    batterySource.idle = charging;
                    chargeSettings.ensureDurationDefault();
                    SharedPreferences devicePrefs = (SharedPreferences) batteryIsland.prefs.primary;
                    PreferenceChangeListener preferenceListener = batterySource.prefsListener;
                    devicePrefs.registerOnSharedPreferenceChangeListener(preferenceListener);
                    ((SharedPreferences) batteryIsland.prefs.secondary).registerOnSharedPreferenceChangeListener(preferenceListener);
                    if (charging && chargeSettings.isEnabled() && batterySource.powerSource.isSmallPopupEnabled()) {
                        // generation is incremented first and the new value is passed on, e.g. 4
                        // becomes 5 and verifyCharging(5) runs. This needs three things: charging,
                        // the enabled setting and the small-popup setting.
                        batterySource.verifyCharging(batterySource.generation += 1L);
                    }
                } catch (Exception e) {
                    // Any Exception from the steps above goes to handleFailure, and started stays
                    // true.
                    batterySource.handleFailure(e);
                }
            }

            RingerOverlay ringerSource = island.stopwatchOwner;
            RingerOverlay.checkMainThread();
            if (!ringerSource.receiverRegistered && !ringerSource.closed) {
                IslandContext ringerIsland = ringerSource.scene;
                AudioManager ringerAudio = ringerIsland.context.getSystemService(AudioManager.class);
                ringerSource.audioManager = ringerAudio;
                // With no AudioManager, lastRingerMode holds -2 instead of a ringer mode reading.
                ringerSource.lastRingerMode = ringerAudio == null ? -2 : ringerAudio.getRingerMode();
                IntentFilter ringerFilter = new IntentFilter("android.media.RINGER_MODE_CHANGED");
                int sdk = Build.VERSION.SDK_INT;
                EventReceiver ringerReceiver = ringerSource.ringerReceiver;
                if (sdk >= 33) {
                    ringerIsland.context.registerReceiver(ringerReceiver, ringerFilter, 2);
                } else {
                    ringerIsland.context.registerReceiver(ringerReceiver, ringerFilter);
                }
                // Set only after registration returns. If it throws, the flag stays false and a
                // later show() tries again.
                ringerSource.receiverRegistered = true;
            }

            HotspotController hotspotSource = island.hotspotSource;
            HotspotController.requireMainThread();
            // A started or closed hotspot source, or detached windows, throws here. The call
            // source, call session and observers below then do not start.
            if (hotspotSource.started || hotspotSource.closed || !hotspotSource.host.config.areWindowsAttached()) {
                throw new IllegalStateException("Actual attached hotspot service required");
            }
            hotspotSource.started = true;
            // A failed registration is only reported, and start() still runs with
            // receiverRegistered false.
            try {
                IntentFilter hotspotFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    hotspotSource.host.context.registerReceiver(hotspotSource.receiver, hotspotFilter, 2);
                } else {
                    hotspotSource.host.context.registerReceiver(hotspotSource.receiver, hotspotFilter);
                }
                hotspotSource.receiverRegistered = true;
            } catch (RuntimeException e) {
                hotspotSource.host.reportError(e);
            }
            // start() runs whether or not the receiver registration succeeded.
            hotspotSource.start();

            CallSource callSource = island.callSource;
            CallSource.checkMainThread();
            if (!callSource.started && !callSource.retired) {
                IslandContext callIsland = (IslandContext) callSource.island;
                if (!callIsland.config.areWindowsAttached()) {
                    throw new IllegalStateException("Actual call windows are not attached");
                }
                ((SharedPreferences) callIsland.prefs.secondary)
                        .registerOnSharedPreferenceChangeListener(callSource.preferenceListener);
                // Both flags are set after the preference listener is registered, so a throwing
                // registration leaves them false and a later show() tries again.
                callSource.listening = true;
                callSource.started = true;
                callSource.refresh();
            }

            // The call session follows the phone state and the screened numbers once attached;
            // attachPhoneListener closes the session itself when it fails (no phone permission).
            NativeCallSession callOwner = island.callOwner;
            if (callOwner != null && !callOwner.telephonyAttached && !callOwner.closed) {
                try {
                    callOwner.attachPhoneListener();
                } catch (RuntimeException e) {
                    // The error goes to the island, and start-up continues with the observers.
                    island.reportError(e);
                }
            }

            // The null field marks whether the observer was added, so repeated calls never put a
            // second layout or settings observer into observers.
            if (island.layoutObserver == null) {
                LayoutObserver layoutObserver = new LayoutObserver(island);
                island.observers.add(layoutObserver);
                island.layoutObserver = layoutObserver;
            }
            if (island.settingsObserver == null) {
                SettingsObserver settingsObserver = new SettingsObserver(island);
                island.observers.add(settingsObserver);
                island.settingsObserver = settingsObserver;
            }
            // All sources have started by this point. The renderer starts first, then state is
            // refreshed, then the animator starts.
            island.renderer.start();
            island.refreshState();
            island.animator.start();
        }
        // Rebuilt only when it is null, which is the case after mode 17 or on the first show.
        if (owner.overlayController == null) {
            NotifController actionHost = new NotifController(owner);
            owner.overlayController = new SideWindowManager(actionHost);
        }
        // Set without any check, replacing another owner's task. Mode 1 clears it later only if it
        // still holds this owner's dismissTask.
        NotchOrientation.scheduledTask = owner.dismissTask;
        if (owner.rotationController == null) {
            NotchSettingSupplier callback = new NotchSettingSupplier(owner, 1);
            owner.rotationController = new LayoutRefresher(owner.views.emptyCollapsedLayout, callback);
        }
    }

    // Registers camera availability and audio recording callbacks for the privacy indicator.
    private static void startPrivacySource(CameraMonitor privacySource) {
        Handler privacyHandler = privacySource.handler;
        IslandContext privacyIsland = privacySource.island;
        // The attachment check is static and runs before any flag is read.
        CameraMonitor.checkAttached();
        // This returns with nothing changed when the source is already started or when isCurrent
        // rejects its current generation.
        if (privacySource.started || !privacySource.isCurrent(privacySource.generation)) {
            return;
        }
        privacySource.started = true;
        // The generation is bumped, e.g. 7 becomes 8. The listener notice, both callbacks and the
        // first recording dispatch all carry the new value.
        long generation = privacySource.generation + 1L;
        privacySource.generation = generation;
        if (privacySource.stateListener != null) {
            privacySource.notifyListener(generation, true);
        }
        try {
            CameraManager cameraManager = privacyIsland.context.getSystemService(CameraManager.class);
            Objects.requireNonNull(cameraManager, "CameraManager");
            privacySource.cameraManager = cameraManager;
            String[] cameraIdList = cameraManager.getCameraIdList();
            // Every logical camera id is first entered into cameraStates with a null state.
            for (String cameraId : cameraIdList) {
                privacySource.cameraStates.put(cameraId, null);
            }
            // getPhysicalCameraIds exists from Android 9 (P) on. A failure for one camera is
            // reported, and the loop goes on with the next.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                for (String cameraId : cameraIdList) {
                    try {
                        privacySource.physicalCameraIds.addAll(privacySource.cameraManager
                                .getCameraCharacteristics(cameraId)
                                .getPhysicalCameraIds());
                    } catch (Exception characteristicsError) {
                        privacyIsland.reportError(characteristicsError);
                    }
                }
                // Ids already keyed in cameraStates are dropped. For example, logical {"0","1"}
                // and physical {"1","2","3"} leave {"2","3"}.
                privacySource.physicalCameraIds.removeAll(privacySource.cameraStates.keySet());
            }
            CameraAvailabilityListener availabilityCallback = privacySource.availabilityCallback =
                    new CameraAvailabilityListener(privacySource, generation);
            privacySource.cameraManager.registerAvailabilityCallback(availabilityCallback, privacyHandler);
            privacySource.cameraCallbackRegistered = true;
        } catch (Exception cameraError) {
            // Any camera failure clears cameraState and unregisters the callback if one was
            // created, even if its registration threw. An unregister error is attached to the
            // original as suppressed, and cameraCallbackRegistered stays false.
            privacySource.cameraState = null;
            CameraManager cameraManager = privacySource.cameraManager;
            if (cameraManager != null) {
                CameraAvailabilityListener availabilityCallback = privacySource.availabilityCallback;
                if (availabilityCallback != null) {
                    try {
                        cameraManager.unregisterAvailabilityCallback(availabilityCallback);
                    } catch (Exception unregisterError) {
                        cameraError.addSuppressed(unregisterError);
                    }
                }
            }
            privacySource.availabilityCallback = null;
            privacyIsland.reportError(cameraError);
        }
        // Audio setup does not depend on the camera block and runs even when that block failed.
        try {
            AudioManager audioManager = privacyIsland.context.getSystemService(AudioManager.class);
            Objects.requireNonNull(audioManager, "AudioManager");
            privacySource.audioManager = audioManager;
            RecordingConfigCallback recordingCallback = privacySource.recordingCallback =
                    new RecordingConfigCallback(privacySource, generation);
            privacySource.audioManager.registerAudioRecordingCallback(recordingCallback, privacyHandler);
            privacySource.recordingCallbackRegistered = true;
        } catch (Exception audioError) {
            privacySource.recordingState = null;
            AudioManager audioManager = privacySource.audioManager;
            if (audioManager != null) {
                RecordingConfigCallback recordingCallback = privacySource.recordingCallback;
                if (recordingCallback != null) {
                    try {
                        audioManager.unregisterAudioRecordingCallback(recordingCallback);
                    } catch (Exception unregisterError) {
                        audioError.addSuppressed(unregisterError);
                    }
                }
            }
            privacySource.recordingCallback = null;
            privacyIsland.reportError(audioError);
        }
        // The initial recording state is pulled once, with the same generation, and only when the
        // recording callback registered.
        if (privacySource.recordingCallbackRegistered) {
            try {
                privacySource.onRecordingConfigurationsChanged(generation,
                        privacySource.audioManager.getActiveRecordingConfigurations());
            } catch (Exception recordingError) {
                // On failure, any pending label update is removed from the handler and the
                // recording state is cleared. refresh() then runs here and again after this block.
                DeferredStateRunnable pendingDispatch = privacySource.pendingLabel;
                if (pendingDispatch != null) {
                    privacySource.handler.removeCallbacks(pendingDispatch);
                }
                privacySource.pendingLabel = null;
                privacySource.recordingState = null;
                privacySource.island.reportError(recordingError);
                privacySource.refresh();
            }
        }
        privacySource.refresh();
    }
}
