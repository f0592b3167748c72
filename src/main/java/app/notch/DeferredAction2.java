/*
 * Runs one of many small deferred actions, chosen by an integer type code, so a single Runnable
 * class can be posted to handlers, executors and UI threads with a target object and one argument.
 * run() casts target and arg to whatever types the selected case expects, so the caller must pair
 * each code with matching objects or a ClassCastException follows. Several cases post new
 * instances of this class. The logout case posts case 2 when it fails. The app colour load posts
 * case 3 on failure and case 5 with the finished list, both through the panel's UI handler.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.UserManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.telrevia.cook.R;
import com.telrevia.cook.feature.home.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Runnable that performs one of several deferred actions, selected by {@code type}.
 */
public final class DeferredAction2 implements Runnable {
    /**
     * Selects the branch in run(). Any value outside 0 through 28 falls to the default case, which
     * treats target as a FaceAppearanceRequest.
     */
    public final int type;
    /**
     * Object the action operates on. Its runtime type depends on type.
     */
    public final Object target;
    /**
     * Second input for the action, cast per case, such as a Runnable, an exception, a list or a
     * preference key. Case 8 accepts a null key and treats it as a full reconfiguration.
     */
    public final Object arg;

    public DeferredAction2(Object target, int type, Object arg) {
        this.type = type;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                SerialExecutor2 serialExecutor = (SerialExecutor2) this.target;
                Runnable runnable = (Runnable) this.arg;
                // getClass() throws NullPointerException when the executor is null, so that
                // failure happens before the task runs.
                serialExecutor.getClass();
                // The finally block asks the executor for the next task even when the task throws,
                // so one failing task does not stall the queue.
                try {
                    runnable.run();
                } finally {
                    serialExecutor.scheduleNext();
                }
                break;
            case 1:
                Context context = (Context) this.target;
                Activity activity = (Activity) this.arg;
                // Posts the logout request, clears local account state, and then returns to the UI
                // thread. Any exception on the way is posted to the UI thread as case 2, carrying
                // that exception.
                try {
                    AppSupport.requestWithSession(context, "POST", "/api/v1/app/logout", new JSONObject());
                    synchronized (AppSupport.sessionLock) {
                        // Holding the session lock keeps the reset from interleaving with other
                        // code that synchronizes on the same lock.
                        DeviceIdentity.resetAccountState(context, false, false);
                    }
                    activity.runOnUiThread(new ActivityActionRunnable(activity, 2));
                } catch (Exception e) {
                    activity.runOnUiThread(new DeferredAction2(activity, 2, e));
                }
                break;
            case 2:
                Activity activity2 = (Activity) this.target;
                // Skips the error display and status refresh when the activity is no longer alive,
                // because the failure can arrive after the screen was left.
                if (Membership.isActivityAlive(activity2)) {
                    Membership.showError(activity2, (Exception) this.arg);
                    Membership.refreshAccountStatus(activity2);
                }
                break;
            case 3:
                AppColorPanel appColorPanel = (AppColorPanel) this.target;
                // Ignores the failure if the panel was closed meanwhile. Otherwise it refreshes
                // the views with the loading flag set and logs the exception.
                if (!appColorPanel.closed) {
                    appColorPanel.loading = true;
                    appColorPanel.refreshViews();
                    Log.e("CookAppColors", "Original installed-app color load failed", (Exception) this.arg);
                }
                break;
            case 4:
                AppColorPanel appColorPanel2 = (AppColorPanel) this.target;
                Context context2 = (Context) this.arg;
                Handler handler = appColorPanel2.uiHandler;
                // Loads the launchable apps and computes each icon's dominant colour, using the
                // saved notch colour as the fallback, then posts one SwitchTask per app to the UI
                // handler. After the loop it posts case 5 with the whole list, and any exception
                // posts case 3 instead.
                try {
                    List launchableApps = AvatarCache.getLaunchableApps(context2, true);
                    // The stored colour defaults to black. Color.parseColor throws
                    // IllegalArgumentException on a malformed string, which lands in the catch and
                    // posts case 3.
                    int parseColor = Color.parseColor(context2.getSharedPreferences("mySmartPreference", 0).getString("NotchColor", "#000000"));
                    for (AppIconInfo appIconInfo : (List<AppIconInfo>) launchableApps) {
                        // Checking the interrupt flag between icons lets a cancelled load stop
                        // early. Returning here posts neither case 5 nor case 3, so the panel
                        // receives no completion.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        } else {
                            handler.post(new SwitchTask(appColorPanel2, appIconInfo, CookLauncherUtils.extractDominantColor(appIconInfo.icon, parseColor), 0));
                        }
                    }
                    handler.post(new DeferredAction2(appColorPanel2, 5, launchableApps));
                } catch (Exception e) {
                    handler.post(new DeferredAction2(appColorPanel2, 3, e));
                }
                break;
            case 5:
                AppColorPanel appColorPanel3 = (AppColorPanel) this.target;
                // Drops the loaded list if the panel is no longer usable.
                if (appColorPanel3.isUsable()) {
                    List<AppIconInfo> list = (List) this.arg;
                    appColorPanel3.appList = list;
                    appColorPanel3.searchActive = true;
                    AppColorAdapter appColorAdapter = appColorPanel3.adapter;
                    appColorAdapter.getClass();
                    ArrayList arrayList = appColorAdapter.allItems;
                    // Replaces the adapter's items with the loaded list and filters them once with
                    // the adapter's current query.
                    arrayList.clear();
                    arrayList.addAll(list);
                    appColorAdapter.applyFilter();
                    // Re-reads the search box so that text typed during the load is applied to the
                    // new list.
                    AppColorAdapter appColorAdapter2 = appColorPanel3.adapter;
                    String query = appColorPanel3.searchInput.getText().toString();
                    appColorAdapter2.getClass();
                    // Normalises the query by trimming it and lower-casing it in the root locale,
                    // and reads null as empty. For example, "  Mail " becomes "mail".
                    appColorAdapter2.searchQuery = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
                    appColorAdapter2.applyFilter();
                    appColorPanel3.refreshViews();
                    break;
                }
                break;
            case 6:
                BorderAnimationController borderAnimationController = (BorderAnimationController) this.target;
                Handler handler2 = borderAnimationController.handler;
                BorderAnimationAction borderAnimationAction = borderAnimationController.cleanupTask;
                // Removes any pending cleanup before restarting the border preview, so an earlier
                // cleanup cannot cut the new animation short. The cleanup is then posted again
                // with a one-second delay.
                handler2.removeCallbacks(borderAnimationAction);
                borderAnimationController.borderPreview.startAnimation();
                ((View) this.arg).findViewById(R.id.playBorderAnimation).setVisibility(View.GONE);
                handler2.postDelayed(borderAnimationAction, 1000L);
                break;
            case 7:
                ((ChargingPanel2) this.target).updateContent((BatterySnapshot) this.arg);
                break;
            case 8:
                String key = (String) this.arg;
                ChargingAlertController chargingAlertController = (ChargingAlertController) this.target;
                // Reacts to a changed preference key only while the controller is active and an
                // alert is showing.
                if (chargingAlertController.isActive() && chargingAlertController.alertShowing) {
                    try {
                        boolean lowBatteryToggle = "key_low_battery_enable".equals(key);
                        IslandContext islandContext = chargingAlertController.host;
                        if (lowBatteryToggle || "key_charging_disconnect_popup".equals(key)) {
                            // The low-battery key maps to alert kind 2 and the disconnect popup
                            // key to kind 3. The alert is dismissed only when the showing alert is
                            // of that kind and its toggle is now off; a missing value counts as
                            // on.
                            int toggleKind = "key_low_battery_enable".equals(key) ? 2 : 3;
                            if (chargingAlertController.alertKind == toggleKind) {
                                SharedPreferences sharedPreferences = (SharedPreferences) islandContext.prefs.secondary;
                                if (!sharedPreferences.getBoolean(key, true)) {
                                    chargingAlertController.dismissAlert();
                                }
                            }
                        } else if ("key_big_charging_notch_width".equals(key) || "key_fold_big_charging_notch_width".equals(key)) {
                            // The two width keys only update the alert geometry, passing null
                            // instead of a y coordinate.
                            chargingAlertController.alertPresenter.updateGeometry(null);
                        } else if (!"key_charging_collapse_duration".equals(key) && (key == null || (!key.equals("cook_charging_small_field_v1") && !key.equals("cook_charging_expanded_style_v1") && !key.equals("cook_charging_chart_v1") && !key.equals("cook_charging_expanded_bg_v1") && !key.equals("cook_charging_design_capacity_v1") && !key.equals("cook_charging_connect_style_v1") && !key.equals("key_charging_connect_popup")))) {
                            if ("cook_charging_full_behavior_v1".equals(key) && !chargingAlertController.settings.isEnabled()) {
                                chargingAlertController.fullCheckPending = false;
                            }
                            // Bumping the generation before cancelling lets callbacks tagged with
                            // an older generation be told apart. The SessionCallback below carries
                            // the new value.
                            long generation = ++chargingAlertController.generation;
                            chargingAlertController.cancelPending();
                            chargingAlertController.dismissAlert();
                            // Geometry is refreshed for null and for layout-related keys. The y
                            // coordinate is read from preferences only for null or y_coordinate.
                            if (key == null || key.equals("key_big_charging_notch_width") || key.equals("key_fold_big_charging_notch_width") || key.equals("ConfigurationFoldable") || key.equals("keyNotchStyle") || key.equals("y_coordinate")) {
                                chargingAlertController.alertPresenter.updateGeometry((key == null || key.equals("y_coordinate")) ? Integer.valueOf(islandContext.prefs.getYCoordinate()) : null);
                            }
                            long jobId = ++chargingAlertController.jobCounter;
                            SessionCallback sessionCallback = new SessionCallback(chargingAlertController, generation, 5);
                            GuardedTask schedule = chargingAlertController.alertScheduler.playAnimation("configuration", sessionCallback);
                            // Keep the job only if no newer one was scheduled meanwhile.
                            if (chargingAlertController.jobCounter == jobId) {
                                chargingAlertController.pendingJob = schedule;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during the reconfiguration goes to the controller's
                        // failure handler instead of escaping run().
                        chargingAlertController.handleFailure(e);
                    }
                }
                break;
            case 9:
                ChargingNotchController chargingNotchController = (ChargingNotchController) this.target;
                chargingNotchController.getClass();
                ((GuardedTask) this.arg).runGuarded(new ScreenWatchdog(chargingNotchController, 0));
                break;
            case 10:
                ((ClockAppearanceRequest) this.target).handleError((Throwable) this.arg);
                break;
            case 11:
                ((MainThreadSubscriber) this.target).runSafely((Runnable) this.arg);
                break;
            case 12:
                Cancelable cancelable = (Cancelable) this.arg;
                MainThreadSubscriber cancelingSubscriber = (MainThreadSubscriber) this.target;
                // A RuntimeException thrown by cancel() is reported to the subscriber's onError
                // instead of propagating.
                try {
                    cancelable.cancel();
                    break;
                } catch (RuntimeException e) {
                    cancelingSubscriber.onError(e);
                    return;
                }
            case 13:
                MainThreadSubscriber mainThreadSubscriber = (MainThreadSubscriber) this.target;
                Throwable error = (Throwable) this.arg;
                mainThreadSubscriber.getClass();
                // Throwables that are not Exceptions are wrapped, so onError here receives an
                // Exception. For example, an Error arrives as a WrappedException.
                mainThreadSubscriber.onError(error instanceof Exception ? (Exception) error : new WrappedException(error));
                break;
            case 14:
                WeakHashMap weakHashMap = WeakRegistry.cache;
                MainActivity mainActivity = (MainActivity) this.target;
                // Removes the activity from the weak registry first, so the entry is cleared even
                // when no dialog is shown.
                weakHashMap.remove(mainActivity);
                // Prompts only while the activity is in the foreground with window focus and no
                // payment dialog is showing.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed() && mainActivity.hasWindowFocus() && !PaymentDialog.isDialogShowing()) {
                    int romType = DeviceInfo2.getRomType();
                    boolean asBoolean = ((FeatureFlagSupplier) this.arg).getAsBoolean();
                    // guideDone starts as true, so a failure while reading preferences suppresses
                    // the prompt rather than showing it.
                    boolean guideDone = true;
                    try {
                        guideDone = mainActivity.getSharedPreferences("cook_colos_autostart_guide", 0).getBoolean("done", false);
                    } catch (RuntimeException ignored) {
                    }
                    // The prompt needs ROM type 3, the feature flag on, and the guide not yet
                    // marked done.
                    if (romType == 3 && asBoolean && !guideDone) {
                        MainActivityTask mainActivityTask = new MainActivityTask(mainActivity, 0);
                        // Shows a two-button confirm dialog with fixed text. One callback is the
                        // MainActivityTask alone; the other is case 15, which runs the same task
                        // and then opens settings.
                        Preconditions.showConfirmDialog(mainActivity, "\u8bf7\u5141\u8bb8\u8d85\u7ea7\u5c9bPro\u81ea\u542f\u52a8", "OPPO\u3001\u4e00\u52a0\u3001\u771f\u6211\u624b\u673a\u4f1a\u6e05\u7406\u6ca1\u6709\u201c\u81ea\u542f\u52a8\u201d\u6743\u9650\u7684\u5e94\u7528\u3002\u88ab\u6e05\u7406\u540e\u8d85\u7ea7\u5c9b\u6536\u4e0d\u5230\u901a\u77e5\uff0c\u5f55\u5c4f\u3001\u5f55\u97f3\u3001\u6d88\u606f\u7b49\u5c9b\u90fd\u4e0d\u4f1a\u5f39\u51fa\u3002\n\n\u70b9\u201c\u53bb\u5f00\u542f\u201d\u2192\u300c\u8017\u7535\u7ba1\u7406\u300d\uff0c\u6253\u5f00\u201c\u5141\u8bb8\u5e94\u7528\u81ea\u542f\u52a8\u201d\u201c\u5141\u8bb8\u5e94\u7528\u5173\u8054\u542f\u52a8\u201d\u548c\u201c\u5141\u8bb8\u5b8c\u5168\u540e\u53f0\u884c\u4e3a\u201d\u3002\u627e\u4e0d\u5230\u65f6\uff0c\u5728\u7cfb\u7edf\u8bbe\u7f6e\u91cc\u641c\u7d22\u201c\u81ea\u542f\u52a8\u201d\u3002", "\u6211\u5df2\u5f00\u542f", "\u53bb\u5f00\u542f", mainActivityTask, new DeferredAction2(mainActivityTask, 15, mainActivity));
                        break;
                    }
                }
                break;
            case 15:
                ((MainActivityTask) this.target).run();
                // The wrapped task has already run at this point. The settings attempts below
                // proceed only while the activity is alive, and each attempt runs only after the
                // previous one reports failure.
                MainActivity mainActivity2 = (MainActivity) this.arg;
                // Try the vendor battery page, then the app details page, then the general settings.
                if (CompatHelper.isActivityAlive(mainActivity2) && !CompatHelper.openVendorBatteryPage(mainActivity2, false) && !CompatHelper.tryStartActivity(mainActivity2, new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mainActivity2.getPackageName())))) {
                    // This is the last attempt, and its result is not checked.
                    CompatHelper.tryStartActivity(mainActivity2, new Intent("android.settings.SETTINGS"));
                }
                break;
            case 16:
                CookSettingsController cookSettingsController = (CookSettingsController) this.target;
                Activity activity3 = (Activity) cookSettingsController.host;
                // Opens the host's app details page only when a host exists and at least one of
                // the given permissions is still missing.
                if (activity3 != null && !CookPagePermissions2.hasAllPermissions(activity3, (String[]) this.arg)) {
                    ((Activity) cookSettingsController.host).startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + ((Activity) cookSettingsController.host).getPackageName())));
                }
                break;
            case 17:
                LocationRequester locationRequester = (LocationRequester) this.target;
                locationRequester.getClass();
                OverlaySession overlaySession = (OverlaySession) this.arg;
                // A released session fails with a TimeoutException. Otherwise the requester
                // receives an error result built with code 10.
                if (overlaySession.released2) {
                    locationRequester.fail(overlaySession, new TimeoutException("Weather identity timeout"));
                    break;
                } else {
                    locationRequester.deliver(overlaySession, ComplexColor.ofError(10, null));
                    break;
                }
            case 18:
                // Runs the wrapped action only while the session has not been released.
                if (!((OverlaySession) this.target).released.get()) {
                    ((Runnable) this.arg).run();
                    break;
                }
                break;
            case 19:
                // Runs the pending task only while the UI can still be updated.
                if (((DisablePopups) this.target).canUpdateUi()) {
                    ((PendingActionTask) this.arg).run();
                    break;
                }
                break;
            case 20:
                DisablePopups disablePopups = (DisablePopups) this.target;
                disablePopups.getClass();
                NotchBinding notchBinding = (NotchBinding) this.arg;
                String packageName = (String) notchBinding.primary;
                // A null package name means every collected package. Otherwise the load covers
                // only that single package.
                List packageNames = packageName == null ? disablePopups.collectPackageNames() : Collections.singletonList(packageName);
                // Starts a please-wait load that runs a ReaderTask with the binding's Boolean flag
                // and reports through a ResultCallback.
                disablePopups.startLoad(true, R.string.please_wait, new ReaderTask(disablePopups, (Boolean) notchBinding.secondary, packageNames, packageName), new ResultCallback(disablePopups, 5));
                break;
            case 21:
                Runnable runnable2 = (Runnable) this.arg;
                DisablePopups disablePopups2 = (DisablePopups) this.target;
                // Runs a BackupWriter over all collected packages and hands the caller's runnable
                // to the completion callback.
                disablePopups2.startLoad(true, R.string.please_wait, new BackupWriter(disablePopups2, disablePopups2.collectPackageNames(), 1), new ActionCallback(disablePopups2, runnable2, 2));
                break;
            case 22:
                NotchController3 notchController3 = (NotchController3) this.target;
                Context context3 = notchController3.activity;
                if (context3 != null) {
                    UserManager userManager = context3.getSystemService(UserManager.class);
                    // Credential-protected storage is unavailable before the user unlocks the
                    // device, so preferences are then read from device-protected storage.
                    if (userManager == null || !userManager.isUserUnlocked()) {
                        context3 = context3.createDeviceProtectedStorageContext();
                    }
                    // Mode 4 is Context.MODE_MULTI_PROCESS.
                    SharedPreferences sharedPreferences2 = context3.getSharedPreferences("mySmartPreference", 4);
                    context3.getSharedPreferences("time_pref_key", 0);
                    context3.getSharedPreferences("cook_privacy_indicator_preferences", 0);
                    SharedPreferences sharedPreferences3 = notchController3.timePrefs;
                    // The default width is based on the shorter screen side, so it is the same in
                    // portrait and landscape. For example, a 1080x2400 display uses 1080.
                    int defaultNotchWidth = NotchSettings.defaultNotchWidth(Math.min(notchController3.activity.getResources().getDisplayMetrics().widthPixels, notchController3.activity.getResources().getDisplayMetrics().heightPixels));
                    CookUtils.migrateTripleIslandSettings(sharedPreferences2, sharedPreferences3, (ModeFlags) this.arg, defaultNotchWidth);
                    notchController3.refreshAll();
                    break;
                } else {
                    // Without an activity the migration cannot run, so the action throws instead.
                    throw new IllegalArgumentException("context is required");
                }
            case 23:
                NotificationSession notificationSession = ((IslandContext) ((AuthorityNode) this.target).first).session;
                Objects.requireNonNull(notificationSession);
                AppearanceRequest appearanceRequest = (AppearanceRequest) this.arg;
                DeferredAction deferredAction = new DeferredAction(appearanceRequest, 27);
                // Each start increments the request's generation. The dispatcher carries the new
                // value, so results from earlier tasks can be told apart.
                long nextGeneration = appearanceRequest.generation + 1;
                appearanceRequest.generation = nextGeneration;
                ResultDispatcher resultDispatcher = new ResultDispatcher(appearanceRequest, nextGeneration, deferredAction, 2);
                NotificationSession.requireMainThread();
                NotificationAppearanceTask submit = notificationSession.windowHelper.startTask(resultDispatcher);
                // The task handle is kept only if a callback is still attached and no newer start
                // changed the generation during startTask.
                if (appearanceRequest.callback != null && nextGeneration == appearanceRequest.generation) {
                    appearanceRequest.cancellable = submit;
                    break;
                } else {
                    break;
                }
            case 24:
                FeatureRoute featureRoute = (FeatureRoute) this.target;
                featureRoute.getClass();
                Activity activity4 = (Activity) this.arg;
                // Persists the hide flag with apply(), which writes asynchronously. The pending
                // action then runs only if the route has not been released.
                ContextHelper.storageContext(activity4).getSharedPreferences("mySmartPreference", 4).edit().putBoolean("cook_hide_how_to_use", true).apply();
                if (!featureRoute.released) {
                    ((Runnable) featureRoute.pending).run();
                    break;
                }
                break;
            case 25:
                MusicScene musicScene = (MusicScene) this.target;
                IslandContext islandContext2 = musicScene.scene;
                // Reapplies the window flags before checking whether the mode is allowed. When it
                // is not, the subscriber gets onError(null); otherwise it subscribes with an
                // appearance provider and an error callback.
                islandContext2.session.reapplyWindowFlags();
                boolean isReady = islandContext2.config.isModeAllowed(false);
                MainThreadSubscriber mainThreadSubscriber2 = (MainThreadSubscriber) this.arg;
                if (!isReady) {
                    mainThreadSubscriber2.onError(null);
                    break;
                } else {
                    mainThreadSubscriber2.subscribeActual(new AppearanceProvider(musicScene, mainThreadSubscriber2, 0), new ErrorCallback3(mainThreadSubscriber2, 5));
                    break;
                }
            case 26:
                Consumer consumer = (Consumer) this.arg;
                DispatchingFutureTask dispatchingFutureTask = (DispatchingFutureTask) ((ShowSuccessTask) this.target).target;
                try {
                    // An exception from get() or from the consumer goes to the owning
                    // presentation's failure handler.
                    consumer.accept(dispatchingFutureTask.get());
                    break;
                } catch (Exception e) {
                    ((IslandPresentation) dispatchingFutureTask.owner).handleFailure(e);
                    break;
                }
            case 27:
                ((MotionStateHandler) this.target).controller.runAfterSync(false, (TaskDispatcher) this.arg);
                break;
            case 28:
                NotchBinding notchBinding2 = (NotchBinding) this.target;
                // Only when the binding is expanded: marks the expansion as requested, drops any
                // old animation listener, fades the flex image out over 20 ms, then runs the
                // dispatch task.
                if (notchBinding2.isExpanded()) {
                    IslandPresentation islandPresentation = (IslandPresentation) notchBinding2.secondary;
                    islandPresentation.expandRequested = true;
                    CornerRadiusController cornerRadiusController = islandPresentation.host;
                    ((RelativeLayout) cornerRadiusController.imgFlex).animate().setListener(null);
                    ((RelativeLayout) cornerRadiusController.imgFlex).animate().alpha(0.0f).setDuration(20L).setInterpolator(new AccelerateInterpolator2(1)).start();
                    ((DispatchTask2) this.arg).run();
                    break;
                }
                break;
            // Any type outside 0 to 28 is handled as an error report for a face appearance
            // request.
            default:
                ((FaceAppearanceRequest) this.target).onError((Throwable) this.arg);
                break;
        }
    }
}
