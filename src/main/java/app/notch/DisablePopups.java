/*
 * Drives a screen that lists apps and lets the user turn their popups on or off. Everything is
 * gated on the notification-service check and on the app holding at least one companion device
 * association. Slow work runs on a single background executor, and each load carries a token;
 * raising loadToken or interrupting the thread makes the running load stale, which isCurrentLoad
 * reports. Polls, timeouts and results come back through the main-looper handler. refreshState
 * consumes the pending flags and fields that earlier requests left behind, then redraws the
 * permission layout and may start a load. close cancels work and detaches the listeners and
 * launchers.
 */
package app.notch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.companion.AssociationRequest;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultRegistry;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class DisablePopups implements AutoCloseable {
    /**
     * Polls, timeouts and association callbacks are posted here, so that UI work runs on the main
     * thread and cancelLoading can drop all of it with one call.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread means at most one load runs at a time, and shutdownNow in close interrupts
     * it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ShimmerRecyclerView appList;
    public final DisablePopupsAdapter adapter = new DisablePopupsAdapter(this);
    public final EditText searchBox;
    public final TextWatcherAdapter searchWatcher;
    public final ChannelSettingsHelper settingsHelper;
    public final CookSettingsController flow;
    public final CookPagePermissions2 storageHelper;
    public final SharedPreferences prefs;
    public final ActivityResultLauncher notificationLauncher;
    public final ActivityResultLauncher settingsLauncher;
    public final SettingsObserver settingsObserver;
    public final ArrayList<IconEntry> allApps = new ArrayList<>();
    public final ArrayList<IconEntry> filteredApps = new ArrayList<>();
    public final ArrayList<View> clickableViews = new ArrayList<>();
    public final ArrayList<LottieAnimationView> lottieViews = new ArrayList<>();
    /**
     * The three polls share PollRunnable with kinds 0, 1 and 2. refreshTask is posted while access
     * is awaited, timeoutTask 15 seconds after an association request, and retryTask one second
     * after the location/Bluetooth dialog.
     */
    public final PollRunnable refreshTask = new PollRunnable(this, 0);
    public final PollRunnable timeoutTask = new PollRunnable(this, 1);
    public final PollRunnable retryTask = new PollRunnable(this, 2);

    public final Activity activity;
    public final View rootView;
    /**
     * active, closed and loadToken are volatile because isCurrentLoad reads them on the executor
     * thread while the main thread changes them.
     */
    public volatile boolean active = true;
    public volatile boolean closed;
    public volatile long loadToken;
    public Future loadFuture;
    /**
     * Set by startLoad. While it is true, startLoad, setAppEnabled, requireStoragePermission and
     * refreshPermissionUi do nothing.
     */
    public boolean loading;
    public boolean observerRegistered;
    /**
     * reminderShown and startTimerArmed mark a dialog or timeout as already armed. cancelAll and
     * cancelLoading reset both.
     */
    public boolean reminderShown;
    public boolean startTimerArmed;
    public boolean awaitingResume;
    public boolean awaitingAccess;
    public boolean pendingAssociationCheck;
    public boolean pendingToggle;
    public boolean pendingRefresh;
    public boolean batteryPromptShown;
    public boolean permissionDialogRequested;
    public boolean firstRun = true;
    public Runnable pendingRunnable;
    public DeferredAction2 alwaysTrueRunnable;
    public Uri pendingUri;
    public Dialog dialog;
    public AlertDialog permissionDialog;

    public DisablePopups(Activity activity, View root) {
        this.activity = activity;
        rootView = root;
        settingsHelper = new ChannelSettingsHelper(activity, 1);
        flow = new CookSettingsController(activity, 4);
        storageHelper = new CookPagePermissions2(activity);
        prefs = activity.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE);

        // Views are looked up before anything else, so a layout missing one of these ids fails
        // here with IllegalStateException.
        appList = (ShimmerRecyclerView) findViewOrThrow(R.id.showAllAppRecyclerView);
        searchBox = (EditText) findViewOrThrow(R.id.editSearch);
        // Every Lottie view under the progress layout is collected once, so startLoad and
        // cancelLoading can play and cancel them without walking the tree again.
        collectLottieViews(findViewOrThrow(R.id.showProgressLayout));
        appList.setLayoutManager(new LinearLayoutManager(activity));
        appList.setAdapter(adapter);

        ActivityResultRegistry registry = ((ActivityResultRegistryOwner) activity).getActivityResultRegistry();
        // Fixed keys: the instance built after the activity is recreated registers under the same
        // keys, so the registry delivers a result that arrived for the earlier instance.
        notificationLauncher = registry.register("cook.disablepopups.folder",
                new PermissionRequestContract(1),
                new ResultCallback(this, 1));
        settingsLauncher = registry.register("cook.disablepopups.association",
                new PermissionRequestContract(2),
                new ResultCallback(this, 4));
        // The observer is not registered here; unregisterObserver acts only while
        // observerRegistered is true.
        settingsObserver = new SettingsObserver(this, mainHandler, 1);

        // Each button goes through addClickAction, which records it so that close can detach its
        // listener.
        addClickAction(R.id.btnAllow, new SettingsPopupTask(this, 1));
        addClickAction(R.id.imgAllNotifImportanceChange, new SettingsPopupTask(this, 2));
        addClickAction(R.id.btnResetImportance, new SettingsPopupTask(this, 3));
        addClickAction(R.id.imgSearchView, new InputFocusTask(this, activity, 1));
        addClickAction(R.id.btnClear, new InputFocusTask(this, activity, 2));
        searchBox.setOnFocusChangeListener(new FocusListener(this, 1));
        searchWatcher = new TextWatcherAdapter(this, 1);
        searchBox.addTextChangedListener(searchWatcher);
        // Runs the first pending-action and permission pass as soon as the screen is wired up.
        refreshState();
    }

    public static boolean isBluetoothOn() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // No adapter counts as Bluetooth off.
            return adapter != null && adapter.isEnabled();
        } catch (RuntimeException ignored) {
            // A runtime failure while querying counts as on, so an unreadable state does not by
            // itself bring up the location/Bluetooth dialog.
            return true;
        }
    }

    /**
     * When turnAllOn is true, each app's hide preference must also be on for the switch to show
     * on.
     */
    public final void updateMasterSwitch(boolean turnAllOn) {
        // Starts true, so an empty app list shows the switch as on.
        boolean allOn = true;
        int count = allApps.size();

        // Stops at the first app that fails. With three apps where the second has a missing or
        // disabled channel, the loop breaks at index 1 and the switch shows off.
        for (int index = 0; index < count; ++index) {
            IconEntry entry = allApps.get(index);
            ChannelSnapshot channel = settingsHelper.findChannel(entry.subtitle);
            if (channel == null || !ChannelSettingsHelper.isChannelEnabled(channel)) {
                allOn = false;
                break;
            }

            if (turnAllOn) {
                // The per-app key is the entry subtitle plus "_Hide", and an unset key counts as
                // true.
                String key = entry.subtitle + "_Hide";
                boolean visible = settingsHelper.prefs.getBoolean(key, true);
                if (!visible) {
                    allOn = false;
                    break;
                }
            }
        }

        ImageView masterSwitch = (ImageView) this.findViewOrThrow(R.id.imgAllNotifImportanceChange);
        int resId;
        if (allOn) {
            resId = R.drawable.switch_on_new;
        } else {
            resId = R.drawable.switch_off_new;
        }

        masterSwitch.setImageResource(resId);
    }

    public final void setAppEnabled(final String packageName, final Boolean enabled) {
        // Ignored while the screen cannot update, a load is running, or access is missing.
        if (this.canUpdateUi() && !this.loading && this.hasAccess()) {
            PendingActionTask pending = new PendingActionTask(this, packageName, enabled, 0);
            // Turning a named package off runs at once. Every other request, including a null
            // package or a null flag, first passes the membership check.
            if (packageName != null && Boolean.FALSE.equals(enabled)) {
                pending.run();
            } else {
                // The same task is wrapped in a DeferredAction2 and handed to the check; it runs
                // here directly only when verifyMembership returns true.
                DeferredAction2 licensed = new DeferredAction2(this, 19, pending);
                if (MembershipGuard.verifyMembership(this.activity, "feature.system_notification_filter", licensed)) {
                    pending.run();
                }
            }
        }
    }

    public final View findViewOrThrow(int viewId) {
        View view = this.rootView.findViewById(viewId);
        if (view == null) {
            // Fails fast, with the missing id in the message, instead of returning null to callers
            // that cast the result.
            throw new IllegalStateException(StringFormatter.withId(viewId, "Missing original DisablePopups view: "));
        }
        return view;
    }

    public final void refreshState() {
        if (!this.closed) {
            // Undoes the active=false left by cancelLoading, so that canUpdateUi can pass again.
            this.active = true;
            // Pending actions run first, before the access checks below change awaitingAccess.
            this.processPendingActions();
            // Once the notification service is enabled, the wait for it ends and the settings
            // observer is unregistered.
            if (this.awaitingResume && AppSupport.isNotifServiceEnabled(this.activity)) {
                this.awaitingResume = false;
                this.unregisterObserver();
            }

            // Gaining access ends the wait, and cancelAll removes the polls and the waiting
            // dialogs.
            if (this.awaitingAccess && this.hasAccess()) {
                this.awaitingAccess = false;
                this.cancelAll();
            }

            if (!this.loading) {
                this.refreshPermissionUi();
            }

            // While access is still awaited, refreshTask is posted again so that the check
            // repeats.
            if (this.awaitingAccess) {
                this.mainHandler.post(this.refreshTask);
            }

            // The association check is consumed once per request. With location and Bluetooth both
            // on it starts the association flow; otherwise it shows the dialog asking for them.
            if (this.awaitingAccess && this.pendingAssociationCheck) {
                this.pendingAssociationCheck = false;
                if (this.isLocationOn() && isBluetoothOn()) {
                    this.beginAssociationFlow();
                    return;
                }

                this.scheduleRetry();
            }
        }
    }

    /**
     * fallback and callback are handed to LoadTask together with the new token. message is a
     * string resource that is shown only when showProgress is true.
     */
    public final void startLoad(boolean showProgress, int message, BlockReader fallback, Acceptor callback) {
        // loading blocks a second load until it is cleared, for example by cancelLoading.
        if (this.canUpdateUi() && !this.loading) {
            this.loading = true;
            // Controls are dimmed and disabled when the load starts.
            this.setControlsEnabled(false);
            // Each load gets a fresh token. If the token was 4, this load carries 5; a later
            // cancelLoading raises it to 6, so isCurrentLoad(5) turns false.
            long token = this.loadToken + 1L;
            this.loadToken = token;
            if (showProgress) {
                this.findViewOrThrow(R.id.showProgressLayout).setVisibility(View.VISIBLE);
                ((TextView) this.findViewOrThrow(R.id.txtDescriptionPopup)).setText(message);
                for (LottieAnimationView lottie : this.lottieViews) {
                    lottie.playAnimation();
                }
            }

            LoadTask task = new LoadTask(this, token, fallback, callback, 1);
            this.loadFuture = this.executor.submit(task);
        }
    }

    public final void scheduleRetry() {
        // reminderShown lets the dialog appear once, until cancelAll or cancelLoading resets it.
        if (this.canUpdateUi() && !this.reminderShown) {
            this.reminderShown = true;
            boolean locationOn = this.isLocationOn();
            boolean bluetoothOn = isBluetoothOn();
            // The dialog gets a snapshot of both states taken at this moment.
            AnimState result = new AnimState(locationOn, bluetoothOn);
            ResidentInputHandler onResult = new ResidentInputHandler(this, 13);
            this.flow.showLocationBluetoothDialog(result, onResult);
            // retryTask runs one second later.
            this.mainHandler.postDelayed(this.retryTask, 1000L);
        }
    }

    public final void cancelAll() {
        this.mainHandler.removeCallbacks(this.refreshTask);
        this.mainHandler.removeCallbacks(this.timeoutTask);
        this.mainHandler.removeCallbacks(this.retryTask);
        // Resetting these flags lets the timeout and the reminder dialog be armed again.
        this.startTimerArmed = false;
        this.reminderShown = false;
        this.flow.dismissCurrent();
        SwitchDialogHolder pending = (SwitchDialogHolder) this.flow.pending;
        if (pending != null) {
            pending.dismissDialog();
        }
    }

    public final boolean hasStoragePermission() {
        // Above Android 10 (API 29) this check always passes. On 10 and below, both legacy
        // external storage permissions are required.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return true;
        } else {
            String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            return CookPagePermissions2.hasAllPermissions(this.activity, permissions);
        }
    }

    public final void unregisterObserver() {
        if (this.observerRegistered) {
            this.activity.getContentResolver().unregisterContentObserver(this.settingsObserver);
            this.observerRegistered = false;
        }
    }

    public final boolean canUpdateUi() {
        // False once closed, after cancelLoading until the next refreshState, or while the
        // activity is finishing or destroyed.
        return !this.closed && this.active && !this.activity.isFinishing() && !this.activity.isDestroyed();
    }

    public final boolean hasAccess() {
        // Access needs both the notification-service check and at least one companion association.
        return AppSupport.isNotifServiceEnabled(this.activity) && this.hasAssociation();
    }

    public final void requestAssociation() {
        // An association is requested only while access is still awaited.
        if (this.canUpdateUi() && this.awaitingAccess) {
            try {
                CompanionDeviceManager manager = this.activity.getSystemService(CompanionDeviceManager.class);
                if (manager == null) {
                    throw new IllegalStateException("CompanionDeviceManager unavailable");
                }

                // The request is built with no filters set.
                AssociationRequest request = (new AssociationRequest.Builder()).build();
                CompanionDeviceManager.Callback callback = new PopupBlockerCallback(this);
                // The callback runs on the main handler. A runtime failure is logged and
                // swallowed, and the screen stays in its waiting state.
                manager.associate(request, callback, this.mainHandler);
            } catch (RuntimeException e) {
                Log.w("CookDisablePopups", "Original companion association unavailable", e);
            }
        }
    }

    @Override
    public final void close() {
        // Runs only once; later calls do nothing.
        if (!this.closed) {
            // cancelLoading is called before closed is set, because it does nothing once closed is
            // true.
            this.cancelLoading();
            this.closed = true;
            this.pendingRunnable = null;
            this.alwaysTrueRunnable = null;
            this.permissionDialogRequested = false;
            this.pendingUri = null;
            this.storageHelper.close();
            this.notificationLauncher.unregister();
            this.settingsLauncher.unregister();
            this.flow.close();
            // shutdownNow interrupts a running load, which isCurrentLoad then reports as stale.
            this.executor.shutdownNow();
            this.searchBox.removeTextChangedListener(this.searchWatcher);
            this.searchBox.setOnFocusChangeListener(null);

            // Detaches every listener added through addClickAction, so the buttons no longer call
            // into this object.
            for (View view : this.clickableViews) {
                view.setOnClickListener(null);
            }

            this.clickableViews.clear();
            this.appList.setAdapter(null);
            this.allApps.clear();
            this.filteredApps.clear();
            this.lottieViews.clear();
            this.dialog = null;
            this.permissionDialog = null;
        }
    }

    public final boolean hasAssociation() {
        boolean associated = false;

        try {
            CompanionDeviceManager cdm = this.activity.getSystemService(CompanionDeviceManager.class);
            // Any existing association counts. A missing manager or a runtime error counts as
            // none.
            if (cdm != null && !cdm.getAssociations().isEmpty()) {
                associated = true;
            }
        } catch (RuntimeException ignored) {
        }

        return associated;
    }

    public final void beginAssociationFlow() {
        if (this.canUpdateUi()) {
            // When already associated, the waiting dialog is dismissed and the layout redrawn
            // instead of asking again.
            if (this.hasAssociation()) {
                this.flow.dismissCurrent();
                this.refreshPermissionUi();
            } else {
                this.flow.showPleaseWait(new ConfigAction(13));
                this.startTimerArmed = true;
                // Removing the callback first keeps only one timeout pending. It fires after 15
                // seconds unless cancelAll or cancelLoading removes it.
                this.mainHandler.removeCallbacks(this.timeoutTask);
                this.mainHandler.postDelayed(this.timeoutTask, 15000L);
                // startTimerArmed is already set when requestAssociation runs.
                this.requestAssociation();
            }
        }
    }

    public final void addClickAction(int buttonId, Runnable action) {
        View button = this.findViewOrThrow(buttonId);
        this.clickableViews.add(button);
        button.setOnClickListener(new ClickDispatcher3(this, 12, action));
    }

    /**
     * Walks the tree depth first; the view passed in is included when it is itself a Lottie view.
     */
    public final void collectLottieViews(View view) {
        if (view instanceof LottieAnimationView) {
            this.lottieViews.add((LottieAnimationView) view);
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int index = 0; index < group.getChildCount(); ++index) {
                View child = group.getChildAt(index);
                this.collectLottieViews(child);
            }
        }
    }

    public final void processPendingActions() {
        if (this.canUpdateUi()) {
            // Each pending item is cleared before it is acted on, so it is handled once even if
            // the action sets new state.
            if (this.pendingUri != null) {
                Uri uri = this.pendingUri;
                this.pendingUri = null;
                // Starts a load with the saved uri, the current package names and the saved
                // runnable, with the please-wait overlay shown.
                ArrayList packages = this.collectPackageNames();
                Runnable runnable = this.pendingRunnable;
                this.pendingRunnable = null;
                MediaInfoProvider fallback = new MediaInfoProvider(this, uri, packages, 2);
                ActionCallback callback = new ActionCallback(this, runnable, 0);
                this.startLoad(true, R.string.please_wait, fallback, callback);
            }

            // A pending refresh closes the current dialog. If access is now held, it also ends the
            // wait and redraws the layout, unless a load is running.
            if (this.pendingRefresh) {
                this.pendingRefresh = false;
                this.flow.dismissCurrent();
                if (this.hasAccess()) {
                    this.awaitingAccess = false;
                    this.cancelAll();
                    if (!this.loading) {
                        this.refreshPermissionUi();
                    }
                }
            }

            // The stored action is cleared before it runs.
            DeferredAction2 action = this.alwaysTrueRunnable;
            if (action != null) {
                this.alwaysTrueRunnable = null;
                action.run();
            }

            // The deny dialog is shown only if storage permission is still missing when the
            // request is processed.
            if (this.permissionDialogRequested) {
                this.permissionDialogRequested = false;
                if (!this.hasStoragePermission()) {
                    // Any earlier deny dialog is dismissed, so only one is on screen.
                    if (this.permissionDialog != null) {
                        this.permissionDialog.dismiss();
                    }

                    Activity host = this.activity;
                    View content = LayoutInflater.from(host).inflate(R.layout.dialog_setting_deny, (ViewGroup) null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(host);
                    builder.setView(content);
                    AlertDialog denyDialog = builder.create();
                    this.permissionDialog = denyDialog;
                    TextView text = (TextView) content.findViewById(R.id.txtTitle);
                    text.setText("Permission Needed!");
                    text = (TextView) content.findViewById(R.id.txtDesc);
                    text.setText("Click on Setting > Permission > allow all Permission ");
                    text = (TextView) content.findViewById(R.id.txtPositive);
                    text.setText("Cancel");
                    text = (TextView) content.findViewById(R.id.txtNegative);
                    text.setText("Setting");
                    Window window = denyDialog.getWindow();
                    if (window != null) {
                        // Sets full width and content height, with a transparent window
                        // background, so the inflated layout supplies its own look.
                        window.setLayout(-1, -2);
                        window.setBackgroundDrawable(new ColorDrawable(0));
                    }

                    // The button labelled Cancel only dismisses the dialog; the one labelled
                    // Setting goes through ClickDispatcher3 with kind 13.
                    View positive = content.findViewById(R.id.txtPositive);
                    positive.setOnClickListener(new DismissClickListener(denyDialog, 0));
                    View negative = content.findViewById(R.id.txtNegative);
                    negative.setOnClickListener(new ClickDispatcher3(this, 13, denyDialog));
                    denyDialog.show();
                }
            }
        }
    }

    public final void setControlsEnabled(final boolean enabled) {
        // Disabled controls are shown at half opacity.
        this.findViewOrThrow(R.id.searchLayout).setAlpha(enabled ? 1.0F : 0.5F);
        this.findViewOrThrow(R.id.mainSwitchLayout).setAlpha(enabled ? 1.0F : 0.5F);
        this.findViewOrThrow(R.id.imgAllNotifImportanceChange).setEnabled(enabled);
        this.searchBox.setEnabled(enabled);
        this.appList.setActivated(enabled);
        this.findViewOrThrow(R.id.btnResetImportance).setEnabled(enabled);
        // Focus is cleared only when the controls are enabled.
        if (enabled) {
            this.searchBox.clearFocus();
        }
    }

    public final boolean isCurrentLoad(long token) {
        // Read by a running load. The load is stale once the screen is closed or deactivated, a
        // newer token exists, or its thread was interrupted by cancel(true) or shutdownNow.
        return !this.closed && this.active && this.loadToken == token && !Thread.currentThread().isInterrupted();
    }

    public final void requireStoragePermission(final Runnable action) {
        if (this.canUpdateUi() && !this.loading) {
            // On Android 10 and below, storage runtime permissions are checked. On newer versions,
            // the settings helper's readiness is checked instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                if (!this.hasStoragePermission()) {
                    String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    ActionCallback granted = new ActionCallback(this, action, 1);
                    // Result 1 means every permission is held.
                    this.storageHelper.request(permissions, result -> granted.accept(result == 1));
                } else {
                    // With permission held, a backup load runs over the current package names, and
                    // the action is handed to its callback.
                    ArrayList packages = this.collectPackageNames();
                    BackupWriter fallback = new BackupWriter(this, packages, 1);
                    ActionCallback callback = new ActionCallback(this, action, 2);
                    this.startLoad(true, R.string.please_wait, fallback, callback);
                }
            } else if (this.settingsHelper.isReady()) {
                action.run();
            } else {
                // The action waits in pendingRunnable. When processPendingActions handles a
                // pending uri, it passes the action to that load's callback.
                this.pendingRunnable = action;
                NotifController folderCallback = new NotifController(this);
                this.flow.showFolderDialog(folderCallback);
            }
        }
    }

    public final void applyFilter() {
        if (!this.closed) {
            // Matching is case-insensitive and locale-independent, and the query is trimmed, so "
            // Chat " matches a label "Group Chat".
            String query = this.searchBox.getText().toString().trim().toLowerCase(Locale.ROOT);
            this.filteredApps.clear();

            for (IconEntry candidate : this.allApps) {
                String label = candidate.label.toLowerCase(Locale.ROOT);
                if (label.contains(query)) {
                    this.filteredApps.add(candidate);
                }
            }

            // The no-data text shows only when nothing matches.
            int visibility = this.filteredApps.isEmpty() ? View.VISIBLE : View.GONE;
            this.findViewOrThrow(R.id.txt_noDataFound).setVisibility(visibility);
            this.adapter.notifyDataSetChanged();
        }
    }

    public final void launchSettings(Intent intent) {
        try {
            this.activity.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w("CookDisablePopups", "Original settings target unavailable", e);
        }
    }

    public final boolean isLocationOn() {
        boolean result = true;

        try {
            LocationManager manager = this.activity.getSystemService(LocationManager.class);
            // From Android 9 on, the system-wide setting is used. Before that, location counts as
            // off only when both the gps and network providers are off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                result = manager.isLocationEnabled();
            } else if (!manager.isProviderEnabled("gps") && !manager.isProviderEnabled("network")) {
                result = false;
            }
        } catch (RuntimeException ignored) {
            result = true;
        }

        return result;
    }

    public final ArrayList collectPackageNames() {
        ArrayList<String> result = new ArrayList<>();

        for (IconEntry app : this.allApps) {
            // The subtitle is the key used for channel lookups and hide preferences, so this list
            // holds those keys in list order.
            result.add(app.subtitle);
        }

        return result;
    }

    public final void cancelLoading() {
        if (!this.closed) {
            // active false makes canUpdateUi fail until refreshState sets it again.
            this.active = false;
            // A new token makes any running load discard its result.
            this.loadToken += 1L;
            if (this.loadFuture != null) {
                // cancel(true) interrupts the worker thread.
                this.loadFuture.cancel(true);
            }

            this.loadFuture = null;
            // Clearing loading lets the next startLoad proceed.
            this.loading = false;
            // Removes every callback and message on the handler, including the three polls.
            this.mainHandler.removeCallbacksAndMessages(null);
            this.flow.dismissCurrent();
            SwitchDialogHolder pending = (SwitchDialogHolder) this.flow.pending;
            if (pending != null) {
                pending.dismissDialog();
            }

            NotchSettings session = (NotchSettings) this.flow.session;
            if (session != null) {
                session.dismissDialog();
            }

            NotchSettings target = (NotchSettings) this.flow.target;
            if (target != null) {
                target.dismissDialog();
            }

            Dialog shownDialog = this.dialog;
            if (shownDialog != null) {
                shownDialog.dismiss();
            }

            AlertDialog denyDialog = this.permissionDialog;
            if (denyDialog != null) {
                denyDialog.dismiss();
            }

            // Reset so that the reminder dialog and the timeout can be armed again.
            this.reminderShown = false;
            this.startTimerArmed = false;
            this.unregisterObserver();
            // Also cancels any membership verification started by setAppEnabled.
            MembershipGuard.cancelVerification(this.activity);
            this.searchBox.clearFocus();
            // Hides the keyboard that may be open for the search box.
            InputMethodManager imm = this.activity.getSystemService(InputMethodManager.class);
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.searchBox.getWindowToken(), 0);
            }

            this.findViewOrThrow(R.id.showProgressLayout).setVisibility(View.GONE);
            for (LottieAnimationView lottie : this.lottieViews) {
                lottie.cancelAnimation();
            }

            ShimmerRecyclerView list = this.appList;
            list.hideShimmerAdapter();
        }
    }

    public final void refreshPermissionUi() {
        if (this.canUpdateUi() && !this.loading) {
            boolean granted = this.hasAccess();
            // With access, the app list is shown and the reset button is removed. Without access,
            // the permission prompt is shown and the reset button becomes invisible but keeps its
            // space.
            this.findViewOrThrow(R.id.disablePopPermissionLayout).setVisibility(granted ? View.GONE : View.VISIBLE);
            this.findViewOrThrow(R.id.layoutShowApp).setVisibility(granted ? View.VISIBLE : View.GONE);
            this.findViewOrThrow(R.id.btnResetImportance).setVisibility(granted ? View.GONE : View.INVISIBLE);
            if (granted) {
                // The shimmer placeholder is shown and the controls are disabled before the load
                // starts.
                this.appList.showShimmerAdapter();
                this.setControlsEnabled(false);
                Context context = this.activity;
                // Ask only once per screen to be exempted from battery optimizations.
                if (!this.batteryPromptShown) {
                    this.batteryPromptShown = true;

                    try {
                        PowerManager manager = context.getSystemService(PowerManager.class);
                        if (manager != null && !manager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                            // Opens the system request to exempt this package from battery
                            // optimizations, addressed by the app's own package name.
                            Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                                    .setData(Uri.parse("package:" + context.getPackageName()));
                            this.launchSettings(intent);
                        }
                    } catch (RuntimeException e) {
                        Log.w("CookDisablePopups", "Original battery optimization request unavailable", e);
                    }
                }

                ResultCallback onLoad = new ResultCallback(this, 6);
                ResultCallback onDone = new ResultCallback(this, 0);
                // Loads without the progress overlay, because the shimmer already marks the list
                // as loading.
                this.startLoad(false, R.string.please_wait, onLoad, onDone);
            }
        }
    }

}
