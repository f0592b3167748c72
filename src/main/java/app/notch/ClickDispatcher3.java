/*
 * A single View.OnClickListener serves many unrelated buttons. The constructor fixes an integer
 * action code plus a target and an argument object, and onClick switches on that code, casting
 * both objects to the types that branch expects. Many branches first check that their owner is
 * still active, open or unreleased, and several dismiss a dialog before running a follow-up
 * action. Branches that can outlive their dialog compare the clicked dialog with the one currently
 * held, so a stale click leaves newer state untouched. Case 25 builds a reset dialog whose confirm
 * button is another instance with code 24.
 */
package app.notch;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentenix.notchscreenview.customviews.CustomNotchChargingView;
import com.zentenix.notchscreenview.service.MyAccesibilityService;

import cook.feature.calls.ui.CallActionWindows;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLongArray;

/** Click listener whose behaviour is selected by {@code action}. */
public final class ClickDispatcher3 implements View.OnClickListener {

    /**
     * Selects the branch in onClick, and each constructor fixes it. Codes not matched by a case
     * fall to the default branch, which dismisses target as a Dialog and runs argument as a
     * Runnable.
     */
    public final int action;
    /**
     * Primary object the chosen branch casts and acts on, usually a dialog, adapter or controller.
     * Its type depends on action, so a wrong pairing only fails with a ClassCastException when the
     * click happens.
     */
    public final Object target;
    /**
     * Secondary object passed along with target, such as the Runnable to run, the dialog to
     * dismiss or a preference key.
     */
    public final Object argument;

    public ClickDispatcher3(Object target, int action, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Parameter order differs from the first constructor: the leading object becomes argument and
     * the dialog becomes target. That matches the branches that dismiss or compare target as a
     * Dialog and then use argument, such as 24 and the default.
     */
    public ClickDispatcher3(Object target, Dialog dialog, int action) {
        this.action = action;
        this.argument = target;
        this.target = dialog;
    }

    /**
     * Fixed to action 23: the branch dismisses the dialog, then executes the Action2.
     */
    public ClickDispatcher3(Dialog dialog, Action2 action) {
        this.action = 23;
        String str = Build.MANUFACTURER;
        this.target = dialog;
        this.argument = action;
    }

    /**
     * Fixed to action 19; only the adapter, as target, and the text field, as argument, are kept.
     */
    public ClickDispatcher3(MultiActionAdapter multiActionAdapter, EditText editText, Dialog dialog) {
        this.action = 19;
        this.target = multiActionAdapter;
        this.argument = editText;
    }

    /**
     * Fixed to action 25: target is the activity that will host the reset dialog, and argument is
     * the panel the dialog's reset button acts on.
     */
    public ClickDispatcher3(NotifController notifController, Activity activity, NotificationSettingsPanel notificationSettingsPanel) {
        this.action = 25;
        this.target = activity;
        this.argument = notificationSettingsPanel;
    }

    @Override
    public final void onClick(View view) {
        boolean z;
        // Each case casts target and argument to the types its constructor call supplied; nothing
        // checks them before this point.
        switch (this.action) {
            case 0:
                ((Dialog) this.target).dismiss();
                ((ActivityActionRunnable) this.argument).run();
                break;
            case 1:
                // Dismisses the delegate sheet only while it is still the one the settings
                // controller holds as host, so a click on a sheet that has since been replaced
                // does nothing.
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) ((CookSettingsController) this.target).host;
                BottomSheetDialog delegateDialog = (BottomSheetDialog) this.argument;
                if (bottomSheetDialog == delegateDialog) {
                    delegateDialog.dismiss();
                    break;
                }
                break;
            case 2:
                AppSelectionAdapter appSelectionAdapter = (AppSelectionAdapter) this.target;
                appSelectionAdapter.getClass();
                AppIconInfo appIconInfo = (AppIconInfo) this.argument;
                String str = appIconInfo.label;
                HashSet hashSet = appSelectionAdapter.selectedPackages;
                // Toggles selection by label. If remove succeeds the label was selected and z is
                // false; otherwise the label is added and z is true. For example, tapping an
                // unselected app adds it and saves true.
                if (!hashSet.remove(str)) {
                    hashSet.add(str);
                    z = true;
                } else {
                    z = false;
                }
                // The list is rebuilt before the change is reported to the listener's
                // savePreference.
                appSelectionAdapter.rebuild();
                appSelectionAdapter.listener.savePreference(appIconInfo, z);
                break;
            case 3:
                // Cases 3 and 15 run the action only while the route has not been released.
                if (!((FeatureRoute) this.target).released) {
                    ((Runnable) this.argument).run();
                    break;
                }
                break;
            case 4:
                AuthorityNode taggedHolder2 = (AuthorityNode) this.argument;
                DialogHolder dialogHolder = (DialogHolder) this.target;
                dialogHolder.getClass();
                // The dialog slot may be null, in which case dismissal is skipped but the holder
                // is still released.
                Dialog dialog = (Dialog) taggedHolder2.first;
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialogHolder.releaseHolder(taggedHolder2);
                break;
            case 5:
                BluetoothSession bluetoothSession = (BluetoothSession) this.target;
                // Opens Bluetooth settings only when the session is ready and the Bluetooth
                // expanded slot is visible (visibility 0). checkAutoRestart runs before the
                // launch, and a failed launch goes to reportError instead of escaping the click.
                if (bluetoothSession.isReady() && ((NativeScene) this.argument).state.expandedSlot(LayoutType.BLUETOOTH).visibility == 0) {
                    bluetoothSession.checkAutoRestart();
                    try {
                        bluetoothSession.host.context.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS").addFlags(335544320));
                        break;
                    } catch (Exception e) {
                        bluetoothSession.reportError(e);
                        break;
                    }
                } else {
                    break;
                }
            case 6:
                CallActionWindows callActionWindows = (CallActionWindows) this.target;
                BottomSheetDialog bottomSheetDialog2 = callActionWindows.whatsAppSheet;
                BottomSheetDialog bottomSheetDialog3 = (BottomSheetDialog) this.argument;
                // Clears the window's sheet reference only when it points at this sheet, but
                // dismisses the sheet every time, so an older sheet cannot clear the reference to
                // a newer one.
                if (bottomSheetDialog2 == bottomSheetDialog3) {
                    callActionWindows.whatsAppSheet = null;
                }
                bottomSheetDialog3.dismiss();
                break;
            case 7:
                SimAdapter simAdapter = (SimAdapter) this.target;
                ActionRef callbackAdapter2 = simAdapter.listener;
                PositionSource positionSource = (PositionSource) this.argument;
                int position = positionSource.getPosition();
                // A position of -1, or one past the end of the subscription list, ignores the
                // click. selectionPending is set before notifying, so a second tap while a
                // selection is pending fails the check and is dropped.
                if (callbackAdapter2 != null && position != -1) {
                    ArrayList arrayList = simAdapter.subscriptions;
                    if (position < arrayList.size()) {
                        int subscriptionId = ((SubscriptionInfo) arrayList.get(position)).getSubscriptionId();
                        CallActionWindows callActionWindows2 = (CallActionWindows) callbackAdapter2.target;
                        if (callActionWindows2.isActive() && !callActionWindows2.selectionPending) {
                            callActionWindows2.selectionPending = true;
                            callActionWindows2.callback.onIndexChanged(subscriptionId);
                            break;
                        }
                    }
                }
                break;
            case 8:
                ScopedResources scopedResources = (ScopedResources) this.target;
                // Case 8 toggles one call feature switch. Nothing happens once the resources are
                // closed, and CALL_END_LAYOUT is handled only while the target view is visible.
                if (!scopedResources.closed) {
                    SwitchSetting switchSetting = SwitchSetting.CALL_END_LAYOUT;
                    SwitchSetting switchSetting2 = (SwitchSetting) this.argument;
                    if (switchSetting2 != switchSetting || ((View) scopedResources.target).getVisibility() == 0) {
                        ActionRef callbackAdapter22 = (ActionRef) scopedResources.pending;
                        ((NotifController) scopedResources.extra).getSetting(switchSetting2);
                        SceneSession sceneSession = (SceneSession) callbackAdapter22.target;
                        if (!sceneSession.isActivityGone()) {
                            // A tap on the setting whose asynchronous check is still outstanding
                            // releases that callback and rebinds the switches from
                            // buildCallMainState, without starting a new toggle.
                            if (((SwitchSetting) sceneSession.pendingTask) == switchSetting2 && (TimedRequest) sceneSession.contentCallback != null) {
                                sceneSession.releaseCallback();
                                ((ScopedResources) sceneSession.context).bindSwitches(sceneSession.buildCallMainState());
                                break;
                            } else {
                                SwitchSetting switchSetting3 = SwitchSetting.ONGOING_CALL_NOTCH;
                                // For the ongoing-call notch and the end layout, any other
                                // outstanding check is released before a new toggle is attempted.
                                if (switchSetting2 == switchSetting3 || switchSetting2 == switchSetting) {
                                    sceneSession.releaseCallback();
                                }
                                if (!((CookSettingsController) sceneSession.powerOrHandler).isCallActivityReady()) {
                                    FeatureRoute.showCallUnavailable((Activity) sceneSession.owner);
                                    break;
                                } else {
                                    NotifController callSettings = ((CookSettingsController) sceneSession.powerOrHandler).loadCallSettings();
                                    // z2 is the stored value and z3 the requested one; for
                                    // example, a stored true means this tap asks to turn the
                                    // feature off.
                                    boolean z2 = callSettings.getSetting(switchSetting2);
                                    boolean z3 = !z2;
                                    SwitchSetting switchSetting4 = SwitchSetting.CALL_MAIN;
                                    if (switchSetting2 == switchSetting4) {
                                        // The main call switch first needs every runtime
                                        // permission. Without them the switches are rebound from
                                        // current state, and the permission screen opens if the
                                        // route's activity is alive.
                                        if (!ActivityPolicy.hasAllRuntimePermissions((Activity) sceneSession.owner)) {
                                            ((ScopedResources) sceneSession.context).bindSwitches(sceneSession.buildCallMainState());
                                            FeatureRoute route = (FeatureRoute) sceneSession.target;
                                            if (route.isActivityAlive()) {
                                                FeatureRoute.launchCallPermission((Activity) route.owner, "call", true);
                                            }
                                            break;
                                        }
                                        boolean isAccessibilityEnabled = AppSupport.isAccessibilityEnabled((Activity) sceneSession.owner);
                                        boolean isNotifServiceEnabled = AppSupport.isNotifServiceEnabled((Activity) sceneSession.owner);
                                        // With one or both services missing, updateCallPopup is
                                        // still called with true, and the switches are rebound.
                                        // What follows depends on which is missing: both opens the
                                        // permission screen, only accessibility shows its dialog,
                                        // and only the listener opens notification listener
                                        // settings.
                                        if (!isAccessibilityEnabled || !isNotifServiceEnabled) {
                                            if (!sceneSession.updateCallPopup(switchSetting4, true)) {
                                                FeatureRoute.showCallUnavailable((Activity) sceneSession.owner);
                                                break;
                                            }
                                            ((ScopedResources) sceneSession.context).bindSwitches(sceneSession.buildCallMainState());
                                            FeatureRoute route = (FeatureRoute) sceneSession.target;
                                            if (!isAccessibilityEnabled && !isNotifServiceEnabled) {
                                                if (route.isActivityAlive()) {
                                                    FeatureRoute.launchCallPermission((Activity) route.owner, "call", true);
                                                }
                                                break;
                                            }
                                            if (!route.isActivityAlive()) {
                                                break;
                                            }
                                            if (!isAccessibilityEnabled) {
                                                ((PermissionDialogs2) route.pending).showAccessibilityDialog(false, new AccessibilityCheckTask(route, 1));
                                                break;
                                            }
                                            // Watch the notification listener setting so the route can react once it is granted
                                            if ((SettingsObserver) route.listener == null) {
                                                SettingsObserver settingsObserver = new SettingsObserver(route, (Handler) route.host, 0);
                                                try {
                                                    ((Activity) route.owner).getContentResolver().registerContentObserver(Settings.Secure.getUriFor("enabled_notification_listeners"), false, settingsObserver);
                                                    route.listener = settingsObserver;
                                                } catch (RuntimeException e5) {
                                                    Log.e("CookCallRoute", "Actual listener observer could not register", e5);
                                                }
                                            }
                                            Activity routeActivity = (Activity) route.owner;
                                            // A return value of 3 from launchFirstSettingsIntent
                                            // is logged as the settings screen failing to start.
                                            if (CookUiHelper.launchFirstSettingsIntent(routeActivity, CookUiHelper.notificationListenerIntents(routeActivity), 1111) == 3) {
                                                Log.e("CookCallRoute", "Actual listener Settings could not start");
                                            }
                                            break;
                                        }
                                    }
                                    // Turning on the ongoing-call notch or the end layout can
                                    // start an asynchronous check instead of applying at once. The
                                    // setting is stored as pendingTask, and both callbacks get the
                                    // stateVersion read beforehand, with 8000 passed as the
                                    // timeout argument.
                                    if (!z2 && (switchSetting2 == switchSetting3 || switchSetting2 == switchSetting)) {
                                        Activity activity = (Activity) sceneSession.owner;
                                        AtomicLongArray atomicLongArray = SettingsHelper.counters;
                                        // The check starts when the activity can be shown or
                                        // checkAllowed(activity, 2) fails. Otherwise control falls
                                        // through and the toggle is applied directly.
                                        if (CallLabels.canShowActivity(activity) || !SettingsHelper.checkAllowed(activity, 2)) {
                                            long j = sceneSession.stateVersion;
                                            sceneSession.pendingTask = switchSetting2;
                                            sceneSession.contentCallback = SettingsHelper.request((Activity) sceneSession.owner, new MembershipCheckCallback(sceneSession, j, switchSetting2), new MembershipCheckCallback(sceneSession, j, switchSetting2), 8000L);
                                            break;
                                        }
                                    }
                                    // A false result from updateCallPopup rebinds the switches so
                                    // they show the stored state again.
                                    if (!sceneSession.updateCallPopup(switchSetting2, z3)) {
                                        ((ScopedResources) sceneSession.context).bindSwitches(sceneSession.buildCallMainState());
                                        break;
                                    } else {
                                        // After turning off the main switch or the ongoing-call
                                        // notch, the accessibility service's native window owner,
                                        // if any, is told to turn off. The boolean passed is true
                                        // only for the ongoing-call notch.
                                        if (z2 && (switchSetting2 == switchSetting4 || switchSetting2 == switchSetting3)) {
                                            NativeWindowOwner accesibilityController = MyAccesibilityService.activeNativeWindows();
                                            if (accesibilityController != null) {
                                                CallDelayPolicy callDelayPolicy = new CallDelayPolicy(0);
                                                if (switchSetting2 == switchSetting4) {
                                                    accesibilityController.dispatchNativeOff(false, callDelayPolicy);
                                                } else {
                                                    accesibilityController.dispatchNativeOff(true, callDelayPolicy);
                                                }
                                            }
                                        }
                                        ((ScopedResources) sceneSession.context).bindSwitches(sceneSession.buildCallMainState());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 9:
                ((ChargingSettingsListener) this.argument).accept(0);
                ((Dialog) this.target).dismiss();
                break;
            case 10:
                BatteryAnimationAdapter batteryAnimationAdapter = (BatteryAnimationAdapter) this.target;
                batteryAnimationAdapter.getClass();
                NotchViewHolder notchViewHolder = (NotchViewHolder) this.argument;
                int spacingMode = notchViewHolder.getBindingAdapterPosition();
                if (spacingMode != -1) {
                    // Adapter positions are 0-based and model ids 1-based, hence +1 here and -1
                    // when notifying. For example, tapping position 2 gives i = 3; if
                    // normalizeModelId(3) is 3 and the old selection was 1, rows 0 and 2 are
                    // refreshed.
                    int i = spacingMode + 1;
                    if (batteryAnimationAdapter.context != null) {
                        int iNormalizeModelId = ChargingAnimations.normalizeModelId(i);
                        int i2 = batteryAnimationAdapter.selectedPosition;
                        if (iNormalizeModelId != i2) {
                            batteryAnimationAdapter.selectedPosition = iNormalizeModelId;
                            batteryAnimationAdapter.notifyItemChanged(i2 - 1);
                            batteryAnimationAdapter.notifyItemChanged(iNormalizeModelId - 1);
                        }
                    }
                    ActionRef callbackAdapter23 = batteryAnimationAdapter.listener;
                    if (callbackAdapter23 != null) {
                        ChargingNotchController2 chargingNotchController2 = (ChargingNotchController2) callbackAdapter23.target;
                        if (!chargingNotchController2.closed) {
                            // chargeState keeps the raw id while the stored preference keeps the
                            // normalized one. The preview receives the last battery level only
                            // while charging is visible, and null otherwise.
                            chargingNotchController2.chargeState = i;
                            BillingPrefs billingPrefs = chargingNotchController2.statusHolder;
                            if (billingPrefs != null) {
                                billingPrefs.prefs.edit().putInt("key_charging_connect_popup_notch_number", ChargingAnimations.normalizeModelId(i)).apply();
                            }
                            CustomNotchChargingView customNotchChargingView = chargingNotchController2.chargingView;
                            if (customNotchChargingView != null) {
                                customNotchChargingView.setModel(chargingNotchController2.chargeState, chargingNotchController2.chargingVisible ? (Integer) chargingNotchController2.lastBatteryLevel : null);
                            }
                        }
                    }
                }
                break;
            case 11:
                // Cases 11, 12 and 22 run the action only while their page is active or can still
                // update its UI.
                if (((ClockPageController) this.target).isActive()) {
                    ((Runnable) this.argument).run();
                    break;
                }
                break;
            case 12:
                if (((DisablePopups) this.target).canUpdateUi()) {
                    ((Runnable) this.argument).run();
                    break;
                }
                break;
            case 13:
                DisablePopups disablePopups = (DisablePopups) this.target;
                disablePopups.getClass();
                AlertDialog permissionDialog = (AlertDialog) this.argument;
                // The dialog is always dismissed first. App details settings open only if the page
                // can still update UI, this is still its current permission dialog, and storage
                // permission is still missing.
                permissionDialog.dismiss();
                if (disablePopups.canUpdateUi() && disablePopups.permissionDialog == permissionDialog && !disablePopups.hasStoragePermission()) {
                    disablePopups.launchSettings(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + disablePopups.activity.getPackageName())));
                    break;
                }
                break;
            case 14:
                DisablePopups disablePopups2 = (DisablePopups) this.target;
                disablePopups2.getClass();
                // Opens Wi-Fi settings and asks the WifiManager to enable Wi-Fi before the page's
                // dialog is dismissed.
                disablePopups2.launchSettings(new Intent("android.settings.WIFI_SETTINGS"));
                ((WifiManager) this.argument).setWifiEnabled(true);
                disablePopups2.dialog.dismiss();
                break;
            case 15:
                if (!((FeatureRoute) this.target).released) {
                    ((Runnable) this.argument).run();
                    break;
                }
                break;
            case 16:
                Runnable runnable = (Runnable) this.argument;
                NotchBinder notchBinder = (NotchBinder) this.target;
                // The action runs only while the binder is active, and an exception it throws is
                // logged through the host scene instead of leaving the click handler.
                if (notchBinder.isActive()) {
                    try {
                        runnable.run();
                        break;
                    } catch (Exception e2) {
                        NativeScene nativeScene = (NativeScene) notchBinder.host;
                        nativeScene.logActionFailure(e2);
                    }
                }
                break;
            case 17:
                UpdatePromptDialog updatePromptDialog = (UpdatePromptDialog) this.argument;
                Dialog dialog2 = (Dialog) this.target;
                dialog2.dismiss();
                // Listeners and references are cleared only when the dismissed dialog is still the
                // active one, so clicking a stale dialog leaves a newer prompt wired.
                if (((Dialog) updatePromptDialog.activeDialog) == dialog2) {
                    dialog2.setOnDismissListener(null);
                    ((View) updatePromptDialog.laterButton).setOnClickListener(null);
                    ((View) updatePromptDialog.downloadButton).setOnClickListener(null);
                    updatePromptDialog.laterButton = null;
                    updatePromptDialog.downloadButton = null;
                    updatePromptDialog.activeDialog = null;
                }
                break;
            case 18:
                NotchBinder notchBinder2 = (NotchBinder) this.target;
                if (notchBinder2.closed) {
                    break;
                } else {
                    Activity activity2 = (Activity) notchBinder2.host;
                    // When the partition feature is on, both idle feedback flags are forced off,
                    // the switches are refreshed and a toast is shown instead of a toggle.
                    if (ActivityPolicy.isPartitionEnabled(activity2)) {
                        activity2.getApplicationContext().getSharedPreferences("cook_idle_feedback_settings", 0).edit().putBoolean("idle_qspring_enabled", false).putBoolean("idle_long_haptic_enabled", false).apply();
                        notchBinder2.refreshIdleSwitches();
                        Toast.makeText(activity2, "请先关闭单击区域和长按区域功能", 0).show();
                    } else {
                        SharedPreferences sharedPreferences = activity2.getApplicationContext().getSharedPreferences("cook_idle_feedback_settings", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        String key = (String) this.argument;
                        // Flips the boolean named by argument. An absent key counts as true, so
                        // the first tap stores false.
                        editor.putBoolean(key, !sharedPreferences.getBoolean(key, true)).apply();
                        notchBinder2.refreshIdleSwitches();
                    }
                }
                break;
            case 19:
                ((EditText) this.argument).getText().toString();
                // Shows a toast on the activity held by the adapter's dialog holder.
                Toast.makeText((Activity) ((DialogHolder) ((MultiActionAdapter) this.target).target).host, "激活服务尚未接入", 0).show();
                break;
            case 20:
                CookNoticeDialog cookNoticeDialog = (CookNoticeDialog) this.argument;
                // Dismisses only if the notice still owns this dialog.
                if (cookNoticeDialog.dialog == ((Dialog) this.target)) {
                    cookNoticeDialog.dismissDialog();
                }
                break;
            case 21:
                LiveAlertsController liveAlertsController = (LiveAlertsController) this.target;
                if (!liveAlertsController.closed) {
                    SwitchId switchId = SwitchId.SCREEN_RECORDING_COUNTDOWN;
                    SwitchId switchId2 = (SwitchId) this.argument;
                    // Case 21 flips one live alert switch. The recording countdown can change only
                    // while screen recording itself is enabled. z ends true only on paths where
                    // applyConfig was called synchronously, and that is what allows the views to
                    // update below.
                    if (switchId2 != switchId || ((AlertConfig) liveAlertsController.stateListener).isAlertEnabled(SwitchId.SCREEN_RECORDING)) {
                        AlertConfig alertConfig = (AlertConfig) liveAlertsController.stateListener;
                        AlertConfig alertConfigWithAlert = alertConfig.withAlert(switchId2, !alertConfig.isAlertEnabled(switchId2));
                        NotchBinding notchBinding = (NotchBinding) liveAlertsController.prefListener;
                        if (ActivityPolicy.isLiveAlertsReady((Activity) notchBinding.primary)) {
                            z = true;
                            LiveAlertsSession liveAlertsSession = (LiveAlertsSession) notchBinding.secondary;
                            if (switchId2 == SwitchId.HOTSPOT || switchId2 == SwitchId.FACE_UNLOCK) {
                                Activity activity3 = liveAlertsSession.activity;
                                if (ActivityPolicy.isLiveAlertsReady(activity3)) {
                                    EnumMap enumMap = liveAlertsSession.activeJobs;
                                    // For hotspot and face unlock, any running demo is cancelled
                                    // first. containsKey, read before cancelling, decides whether
                                    // an enable request is ignored because a job was already
                                    // running.
                                    boolean zContainsKey = enumMap.containsKey(switchId2);
                                    liveAlertsSession.cancelDemo(switchId2);
                                    if (!alertConfigWithAlert.isAlertEnabled(switchId2)) {
                                        liveAlertsSession.applyConfig((AlertConfig) liveAlertsSession.alertHost.stateListener, alertConfigWithAlert);
                                    } else if (zContainsKey) {
                                        z = false;
                                    } else if (SettingsHelper.checkCached(activity3, -1)) {
                                        liveAlertsSession.applyConfig((AlertConfig) liveAlertsSession.alertHost.stateListener, alertConfigWithAlert);
                                    } else {
                                        // Without a cached check result, a demo job is stored
                                        // under the switch and waits on an asynchronous request
                                        // with 8000 as the timeout argument. The views are left
                                        // unchanged for now.
                                        ContextSnapshot demoJob = new ContextSnapshot(liveAlertsSession, switchId2);
                                        enumMap.put(switchId2, demoJob);
                                        demoJob.tracker = SettingsHelper.request(activity3, new ActionRef(demoJob, 11), new DemoFailureCallback(liveAlertsSession, demoJob, switchId2, activity3), 8000L);
                                        z = false;
                                    }
                                } else {
                                    z = false;
                                }
                            } else {
                                SwitchId switchId3 = SwitchId.VOICE_RECORDER;
                                long j2 = liveAlertsSession.generation;
                                // Each voice recorder toggle increases generation. The new value
                                // goes to the permission callbacks together with the current
                                // commit counter.
                                if (switchId2 == switchId3) {
                                    long j3 = 1 + j2;
                                    liveAlertsSession.generation = j3;
                                    j2 = j3;
                                }
                                // The config is applied directly unless this enables voice
                                // recording on API 30 or later without RECORD_AUDIO. In that case
                                // the permission is requested, only when the bridge has an
                                // activity, and nothing is applied yet.
                                if (switchId2 != switchId3 || !alertConfigWithAlert.isAlertEnabled(switchId2) || Build.VERSION.SDK_INT < 30 || CookPagePermissions2.hasAllPermissions(liveAlertsSession.activity, new String[]{"android.permission.RECORD_AUDIO"})) {
                                    liveAlertsSession.applyConfig((AlertConfig) liveAlertsSession.alertHost.stateListener, alertConfigWithAlert);
                                } else {
                                    AtomicLongArray atomicLongArray2 = SettingsHelper.counters;
                                    long j4 = EditorCommit.COMMIT_COUNTER.get();
                                    String[] strArr = {"android.permission.RECORD_AUDIO"};
                                    Activity bindingActivity = (Activity) notchBinding.primary;
                                    ActivityStateCheck activityStateCheck = new ActivityStateCheck(notchBinding, j2, bindingActivity, j4);
                                    WeatherSnapshotWriter weatherSnapshotWriter = new WeatherSnapshotWriter(notchBinding, j2, bindingActivity, j4, switchId2);
                                    MainThreadNotificationRemover mainThreadNotificationRemoverNotchBridge = liveAlertsSession.notchBridge;
                                    if (((Activity) mainThreadNotificationRemoverNotchBridge.primary) != null) {
                                        String[] strArr2 = (String[]) strArr.clone();
                                        PermissionResultHandler permissionResultHandler = new PermissionResultHandler(mainThreadNotificationRemoverNotchBridge, activityStateCheck, weatherSnapshotWriter, strArr2, false);
                                        ((CookPagePermissions2) mainThreadNotificationRemoverNotchBridge.secondary).request(strArr2, permissionResultHandler);
                                    }
                                    z = false;
                                }
                            }
                        } else {
                            z = false;
                        }
                        // Views update only if the controller is still open, the config was
                        // applied, and stateListener is still the same config object read before
                        // the toggle.
                        if (liveAlertsController.closed || !z || ((AlertConfig) liveAlertsController.stateListener) != alertConfig) {
                            break;
                        } else {
                            liveAlertsController.updateViews(alertConfigWithAlert);
                            break;
                        }
                    }
                }
                break;
            case 22:
                if (((NotchMorePage) this.target).isActive()) {
                    ((Runnable) this.argument).run();
                }
                break;
            case 23:
                ((Dialog) this.target).dismiss();
                Action2 action2 = (Action2) this.argument;
                String str2 = Build.MANUFACTURER;
                action2.execute();
                break;
            case 24:
                NotificationSettingsPanel notificationSettingsPanel = (NotificationSettingsPanel) this.argument;
                SharedPreferences sharedPreferences2 = notificationSettingsPanel.timePrefs;
                NotificationSettingsPanel.ensureMainThread();
                // Must run on the main thread. With no live activity the error is stored and
                // logged and no preference is written.
                if (!notificationSettingsPanel.isActivityAlive()) {
                    notificationSettingsPanel.lastError = new IllegalStateException("Authorized local configuration access is required");
                    Log.e("CookNotificationSettings", "Notification reset failed", notificationSettingsPanel.lastError);
                } else {
                    notificationSettingsPanel.lastError = null;
                    try {
                        // Writes the default notification settings in several batches. A
                        // restartFloatingService failure is kept in lastError while the remaining
                        // defaults are still written; any other RuntimeException stops the rest,
                        // refreshes the UI and is logged.
                        notificationSettingsPanel.smartPrefs.edit().putString("notif_style", "notif_1").apply();
                        sharedPreferences2.edit().putBoolean("key_swipe_to_remove_notif", false).putBoolean("key_allow_notif_in_lock", true).putBoolean("key_allow_small_notif_in_lock", true).putBoolean("key_allow_click_notif_in_lock", true).putBoolean("key_play_clearall_sound", false).putBoolean("key_auto_notch_content_disappear", false).putBoolean("key_auto_notch_content_after_reading_disappear", true).putBoolean("key_never_notch_content_disappear", false).putLong("key_expanded_popup_duration", 5000L).putInt("key_small_notch_right_icon", 0).putBoolean("key_show_when_dnd", false).apply();
                        AppPrefs.downloadNotchCache = Boolean.TRUE;
                        sharedPreferences2.edit().putBoolean("key_expand_silent_apps_notification", true).apply();
                        try {
                            notificationSettingsPanel.restartFloatingService();
                        } catch (RuntimeException e3) {
                            notificationSettingsPanel.lastError = e3;
                        }
                        sharedPreferences2.edit().putBoolean("key_silent_notification", false).putBoolean("hide_small_big_notif_in_gameMode", false).putBoolean("hide_small_notch_in_gameMode", false).putBoolean("cook_dual_notch_getter_default_off_v1", true).putBoolean("cook_game_island_notif_sync_v2", true).apply();
                        notificationSettingsPanel.refreshUi();
                        if (notificationSettingsPanel.lastError != null) {
                            Log.e("CookNotificationSettings", "Notification reset failed", notificationSettingsPanel.lastError);
                        }
                    } catch (RuntimeException e4) {
                        notificationSettingsPanel.lastError = e4;
                        notificationSettingsPanel.refreshUi();
                        Log.e("CookNotificationSettings", "Notification reset failed", notificationSettingsPanel.lastError);
                    }
                }
                ((Dialog) this.target).dismiss();
                break;
            case 25:
                NotificationSettingsPanel resetPanel = (NotificationSettingsPanel) this.argument;
                Activity activity4 = (Activity) this.target;
                // Builds the reset confirmation only while the activity is neither finishing nor
                // destroyed; otherwise the click does nothing.
                if (activity4 != null && !activity4.isFinishing() && !activity4.isDestroyed()) {
                    Dialog dialog3 = new Dialog(ContextHelper.themed(activity4));
                    dialog3.setCancelable(true);
                    dialog3.setContentView(NotifController.getResourceId(activity4, "layout", "dialog_notif_reset"));
                    Window window = dialog3.getWindow();
                    if (window != null) {
                        // Full width, content height and a transparent background.
                        window.setLayout(-1, -2);
                        window.setBackgroundDrawable(new ColorDrawable(0));
                    }
                    View dialogView = NotifController.findDialogView(activity4, dialog3, "btnClickCancel");
                    View dialogView2 = NotifController.findDialogView(activity4, dialog3, "btnClickResetNotif");
                    dialogView.setOnClickListener(new DismissClickListener(dialog3, 5));
                    // This constructor stores the dialog as target and the panel as argument, which
                    // is what case 24 reads.
                    dialogView2.setOnClickListener(new ClickDispatcher3(resetPanel, dialog3, 24));
                    dialog3.show();
                    break;
                }
                break;
            case 26:
                NotifController notifController2 = (NotifController) this.target;
                String str3 = Build.MANUFACTURER;
                Activity activity5 = (Activity) this.argument;
                // The dialog's confirm opens the notification listener settings.
                notifController2.showSensitiveDialog(activity5, () -> DeviceInfo2.openSettings(activity5));
                break;
            case 27:
                AppSelectionAdapter appSelectionAdapter2 = (AppSelectionAdapter) this.target;
                // Case 27 is select-all. If every app is selected, all labels are removed and
                // false is saved; otherwise missing ones are added and true is saved. Only apps
                // whose membership changed are collected: with 3 apps and 1 selected, 2 are added
                // and savePreference runs twice.
                boolean zAllSelected = appSelectionAdapter2.allSelected();
                boolean z4 = !zAllSelected;
                ArrayList arrayList2 = new ArrayList();
                ArrayList arrayList3 = appSelectionAdapter2.apps;
                int size = arrayList3.size();
                for (int i3 = 0; i3 < size; i3++) {
                    AppIconInfo appIconInfo2 = (AppIconInfo) arrayList3.get(i3);
                    HashSet hashSet2 = appSelectionAdapter2.selectedPackages;
                    if (zAllSelected ? hashSet2.remove(appIconInfo2.label) : hashSet2.add(appIconInfo2.label)) {
                        arrayList2.add(appIconInfo2);
                    }
                }
                // Rebuild and saves are skipped when nothing changed, but the toggle icon is
                // refreshed either way.
                if (!arrayList2.isEmpty()) {
                    appSelectionAdapter2.rebuild();
                    int size2 = arrayList2.size();
                    for (int i4 = 0; i4 < size2; i4++) {
                        appSelectionAdapter2.listener.savePreference((AppIconInfo) arrayList2.get(i4), z4);
                    }
                }
                PageManager.updateSwitchImage((ImageView) this.argument, appSelectionAdapter2);
                break;
            case 28:
                // Dismisses before executing, in the same order as cases 0, 23 and the default.
                Action action3 = (Action) this.argument;
                ((Dialog) this.target).dismiss();
                action3.execute();
                break;
            default:
                ((Dialog) this.target).dismiss();
                ((Runnable) this.argument).run();
                break;
        }
    }
}
