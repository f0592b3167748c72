/*
 * Shows four switch images for accessibility, the notification listener, the call runtime
 * permissions and battery confirmation, keeps them in step with the system, and sends each tap to
 * a PermissionClickListener. refreshPermissionState is the hub: onResume, onNewIntent and the 300
 * ms refreshTask polls call it. It redraws the switches, then hands off to the first pending
 * return route, which may show an all-set dialog, pass through a membership check or poll again.
 * Request flags and home state go into the saved bundle and are read back in onCreate. onPause and
 * onDestroy stop all posted work, and a finishing destroy also clears pending return routes.
 */
package com.zentenix.notchscreenview.activity;

import androidx.activity.result.ActivityResultLauncher;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentenix.notchscreenview.service.FloatingNotifService;
import com.zentenix.notchscreenview.service.MyAccesibilityService;
import com.telrevia.cook.R;

import java.lang.ref.WeakReference;

import app.notch.ActivityResources;
import app.notch.AppHolder;
import app.notch.AppSupport;
import app.notch.BaseActivity;
import app.notch.CallErrorUpdate;
import app.notch.CallLabels;
import app.notch.ConditionCheck2;
import app.notch.CookPagePermissions2;
import app.notch.CookUiHelper;
import app.notch.CookUtils;
import app.notch.ActivityPolicy;
import app.notch.DeviceInfo2;
import app.notch.EditorCommit;
import app.notch.EnumNames;
import app.notch.FeatureRoute;
import app.notch.FpsPicker;
import app.notch.GateDialogAction;
import app.notch.ListenerRegistration;
import app.notch.MembershipGuard;
import app.notch.PendingLaunchGate;
import app.notch.PermissionClickListener;
import app.notch.PermissionDialogs2;
import app.notch.PermissionRequestContract;
import app.notch.PermissionResultCallback;
import app.notch.PermissionAction;
import app.notch.PermissionTracker;
import app.notch.QuickPermissionGate;
import app.notch.ResidentInputHandler;
import app.notch.ResultDispatcher2;
import app.notch.StringFormatter;
import app.notch.ValueFunction;
import app.notch.WindowStyler;
import app.notch.InsetsListeners;
import app.notch.InsetsRequester;

public final class PermissionActivity extends BaseActivity {
    public static final int NO_RETURN_CODE = 0;
    /**
     * Main-thread handler for every delayed refresh and the battery check; onPause and onDestroy
     * clear all of its callbacks at once, so nothing posted here runs while the page is paused.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 300 ms delay to poll again; refreshPermissionState removes queued copies on
     * entry and posts at most once per call, so repeated calls don't stack polls.
     */
    public final PermissionAction refreshTask = new PermissionAction(this, 5);
    public ListenerRegistration listenerObserver;
    /**
     * Both launchers are registered as field initializers because androidx only accepts
     * registerForActivityResult before the activity is started.
     */
    public final ActivityResultLauncher settingsLauncher = registerForActivityResult(
            new PermissionRequestContract(1), new PermissionResultCallback(this, 0));
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new PermissionRequestContract(0), new PermissionResultCallback(this, 1));
    public boolean destroyed;
    public ImageView accessSwitch;
    public ImageView notifySwitch;
    public ImageView callSwitch;
    public ImageView batterySwitch;
    public PermissionDialogs2 dialogHelper;
    /**
     * Set when the call-screening role request is launched, so a second role request is not
     * started while one is out.
     */
    public boolean sensitiveRolePending;
    /**
     * Set before a call or contacts permission request is launched and blocks another launch; in
     * this class it is reset only when the launch throws.
     */
    public boolean sensitivePhonePending;
    /**
     * True when the contacts group, rather than the call group, is the one being requested.
     */
    public boolean contactsStage;
    public Dialog homeDialog;
    /**
     * Set when the home route throws, which stops its automatic polling; onNewIntent resets it.
     */
    public boolean homeReturnFailed;
    /**
     * Set once a home return is pending and ready to commit; cleared if the activity stops being
     * ready.
     */
    public boolean homeCommitted;
    public QuickPermissionGate quickPermission;
    public PermissionTracker permissionTracker;
    /**
     * True between onResume and onPause; all-set dialogs and re-polls are only started while it
     * holds.
     */
    public boolean resumed;

    /**
     * Opens the system app-details screen for this package through a "package:" URI.
     */
    public static void openAppDetails(PermissionActivity activity) {
        activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + activity.getPackageName())));
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onBackPressed() {
        // While the quick-settings gate reports a return, back is consumed: the dialog is
        // dismissed, the pending return cleared and the page closed only once elapsedRealtime
        // reaches 4000 ms, and the return below skips the general cleanup either way.
        if (quickPermission != null && quickPermission.isReturnedFromQuickSettings()) {
            // Back is ignored while the device has been up for less than four seconds.
            if (SystemClock.elapsedRealtime() >= 4000L) {
                QuickPermissionGate gate = quickPermission;
                gate.dismissDialog();
                // The gate's page is nulled when it is detached, so the pending return can only be
                // cleared while it still points at an activity.
                PermissionActivity owner = (PermissionActivity) gate.page;
                if (owner != null) {
                    QuickPermissionGate.clearPendingReturn(owner, (String) gate.pending);
                }
                super.onBackPressed();
            }
            return;
        }
        // Normal back: the pending feature target, the weather pending mark and an enabled home
        // mode are cleared before the default handling closes the page.
        ActivityPolicy.clearPendingTarget(this);
        FpsPicker.clearWeatherPending(this);
        if (DeviceInfo2.isHomeEnabled(this)) DeviceInfo2.disableHome(this);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as false, so a restored bundle from a state without these flags
        // behaves like a fresh start.
        if (savedInstanceState != null) {
            sensitiveRolePending = savedInstanceState.getBoolean("sensitive_role_pending");
            sensitivePhonePending = savedInstanceState.getBoolean("sensitive_phone_pending");
            contactsStage = savedInstanceState.getBoolean("sensitive_contacts_stage");
            homeReturnFailed = savedInstanceState.getBoolean("home_master_return_failed");
            homeCommitted = savedInstanceState.getBoolean("home_master_committed");
        }
        setContentView(R.layout.activity_permission);
        // findRequiredView throws IllegalStateException when an id is absent, so a layout without
        // these controls fails here instead of with a null pointer later.
        View root = findRequiredView(R.id.main);
        WindowStyler.applySystemBarStyle(this);
        CookUtils.configureSystemBars(this);
        InsetsListeners.setInsetsListener(root, new ValueFunction(15));
        // Asks for an insets dispatch so the listener just installed runs at least once.
        InsetsRequester.requestInsets(root);

        accessSwitch = (ImageView) findRequiredView(R.id.imgacces);
        notifySwitch = (ImageView) findRequiredView(R.id.imgnotify);
        callSwitch = (ImageView) findRequiredView(R.id.imgcalllayout);
        batterySwitch = (ImageView) findRequiredView(R.id.imgbatterypermi);
        dialogHelper = new PermissionDialogs2(this);
        PermissionTracker tracker = new PermissionTracker();
        tracker.activity = this;
        // Any tracker armed earlier as activeInstance is invalidated; the new one is published
        // only through a WeakReference, which does not keep this activity from being collected.
        PermissionTracker armed = (PermissionTracker) PermissionTracker.activeInstance.get();
        if (armed != null) armed.invalidate();
        PermissionTracker.visibleInstance = new WeakReference<>(tracker);
        permissionTracker = tracker;
        tracker.callbackHolder = new PermissionAction(this, 6);
        // The gate is given the saved bundle, which is null on a first start.
        quickPermission = new QuickPermissionGate(this, dialogHelper, savedInstanceState);

        // Switch taps map to listener indexes 0 to 3 and the back button to 4.
        accessSwitch.setOnClickListener(new PermissionClickListener(this, 0));
        notifySwitch.setOnClickListener(new PermissionClickListener(this, 1));
        callSwitch.setOnClickListener(new PermissionClickListener(this, 2));
        batterySwitch.setOnClickListener(new PermissionClickListener(this, 3));
        // The hint is added to the battery switch's grandparent only when the parent chain is a
        // View inside a ViewGroup; otherwise it is skipped without error.
        if (batterySwitch.getParent() instanceof View
                && ((View) batterySwitch.getParent()).getParent() instanceof ViewGroup) {
            int pad = getResources().getDimensionPixelSize(R.dimen._7sdp);
            AppSupport.addRecentsLockHint((ViewGroup) ((View) batterySwitch.getParent()).getParent(),
                    getResources().getDimension(R.dimen._10sdp),
                    pad,
                    getResources().getDimensionPixelSize(R.dimen._4sdp),
                    pad,
                    0);
        }
        findRequiredView(R.id.backButton).setOnClickListener(new PermissionClickListener(this, 4));
        // The returned registration is kept so onDestroy can unregister it.
        listenerObserver = FloatingNotifService.registerListenerObserver(new ResultDispatcher2(this, 11));
    }

    @Override
    public final void onDestroy() {
        PermissionTracker tracker = permissionTracker;
        if (tracker != null) tracker.close();
        permissionTracker = null;
        MembershipGuard.cancelVerification(this);
        ActivityResources.releaseResources(this);
        destroyed = true;
        resumed = false;
        // destroyed is already true, so a refresh that still runs sees isActive false; this line
        // then drops queued refreshTask and battery checks.
        handler.removeCallbacksAndMessages(null);
        if (quickPermission != null) {
            // On a finishing destroy the gate's pending return is cleared; on recreation only the
            // dialog is dismissed, so the token written in onSaveInstanceState is kept.
            if (isFinishing()) {
                quickPermission.dismissDialog();
                PermissionActivity owner = (PermissionActivity) quickPermission.page;
                if (owner != null) {
                    QuickPermissionGate.clearPendingReturn(owner, (String) quickPermission.pending);
                }
            } else {
                quickPermission.dismissDialog();
            }
            // Detaches the gate from this activity before the field itself is dropped.
            quickPermission.page = null;
        }
        quickPermission = null;
        // Route cleanup runs only when finishing, so a recreated instance still sees its pending
        // weather, home, target and call returns.
        if (isFinishing()) {
            FpsPicker.clearWeatherPending(this);
            if (DeviceInfo2.isHomeEnabled(this)) DeviceInfo2.disableHome(this);
        }
        if (isFinishing()) ActivityPolicy.clearPendingTarget(this);
        if (isFinishing() && FeatureRoute.isCallPermissionReturn(this)) FeatureRoute.clearCallPending(this);
        if (listenerObserver != null) {
            // A failed unregister is logged, not rethrown, so the rest of teardown still runs.
            try {
                StringFormatter.unregisterObserver(listenerObserver);
            } catch (Exception e) {
                Log.e("CookNotifPermission", "Listener observer cleanup failed", e);
            }
        }
        listenerObserver = null;
        if (dialogHelper != null) dialogHelper.release();
        homeDialog = null;
        // Clears the switch click listeners, which hold this activity.
        for (View view : new View[] {accessSwitch, notifySwitch, callSwitch, batterySwitch}) {
            if (view != null) view.setOnClickListener(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        PermissionTracker tracker = permissionTracker;
        // Fast path for a bound return: resumeTime must be nonzero, so an intent without the
        // ticket extra (read as 0) never matches.
        if (tracker != null && tracker.isActivityAlive() && intent != null && tracker.resumeTime != 0L) {
            // Example: lastEvent 10000 and now 70000 give an age of 60000, inside the 0 to 90000
            // ms window; an age of 95000 falls through to the full reset below.
            long eventAge = SystemClock.elapsedRealtime() - tracker.lastEvent;
            if (eventAge >= 0L && eventAge <= 90_000L
                    && intent.getLongExtra("cook_permission_bound_return_ticket", 0L) == tracker.resumeTime) {
                // Clearing the ticket and removing the extra means the same intent cannot match
                // twice; this path neither calls setIntent nor rebuilds the gate.
                tracker.resumeTime = 0L;
                intent.removeExtra("cook_permission_bound_return_ticket");
                super.onNewIntent(intent);
                if (dialogHelper != null) refreshPermissionState();
                return;
            }
        }
        // Any other intent tears down the old gate and clears its pending return, makes the intent
        // current for later getIntent reads, builds a fresh gate without saved state and
        // re-enables home retries.
        if (quickPermission != null) {
            quickPermission.dismissDialog();
            PermissionActivity owner = (PermissionActivity) quickPermission.page;
            if (owner != null) {
                QuickPermissionGate.clearPendingReturn(owner, (String) quickPermission.pending);
            }
            quickPermission.page = null;
        }
        super.onNewIntent(intent);
        setIntent(intent);
        if (dialogHelper != null) quickPermission = new QuickPermissionGate(this, dialogHelper, null);
        homeReturnFailed = false;
        if (dialogHelper != null) refreshPermissionState();
    }

    @Override
    public final void onPause() {
        // Membership verification, polls and the gate dialog are all stopped here; onResume starts
        // a fresh refresh.
        MembershipGuard.cancelVerification(this);
        resumed = false;
        handler.removeCallbacksAndMessages(null);
        if (quickPermission != null) quickPermission.dismissDialog();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // The tracker is invalidated on every resume.
        if (permissionTracker != null) permissionTracker.invalidate();
        Handler h = handler;
        if (!isFinishing() && !isDestroyed()) {
            // A pending battery request, stamped in wall-clock milliseconds, is checked once the
            // page is back.
            android.content.SharedPreferences prefs = getSharedPreferences(
                    "cook_battery_authorization_v2", MODE_PRIVATE);
            if (prefs.getBoolean("request_pending", false)) {
                long requestedAt = prefs.getLong("request_at", 0);
                long elapsed = System.currentTimeMillis() - requestedAt;
                // A missing stamp, a clock that went backwards or an age over 900000 ms (15
                // minutes) clears the request instead of checking it.
                if (requestedAt <= 0 || elapsed < 0 || elapsed > 900_000L) {
                    ActivityPolicy.clearBatteryRequest(this);
                } else {
                    // Waits out the rest of 900 ms, or 250 ms once that has passed: an age of 300
                    // ms gives a 600 ms delay, an age of 5000 ms gives 250 ms.
                    long delay = elapsed < 900L ? 900L - elapsed : 250L;
                    h.postDelayed(new CallErrorUpdate(this, prefs, requestedAt, 0), delay);
                }
            }
        }
        if (dialogHelper != null) refreshPermissionState();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("sensitive_role_pending", sensitiveRolePending);
        outState.putBoolean("sensitive_phone_pending", sensitivePhonePending);
        outState.putBoolean("sensitive_contacts_stage", contactsStage);
        outState.putBoolean("home_master_return_failed", homeReturnFailed);
        outState.putBoolean("home_master_committed", homeCommitted);
        // The quick-permission token and its finished flag are only saved when a token is pending.
        if (quickPermission != null) {
            String token = (String) quickPermission.pending;
            if (token != null) {
                outState.putString("cook_quick_permission_token", token);
                outState.putBoolean("cook_quick_permission_return_failed",
                        quickPermission.finished);
            }
        }
        super.onSaveInstanceState(outState);
    }

    public final void refreshPermissionState() {
        // Queued polls are removed first; when the page is no longer active nothing is touched.
        handler.removeCallbacks(refreshTask);
        if (!isActive()) return;
        // The accessibility switch shows on only when the service is enabled in settings and its
        // instance is running.
        accessSwitch.setImageResource(AppSupport.isAccessibilityEnabled(this)
                && MyAccesibilityService.activeInstance() != null ? R.drawable.switch_on_new : R.drawable.switch_off_new);
        // The notification switch likewise needs the listener both enabled and connected.
        notifySwitch.setImageResource(AppSupport.isNotifServiceEnabled(this)
                && FloatingNotifService.state.connected ? R.drawable.switch_on_new : R.drawable.switch_off_new);
        if (!FloatingNotifService.state.connected) {
            try {
                if (AppSupport.isNotifServiceEnabled(this)) {
                    ActivityPolicy.requestListenerRebind(this);
                }
            } catch (RuntimeException ignored) {
                // A failed request does not stop the refresh.
            }
        }
        callSwitch.setImageResource(ActivityPolicy.hasAllRuntimePermissions(this)
                ? R.drawable.switch_on_new : R.drawable.switch_off_new);
        batterySwitch.setImageResource(ActivityPolicy.isBatteryCompatConfirmed(this)
                ? R.drawable.switch_on_new : R.drawable.switch_off_new);
        // Routes are tried in a fixed order and the first match returns: quick settings, display
        // activity, permission return, home, live alerts, call, weather, then music or
        // notification.
        if (quickPermission != null && quickPermission.isReturnedFromQuickSettings()) {
            QuickPermissionGate gate = quickPermission;
            boolean isResumed = resumed;
            if (gate.isReturnedFromQuickSettings()) {
                // The all-set dialog is shown only while the gate is unfinished, the page is
                // resumed and canShowIsland allows it, and only when no dialog is already held in
                // gate.owner.
                if (!gate.finished && isResumed && gate.canShowIsland()) {
                    gate.cancelable = true;
                    if ((Dialog) gate.owner == null) {
                        // Each new dialog gets a fresh generation number, passed to its action.
                        int generation = ++gate.generation;
                        PermissionDialogs2 dialogs = (PermissionDialogs2) gate.callbacks;
                        PermissionActivity owner = (PermissionActivity) gate.page;
                        // The results of these status checks are not used here.
                        ActivityPolicy.isAccessibilityServiceEnabled(owner);
                        AppSupport.isNotifServiceEnabled(owner);
                        ActivityPolicy.hasAllRuntimePermissions(owner);
                        ActivityPolicy.isBatteryCompatConfirmed(owner);
                        ActivityPolicy.isCallScreeningSatisfied(owner);
                        gate.owner = dialogs.showAllSetDialog(new GateDialogAction(gate, generation, 4));
                    }
                    // After showing, polling continues only while the gate is unfinished and its
                    // return is still valid.
                    if (gate.finished || !gate.hasValidReturn()) return;
                } else {
                    // When showing isn't allowed, the dialog is dismissed and polling continues
                    // only if the gate is unfinished, the page resumed and the return valid.
                    gate.dismissDialog();
                    if (gate.finished || !isResumed || !gate.hasValidReturn()) return;
                }
                handler.postDelayed(refreshTask, 300L);
            }
            return;
        }
        // For these two routes the follow-up result is not used; the refresh stops there either
        // way.
        if (CallLabels.isReturnedFromDisplayActivity(this)) {
            CallLabels.hasPendingAuthorization(this);
            return;
        }
        if (AppHolder.isReturningFromPermission(this)) {
            AppHolder.isAuthorizationPending(this);
            return;
        }
        // Home route: undo a commit the activity is no longer ready for, commit once a return is
        // pending and ready, and show the all-set dialog once.
        if (DeviceInfo2.isHomeEnabled(this)) {
            if (homeReturnFailed) return;
            try {
                // Dismissing, disabling the island and clearing the commit keep the dialog from
                // showing for a commit that no longer holds.
                if (homeCommitted && !ActivityPolicy.isActivityReady(this)) {
                    if (homeDialog != null) homeDialog.dismiss();
                    homeDialog = null;
                    MyAccesibilityService.setIslandEnabled(this, false);
                    homeCommitted = false;
                }
                if (DeviceInfo2.isHomeReturnPending(this) && DeviceInfo2.isHomeCommitReady(this)) {
                    homeCommitted = true;
                }
                // homeDialog == null keeps repeated polls from stacking dialogs.
                if (homeCommitted && DeviceInfo2.isHomeRouteReady(this)
                        && homeDialog == null) {
                    // The results of these status checks are not used here.
                    ActivityPolicy.isAccessibilityServiceEnabled(this);
                    AppSupport.isNotifServiceEnabled(this);
                    ActivityPolicy.hasAllRuntimePermissions(this);
                    ActivityPolicy.isBatteryCompatConfirmed(this);
                    ActivityPolicy.isCallScreeningSatisfied(this);
                    homeDialog = dialogHelper.showAllSetDialog(new PermissionAction(this, 4));
                }
            } catch (RuntimeException e) {
                // Any RuntimeException in the steps above ends this route's automatic retries
                // until onNewIntent.
                homeReturnFailed = true;
                Log.e("CookHomePermission", "Home enable/return failed; automatic retry stopped", e);
            }
            if (homeReturnFailed) return;
            // Polling continues only while resumed, active, and either committed or still waiting
            // for the home return.
            if (!resumed || !isActive()) return;
            if (!homeCommitted && !DeviceInfo2.isHomeReturnPending(this)) return;
            handler.postDelayed(refreshTask, 300L);
            return;
        }
        if (ActivityPolicy.isReturnedFromLiveAlerts(this)) {
            // The commit counter is read before the membership check and passed along with it as
            // the lease ticket.
            long liveAlertLeaseTicket = EditorCommit.COMMIT_COUNTER.get();
            try {
                // A true result means the check took over and the refresh ends; false or a logged
                // exception falls through to a re-poll while the pending return is still valid.
                if (MembershipGuard.checkMembership(this, "feature.live_alert",
                        new ConditionCheck2(7, liveAlertLeaseTicket, this))) { return; }
            } catch (RuntimeException e) {
                Log.e("CookLiveAlertPermission", "Actual Live Alerts return failed", e);
            }
            if (resumed && isActive() && ActivityPolicy.isPendingReturnValid(this)) {
                handler.postDelayed(refreshTask, 300L);
            }
            return;
        }
        // The call, weather and music routes use the same check pattern with PendingLaunchGate
        // indexes 0, 1 and 2.
        if (FeatureRoute.isCallPermissionReturn(this)) {
            try {
                if (MembershipGuard.checkMembership(this, "feature.call",
                        new PendingLaunchGate(this, 0))) { return; }
            } catch (RuntimeException e) {
                Log.e("CookCallPermission", "Actual Call return could not start", e);
            }
            if (resumed && isActive() && FeatureRoute.isCallPending(this)) {
                handler.postDelayed(refreshTask, 300L);
            }
            return;
        }
        // Null when there is no intent or the extra is absent.
        String returnTarget = getIntent() == null ? null
                : getIntent().getStringExtra("cook_permission_return_component");
        if (WeatherActivity.class.getName().equals(returnTarget)) {
            // The weather route does nothing unless a weather request is pending.
            if (!FpsPicker.isWeatherPending(this)) return;
            try {
                if (MembershipGuard.checkMembership(this, "feature.weather",
                        new PendingLaunchGate(this, 1))) { return; }
            } catch (RuntimeException e) {
                Log.e("CookWeatherPermission", "Actual Weather return failed", e);
            }
            if (resumed && isActive()) handler.postDelayed(refreshTask, 300L);
            return;
        }
        android.content.SharedPreferences pendingPrefs = getSharedPreferences(
                "cook_feature_authorization_gate", MODE_PRIVATE);
        // True only when the stored pending target is NotificationActivity's class name and
        // pending_at is positive.
        boolean notifRoute = NotificationActivity.class.getName().equals(
                pendingPrefs.getString("pending_target", "")) && pendingPrefs.getLong("pending_at", 0) > 0;
        // Because && binds tighter than ||, music runs when pending and either named as the return
        // target or no notification route exists; with music pending, notifRoute true and no
        // target, the notification branch runs.
        if (FeatureRoute.isMusicPending(this)
                && (returnTarget != null && MusicActivity.class.getName().equals(returnTarget)
                || !notifRoute)) {
            try {
                if (MembershipGuard.checkMembership(this, "feature.music",
                        new PendingLaunchGate(this, 2))) { return; }
            } catch (RuntimeException e) {
                Log.e("CookMusicPermission", "Music return target could not start", e);
            }
            if (resumed && isActive()) handler.postDelayed(refreshTask, 300L);
        } else if (notifRoute) {
            try {
                if (CookUiHelper.resumePendingNotificationRoute(this)) return;
            } catch (RuntimeException e) {
                Log.e("CookNotifPermission", "Return target could not start", e);
            }
            if (resumed && isActive()) handler.postDelayed(refreshTask, 300L);
        }
    }

    /**
     * Call permissions are requested first, and contacts only once calls are granted. With both
     * granted, the call-screening role is asked for unless satisfied; otherwise the page only
     * refreshes. sensitivePhonePending blocks a second launch and survives
     * recreation. If the launch throws, the flag is reset and a deny dialog is shown.
     */
    public final void requestPhonePermissions() {
        // Does nothing while inactive or while a phone request is already out.
        if (!isActive() || sensitivePhonePending) return;
        if (!CookPagePermissions2.hasAllPermissions(this, ActivityPolicy.CALL_PERMISSIONS)) {
            contactsStage = false;
        } else if (CookPagePermissions2.hasAllPermissions(this, ActivityPolicy.CONTACTS_PERMISSIONS)) {
            // Last stage: the call-screening role, through settingsLauncher, while the system can
            // still grant it (its result clears sensitiveRolePending and refreshes).
            if (!sensitiveRolePending && !ActivityPolicy.isCallScreeningSatisfied(this)) {
                sensitiveRolePending = true;
                settingsLauncher.launch(ActivityPolicy.createCallScreeningRoleIntent(this));
                return;
            }
            refreshPermissionState();
            return;
        } else {
            contactsStage = true;
        }
        // Set just before the launch so a quick second tap cannot start another request.
        sensitivePhonePending = true;
        try {
            // Requests contacts when the call group is granted, otherwise the call group.
            permissionLauncher.launch(contactsStage ? ActivityPolicy.CONTACTS_PERMISSIONS : ActivityPolicy.CALL_PERMISSIONS);
        } catch (RuntimeException e) {
            // On a failed launch the flag is cleared so a later tap can retry.
            sensitivePhonePending = false;
            Log.e("CookNotifPermission", "Actual phone permission request failed", e);
            dialogHelper.showDenyDialog(
                    new ResidentInputHandler(new PermissionAction(this, 1), 19),
                    "Click on Setting > Permission > allow all Permission ",
                    false,
                    false);
        }
    }

    public final View findRequiredView(int id) {
        View view = findViewById(id);
        // The exception message names the missing id.
        if (view == null) throw new IllegalStateException(StringFormatter.formatMissing(id, "Original permission control missing: "));
        return view;
    }

    public final void openSettingsFor(int state) {
        // permissionTracker is set in onCreate and nulled in onDestroy, so this must run between
        // the two.
        PermissionTracker tracker = permissionTracker;
        tracker.invalidate();
        // The tracker is armed only when the activity is alive and the service for this state
        // isn't ready yet; it records the state and start time and becomes the activeInstance.
        if (tracker.isActivityAlive() && !tracker.isServiceReady(state)) {
            tracker.state = state;
            tracker.startTime = SystemClock.elapsedRealtime();
            PermissionTracker.activeInstance = new WeakReference<>(tracker);
        }
        // Result 3 means no settings screen could be opened.
        if (CookUiHelper.launchFirstSettingsIntent(this,
                state == 1 ? CookUiHelper.accessibilitySettingsIntents(this)
                        : CookUiHelper.notificationListenerIntents(this), -1) == 3) {
            // With no settings screen opened, the tracker is disarmed, a warning logged and a long
            // toast shown.
            permissionTracker.invalidate();
            Log.w("CookPermissionReturn", "system Settings launch unavailable: ".concat(EnumNames.sourceName(state)));
            Toast.makeText(this, "设置页暂不可用，请从系统设置手动打开", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Views and dialogs are touched only while this is true.
     */
    public final boolean isActive() {
        return !destroyed && !isFinishing() && !isDestroyed();
    }

}
