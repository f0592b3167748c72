/*
 * Sends each received broadcast to one feature controller, chosen by the integer type fixed at
 * construction. onReceive casts target to the class that case expects and works only on that
 * object. Most cases first check that the controller is active or attached and that the intent
 * action matches. They then update the controller's fields or hand work to its own methods,
 * executors or handler. The screen case (8) also writes process-wide state in NotchSessionState,
 * NotchState and NotchOrientation before posting the action to the screen lifecycle's handler. A
 * type that matches no case falls to the hourly zone ticker branch.
 */
package app.notch;

import android.accessibilityservice.AccessibilityService;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.zentenix.notchscreenview.customviews.DynamicNotchScroller;

import java.util.concurrent.atomic.AtomicLongArray;

/** Receives system broadcasts for one of several features, selected by {@link #type}. */
public final class EventReceiver extends BroadcastReceiver {

  /**
   * Controller for this receiver. Its class must match the case selected by type, because each
   * case casts it without a check and a mismatch throws ClassCastException.
   */
  public final Object target;

  /**
   * Case selector, taken from the constructor's extra argument. Values 0 to 9 each pick a named
   * case; any other value takes the default branch.
   */
  public final int type;

  public EventReceiver(Object target, int extra) {
    super();
    this.target = target;
    this.type = extra;
  }

  @Override public final void onReceive(Context ctx, Intent intent) {
    Object rawMsg;
    switch (this.type) {
      // Only a fresh install counts: PACKAGE_ADDED without the REPLACING extra, so updates to an
      // installed app are ignored. It also needs the controller to be active and in portrait.
      case 4: {
        DownloadIslandController installer = (DownloadIslandController) this.target;
        if (!installer.isActive()) return;
        if (!"android.intent.action.PACKAGE_ADDED".equals(intent.getAction())
            || intent.getBooleanExtra("android.intent.extra.REPLACING", false)
            || !installer.isPortrait()) {
          return;
        }
        IslandContext internalScene = installer.host;
        // The cached preference wins when it is set; when it is null, the value is read from the
        // service instead.
        Boolean installerFeedbackEnabled = AppPrefs.downloadNotch;
        boolean installerFeedbackOn = installerFeedbackEnabled != null
            ? installerFeedbackEnabled.booleanValue()
            : AppPrefs.readDownloadNotch(internalScene.service);
        if (!installerFeedbackOn
            || internalScene.state.smallSlot(NotchLayoutType.DOWNLOAD_UPLOAD).visibility == 0) return;
        NotchBinding lockGate = installer.host.lockGate;
        if (lockGate.isFeatureActive(false)) return;

        // Set before the package name is read, so it stays set even when the intent carries no
        // data.
        installer.progressState.started = true;
        // For package broadcasts the data URI has the form package:<name>, so the scheme-specific
        // part is the installed package name. Without data, the name passed on is null.
        if (intent.getData() != null) {
          rawMsg = intent.getData().getSchemeSpecificPart();
        } else {
          rawMsg = null;
        }
        CancellableTask2 installTask = installer.createTask();
        final String installedPkg = (String) rawMsg;
        installTask.submit(
            new BackgroundCallable(this, 1, installedPkg), new DispatchConsumer(this, installTask, installedPkg, 3),
            new ResultConsumer6(this, installTask, 0));
        return;
      }
      // The new wifi_state (0 if absent) and the host's auto-hide setting are stored before the
      // auto-hide check. The controller therefore keeps the latest state even when auto-hide is
      // off.
      case 5: {
        if (intent == null) break;
        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
          if (!((HotspotController) this.target).isActive()) break;

          ((HotspotController) this.target).state =
              intent.getIntExtra("wifi_state", 0);
          ((HotspotController) this.target).autoHide =
              ((HotspotController) this.target).host.config.isAutoHideUnused();

          if (!((HotspotController) this.target).autoHide) break;

          boolean enabled;
          // 13 is the "hotspot enabled" state
          if (((HotspotController) this.target).state == 13) {
            enabled = true;
          } else {
            enabled = false;
          }

          // After the main-thread check, earlier work is cancelled before the new task is built.
          // wasHidden records whether the hotspot is now on.
          HotspotController.requireMainThread();
          ((HotspotController) this.target).cancelAll();
          ((HotspotController) this.target).started = true;
          ((HotspotController) this.target).wasHidden = enabled;

          // generation and sessionId are read once here and given to both ValidityCheck and the
          // listener, so both judge the task against the same snapshot taken at this broadcast.
          long generation =
              ((HotspotController) this.target).generation;

          long sessionId =
              ((HotspotController) this.target).sessionId;

          ValidityCheck validityCheck = new ValidityCheck(
              (HotspotController) this.target,
              generation,
              sessionId,
              1);

          // The listener receives this one-element array. If it is already true when submit
          // returns, the task is not stored as pendingAppearance.
          boolean[] finished = new boolean[] {false};

          IslandContext host =
              ((HotspotController) this.target).host;

          CallbackDispatcher pendingCallback =
              new CallbackDispatcher(((HotspotController) this.target).pendingCancels, 10);

          CallbackDispatcher selfCallback =
              new CallbackDispatcher((HotspotController) this.target, 11);

          LoadCompletionCallback listener = new LoadCompletionCallback(
              (HotspotController) this.target,
              finished,
              generation,
              sessionId,
              validityCheck,
              enabled);

          // The host receives validityCheck alongside the supplier. The result is cast to
          // Cancelable, so submit must return one.
          Cancelable task =
              (Cancelable) host.submit(validityCheck, new DeferredSupplier(
                  (NativeScene) host,
                  listener,
                  enabled,
                  validityCheck,
                  pendingCallback,
                  selfCallback));

          if (!finished[0]) {
            ((HotspotController) this.target).pendingAppearance = task;
          }
        }
        break;
      }
      // Battery level updates reach only a charging view that is visible and not closed.
      // lastBatteryLevel is saved before the value is pushed to the view.
      case 3: {
        if (!((ChargingNotchController2) this.target).chargingVisible
            || ((ChargingNotchController2) this.target).closed
            || ((ChargingNotchController2) this.target).chargingView == null
            || intent == null
            || !"android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) break;

        ((ChargingNotchController2) this.target).lastBatteryLevel =
            ChargingNotchController2.batteryPercent(intent);

        ((ChargingNotchController2) this.target).chargingView.setBatteryPercent(
            ((ChargingNotchController2) this.target).lastBatteryLevel);
        break;
      }
      case 6: {
        // While attached, a volume change only resyncs the sliders; any other action asks for a
        // full refresh.
        if (((QuickContentController) this.target).isAttached()) {
          String action =
              intent.getAction();

          if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
            ((QuickContentController) this.target).syncSliders();
          } else ((QuickContentController) this.target).requestRefresh();
        }
        break;
      }
      case 8: {
        // Each non-null action is logged with a screen: prefix before the enabled check, so
        // logging happens even when the screen lifecycle is disabled.
        if (((NativeWindowOwner) this.target).released || intent == null) break;
        String action = intent.getAction();

        if (action != null) {
          ((NativeWindowOwner) this.target).featureController.logEvent("screen:" + action);
        }

        ScreenLifecycle remoteIsland =
            ((NativeWindowOwner) this.target).featureController.screenLifecycle;

        // getClass() dereferences remoteIsland and throws NullPointerException if it is null.
        remoteIsland.getClass();

        ScreenLifecycle.assertMainThread();

        if (!remoteIsland.isEnabled()) break;
        if (action == null) break;

        boolean screenOff = "android.intent.action.SCREEN_OFF".equals(action);

        IslandContext host = remoteIsland.service;

        // On SCREEN_OFF with a live session, generation rises only on the first off in a row
        // (screenOff going from false to true), while resetCount rises on every off. SCREEN_ON
        // defers to checkScreenOff with the host's service.
        if (screenOff) {
          NotchSessionState sessionState = NotchSessionState.INSTANCE;

          if (sessionState.session != null) {
            if (!sessionState.screenOff) {
              sessionState.screenOff = true;
              sessionState.generation++;
            }
            sessionState.resetCount++;
          }
        } else if ("android.intent.action.SCREEN_ON".equals(action)) {
          NotchSessionState sessionState = NotchSessionState.INSTANCE;
          sessionState.checkScreenOff(host.service);
        }

        if ("android.intent.action.SCREEN_OFF".equals(action) ||
            "android.intent.action.SCREEN_ON".equals(action) ||
            "android.intent.action.USER_PRESENT".equals(action)) {

          // Screen off, screen on and user-present each queue a new SessionOptions(0) on the main
          // thread through the focus controller.
          NotchFocusController.runOnMain(new SessionOptions(0));
        }

        if ("android.intent.action.SCREEN_OFF".equals(action)) {
          AccessibilityService service = host.service;
          PendingLayoutRequest ticket = NotchOrientation.activeTicket;

          // The active orientation ticket is released on screen off when there is no service, or
          // when the ticket's lock is this service. A ticket held by another lock stays.
          if (ticket != null
              && (service == null || ticket.lock == service)) {

            NotchOrientation.releaseTicket(ticket, true);
          }
        }

        Handler mainHandler = NotchState.mainHandler;

        if ("android.intent.action.SCREEN_OFF".equals(action) ||
            "android.intent.action.SCREEN_ON".equals(action) ||
            "android.intent.action.USER_PRESENT".equals(action)) {

          if ("android.intent.action.SCREEN_OFF".equals(action)) {
            Handler orientationHandler = NotchOrientation.mainHandler;
            NotchUtils.dismissIsland(null, null);
          }

          // lastShownAt is bumped for each of the three actions. lockShown ends true after
          // SCREEN_OFF or USER_PRESENT and false after SCREEN_ON.
          NotchState.lastShownAt += 1;
          NotchState.lockShown = !"android.intent.action.SCREEN_ON".equals(action);

          if ("android.intent.action.SCREEN_OFF".equals(action)) {
            // suppressed is cleared only on screen off.
            NotchState.suppressed = false;
          }

          DynamicNotchScroller scroller =
              Preconditions.getResidentScroller();

          if (scroller != null && scroller.getCurrentDynamicFunction() != null &&
              scroller.getCurrentDynamicFunction().code == 22) {

            scroller.invalidate();
          }

          if ("android.intent.action.USER_PRESENT".equals(action)) {
            // Only unlock posts a state change, with false.
            NotchState.postStateChange(false);
          }
        }

        // Reached for any non-null action while the lifecycle is enabled, including actions other
        // than the three screen actions.
        remoteIsland.handler.post(
            new RunnableTask(remoteIsland, 27, action));
        break;
      }
      case 7: {
        // The running query is cancelled and every cached count, date and error field is cleared
        // before refresh, so refresh starts from an empty cache. A RuntimeException from any step
        // is published instead of escaping onReceive.
        StepCounter caller = (StepCounter) this.target;
        try {
          caller.cancelQuery();
          caller.cachedCount = null;
          caller.cachedCountDate = null;
          caller.lastError = null;
          caller.lastQueryDate = null;
          caller.refresh();
        } catch (RuntimeException e) {
          caller.publish(6, null, null, e);
        }
        break;
      }
      // Any Exception from any action branch below goes to handleFailure instead of escaping the
      // receiver.
      case 2: {
        ChargingAlertController controller = (ChargingAlertController) this.target;
        if (!controller.isActive() || intent == null) break;
        try {
          String action = intent.getAction();
          if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
            IslandContext scene = controller.host;
            // History recording is wrapped on its own. A failure there is only logged, and the
            // power state update below still runs.
            try {
              BatterySnapshot immutable = ChargeTelemetry.getInstance(scene.service)
                  .buildSnapshot(BatteryStatus.read(scene.service, intent));
              ChargingHistoryStore store = ChargingHistoryStore.getInstance(scene.service);
              store.recordChargeEvent(immutable, System.currentTimeMillis());
              store.recordPowerSample(immutable, SystemClock.elapsedRealtime());
            } catch (RuntimeException t) {
              Log.w("CookChargingEvents", "Battery history not recorded", t);
            }
            BatteryState2 state = BatteryState2.fromIntent(intent);
            controller.updatePowerState(state);
            // Finishes a connect that arrived before charging began. POWER_CONNECTED set
            // proofPending because the state was not yet charging. The first BATTERY_CHANGED that
            // reports charging clears the flag and starts the charge flow.
            if (controller.proofPending && state.charging) {
              controller.proofPending = false;
              ChargingAlertController.onChargeStarted(controller, state);
            }
            return;
          }
          if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) {
            controller.proofPending = false;
            BatteryState2 state = BatteryState2.fromContext(controller.host.service);
            // unplug holds fullReported as it was before this broadcast. The field is then set to
            // true, so repeated disconnects alert at most once from here.
            boolean unplug = controller.fullReported;
            controller.fullReported = true;
            // Alert only if the request advanced the generation by exactly one
            long token = controller.generation + 1L;
            controller.requestAlert("POWER_DISCONNECTED");
            if (unplug || token != controller.generation) return;
            // Alert kind 3 carries the battery level and the token. For example, with generation 7
            // the token is 8, and the alert shows only if requestAlert left generation at 8.
            ChargingAlertController.showBatteryAlert(controller, 3, state.level, token);
            return;
          }
          if ("android.intent.action.SCREEN_OFF".equals(action)) {
            ChargingPanel2 reminder = controller.batteryTask;
            if (reminder != null) reminder.show();
            // Continues only when the lock-screen preference (default true) is off and the
            // scheduler reports its animation shown. The reminder above is shown in either case.
            if (controller.settings.prefs.getBoolean("cook_charging_in_lock_screen_v1", true) || !controller.alertScheduler.isAnimationShown()) return;
            final long token = ++controller.generation;
            controller.cancelPending();
            // cookPending remembers, for the next USER_PRESENT, whether power was plugged in with
            // a continuous animation at screen off.
            controller.cookPending =
                controller.plugged && controller.powerSource.isAnimationContinuous();
            final long submission = ++controller.jobCounter;
            GuardedTask scheduledJob = controller.alertScheduler.playAnimation("lockscreen",
                new SessionCallback(controller, token, 0));
            // The job is kept only if jobCounter did not change during playAnimation. If another
            // submission bumped the counter, that newer job is left in place.
            if (submission == controller.jobCounter) controller.pendingJob = scheduledJob;
            return;
          }
          if ("android.intent.action.USER_PRESENT".equals(action)) {
            // On unlock after a screen-off animation was pending, the power state is read again.
            // verifyCharging runs with a new generation only if the device is still charging and
            // both small popup and continuous animation are enabled.
            if (controller.cookPending) {
              controller.cookPending = false;
              BatteryState2 state = BatteryState2.fromContext(controller.host.service);
              controller.updatePowerState(state);
              if (!state.charging || !controller.powerSource.isSmallPopupEnabled()
                  || !controller.powerSource.isAnimationContinuous()) return;
              AtomicLongArray proofCounters = SettingsHelper.counters;
              controller.lastProofToken = EditorCommit.COMMIT_COUNTER.get();
              controller.verifyCharging(++controller.generation);
            }
            return;
          }
          if ("android.intent.action.BATTERY_LOW".equals(action)) {
            BatteryState2 state = BatteryState2.fromContext(controller.host.service);
            controller.updatePowerState(state);
            // Low battery alerts (kind 2) fire at 20 percent or less and use the current
            // generation without advancing it.
            if (state.level <= 20) ChargingAlertController.showBatteryAlert(
                controller, 2, state.level, controller.generation);
            return;
          }
          // Only POWER_CONNECTED remains; any other action ends here.
          if (!"android.intent.action.ACTION_POWER_CONNECTED".equals(action)) return;
          BatteryState2 state = BatteryState2.fromContext(controller.host.service);
          controller.updatePowerState(state);
          // If power is connected but the device is not yet charging, proofPending defers the
          // start until a BATTERY_CHANGED reports charging.
          if (state.charging) {
            controller.proofPending = false;
            ChargingAlertController.onChargeStarted(controller, state);
          } else {
            controller.proofPending = true;
          }
        } catch (Exception t) {
          controller.handleFailure(t);
        }
        break;
      }
      case 9: {
        RingerOverlay caller = (RingerOverlay) this.target;
        if (!caller.isActive() || intent == null) break;
        // elapsedRealtime counts from boot, so ringer changes in the first two seconds after boot
        // are ignored.
        if ("android.media.RINGER_MODE_CHANGED".equals(intent.getAction()) && SystemClock.elapsedRealtime() > 2000) {
          try {
            RingerOverlay.handleRingerIntent(caller, intent);
          } catch (Exception t) {
            // On failure the overlay is closed, and the finally block still logs the failure even
            // if close throws.
            try {
              caller.close();
            } finally {
              caller.scene.logActionFailure(t);
            }
          }
        }
        break;
      }
      case 0: {
        // Delegates entirely to the registration and ignores the intent.
        BroadcastRegistration localDownloadNotchFeature =
            (BroadcastRegistration) this.target;

        localDownloadNotchFeature.onReceive();
        break;
      }
      case 1: {
        BluetoothMonitor caller = (BluetoothMonitor) this.target;
        if (!caller.isAccessibilityActive() || intent == null) break;
        String action = intent.getAction();
        BluetoothDevice dev = (BluetoothDevice)
            intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        // Connect and disconnect need the device extra and notify kinds 2 and 3. Bond and adapter
        // state changes both notify kind 1 without a device.
        if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action) && dev != null) {
          caller.notifyDevice(2, dev);
        } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)
            && dev != null) {
          caller.notifyDevice(3, dev);
        } else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
          caller.notifyDevice(1, null);
        } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
          caller.notifyDevice(1, null);
        } else if ("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED".equals(action)
            && dev != null) {
          // The level defaults to -1 when the extra is missing and is passed on unchanged.
          int level = intent.getIntExtra("android.bluetooth.device.extra.BATTERY_LEVEL", -1);
          BluetoothSession panel = caller.listener;
          panel.getClass();
          BluetoothSession.assertMainThread();
          // The text is updated only when the panel is ready and active and is showing this same
          // device.
          if (panel.isReady() && panel.active && dev.equals(panel.activeDevice)) {
            panel.views.setSmallBatteryText(level);
          }
        }
        break;
      }
      default: {
        // Handles every type not matched above. The queued tick is removed first, so at most one
        // tick is ever queued, and none is left when the ticker is closed or has no zone. The tick
        // is then reposted at once while the supplier reports enabled; otherwise the ticker stops.
        HourlyZoneTicker caller =
            (HourlyZoneTicker) this.target;
        caller.handler.removeCallbacks(caller.tickRunnable);

        if (caller.closed) return;
        if (caller.zone == null) return;

        if (caller.enabledSupplier.getAsBoolean()) {
          caller.handler.post(caller.tickRunnable);
        } else {
          caller.stop();
        }
        break;
      }
    }
  }
}
