/*
 * Manages the Bluetooth "stay" controls and the runtime permissions they need. The constructor
 * wires the slider (range 0 to 30), its value text, and the always and lock switches into a
 * SingleNotifPresenter. It then builds a BluetoothSwitchBinder that shows an AnimState of
 * (stayEnabled, all permissions granted). requestPermissions either applies an existing grant,
 * shows a settings dialog once the rationale is used up, or launches the system request.
 * applyPermissionResult then persists and shows the result. close releases every part and nulls
 * activity, which turns isAlive false, so late results are ignored.
 */
package app.notch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenix.notchscreenview.customliquid.LiquidSliderView;
import com.telrevia.cook.R;

public final class BluetoothPermissionController implements AutoCloseable {
    public BluetoothSwitchBinder statusReporter;
    /**
     * Starts from RenderHelper.isBluetoothShown. It is set to true after a full grant when no
     * resume is pending.
     */
    public boolean stayEnabled;
    public ActivityResultLauncher permissionDialog;
    public final PermissionDialogs2 stateStore;
    public SingleNotifPresenter controls;
    public Activity activity;
    /**
     * When set, a full grant only refreshes the binder and controls. It neither writes the
     * preference nor changes stayEnabled.
     */
    public boolean resumePending;
    /**
     * Blocks a second launch while one is in flight. It is cleared when launch throws and on
     * close.
     */
    public boolean requesting;

    public BluetoothPermissionController(Activity activity, View view) {
        this.activity = activity;
        this.stayEnabled = RenderHelper.isBluetoothShown(activity);
        this.stateStore = new PermissionDialogs2(activity);
        PermissionRunnable onChanged = new PermissionRunnable(this, 0);
        ConditionCheck condition = new ConditionCheck(this, 4);
        SingleNotifPresenter presenter = new SingleNotifPresenter(1);
        presenter.handler = activity;
        presenter.extraList = onChanged;
        presenter.pending = condition;
        presenter.controller = (LiquidSliderView) view.findViewById(R.id.seekbarBluetoothStay);
        presenter.sharedCache = (TextView) view.findViewById(R.id.txtBluetoothStayValue);
        presenter.host = (ImageView) view.findViewById(R.id.imgBluetoothAlwaysSwitch);
        ImageView lockSwitch = (ImageView) view.findViewById(R.id.imgBluetoothLockSwitch);
        presenter.views = lockSwitch;
        LiquidSliderView slider = (LiquidSliderView) presenter.controller;
        // All four controls are checked before any listener is attached, so a missing view throws
        // with nothing half-wired.
        if (slider == null || presenter.sharedCache == null || presenter.host == null || lockSwitch == null) {
            throw new IllegalStateException("Missing Bluetooth stay controls");
        }
        slider.setValueRange(new ValueRange(0.0F, 30.0F));
        slider.setOnValueChangeListener(new StayValueListener(presenter));
        slider.setOnValueCommitListener(new StayValueListener(presenter));
        slider.setOnTouchListener(new TouchHandler(presenter, 0));
        ((ImageView) presenter.host).setOnClickListener(new BluetoothToggleListener(presenter, 0));
        lockSwitch.setOnClickListener(new BluetoothToggleListener(presenter, 1));
        presenter.refreshBluetoothState();
        // controls and statusReporter are set last, so isAlive stays false until construction is
        // complete.
        this.controls = presenter;
        this.statusReporter = new BluetoothSwitchBinder(view, this.buildState(), new PermissionResultCallback(this));
    }

    public static String[] requiredPermissions() {
        // From API 31 the runtime pair is CONNECT and SCAN; below that it is the legacy BLUETOOTH
        // and BLUETOOTH_ADMIN pair.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"} : new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
    }

    public final AnimState buildState() {
        return new AnimState(this.stayEnabled, CookPagePermissions2.hasAllPermissions(this.activity, BluetoothPermissionController.requiredPermissions()));
    }

    public final boolean isAlive() {
        return this.activity != null && this.statusReporter != null && !this.activity.isFinishing() && !this.activity.isDestroyed();
    }

    public final SharedPreferences getPrefs() {
        try {
            UserManager userManager = (UserManager) this.activity.getSystemService("user");
            // Until the user first unlocks, credential storage is unavailable, so the
            // device-protected context is used. Any exception returns null, and callers then skip
            // their preference work.
            Context ctx = userManager != null && userManager.isUserUnlocked() ? this.activity : this.activity.createDeviceProtectedStorageContext();
            return ctx.getSharedPreferences("PERMISSION", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        } catch (Exception ignored) {
            return null;
        }
    }

    public final void resetPermissionFlags() {
        SharedPreferences prefs = this.getPrefs();
        if (prefs == null) {
            return;
        }
        // Sets each counter back to 0 after a full grant, so a later denial starts over with the
        // rationale path.
        for (String perm : BluetoothPermissionController.requiredPermissions()) {
            prefs.edit().putInt(perm, 0).apply();
        }
    }

    // Counts rationale prompts per permission; true once a permission was asked before and no longer shows a rationale.
    public final boolean shouldShowRationale() {
        SharedPreferences prefs = this.getPrefs();
        String[] permissions = BluetoothPermissionController.requiredPermissions();

        // The outcome of the last non-granted permission that reaches a branch: 1 = rationale
        // shown, 2 = asked before with no rationale now. A later rationale-showing permission sets
        // it back to 1.
        int attempted = 0;
        for (String permission : permissions) {
            if (this.activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) continue;
            if (CompatHelper.shouldShowPermissionRationale(this.activity, permission)) {
                int alreadyAttempted = prefs == null ? 0 : prefs.getInt(permission, 0);
                // The counter is capped at 2. Example: first denial, rationale shown, counter 0
                // becomes 1 and the result is false. After "don't ask again" there is no
                // rationale, the counter is at least 1, the result is true and the settings dialog
                // appears.
                if (alreadyAttempted < 2 && prefs != null) {
                    prefs.edit().putInt(permission, alreadyAttempted + 1).apply();
                }
                attempted = 1;
                continue;
            }
            // Skipped when the counter is 0 (never asked through the rationale path) or prefs
            // cannot be read.
            if (prefs == null || prefs.getInt(permission, 0) < 1) continue;
            attempted = 2;
        }

        return attempted == 2;
    }

    public final void requestPermissions() {
        if (this.requesting) {
            return;
        }
        // Already granted: clear the counters and apply at once, without a dialog.
        if (CookPagePermissions2.hasAllPermissions(this.activity, BluetoothPermissionController.requiredPermissions())) {
            this.resetPermissionFlags();
            this.applyPermissionResult();
            return;
        }
        if (this.shouldShowRationale()) {
            this.stateStore.showDenyDialog(new ResidentInputHandler(new PermissionRunnable(this, 1), 19), "Click on Setting > Permission > allow all Permission ", false, false);
            return;
        }
        if (this.permissionDialog == null) {
            // Registered once under key "102" and reused until close() unregisters it. The
            // activity must implement ActivityResultRegistryOwner.
            this.permissionDialog = ((ActivityResultRegistryOwner) this.activity).getActivityResultRegistry().register("102", new PermissionRequestContract(0), new PermissionResultCallback(this));
        }
        this.requesting = true;
        try {
            this.permissionDialog.launch(BluetoothPermissionController.requiredPermissions());
        } catch (RuntimeException ex) {
            this.requesting = false;
            // A failed launch falls back to the same settings dialog as an exhausted rationale.
            this.stateStore.showDenyDialog(new ResidentInputHandler(new PermissionRunnable(this, 1), 19), "Click on Setting > Permission > allow all Permission ", false, false);
        }
    }

    public final void applyPermissionResult() {
        // Does nothing after close or once the activity is finishing or destroyed. It also does
        // nothing unless every required permission is granted.
        if (!this.isAlive()) {
            return;
        }
        if (CookPagePermissions2.hasAllPermissions(this.activity, BluetoothPermissionController.requiredPermissions())) {
            if (this.resumePending) {
                this.resumePending = false;
                this.statusReporter.bind(this.buildState());
                {
                    SingleNotifPresenter p = this.controls;
                    if (p != null) p.refreshBluetoothState();
                }
            } else {
                Activity act = this.activity;
                try {
                    SharedPreferences prefs = CompatHelper.getTimePrefs(act);
                    if (prefs != null) {
                        prefs.edit().putBoolean("key_show_bluetooth", true).apply();
                    }
                } catch(Exception ignored) {}
                this.stayEnabled = true;
                this.statusReporter.bind(this.buildState());
            }
        }
    }

    @Override
    public final void close() {
        if (this.permissionDialog != null) {
            // Unregistering drops the registry's hold on the result callback. It is nulled so a
            // later request registers again.
            this.permissionDialog.unregister();
        }
        this.permissionDialog = null;
        this.requesting = false;
        if (this.controls != null) {
            this.controls.close();
            this.controls = null;
        }
        // activity is nulled last, after every part that might still use it has been released.
        this.stateStore.release();
        if (this.statusReporter != null) {
            this.statusReporter.close();
        }
        this.statusReporter = null;
        this.activity = null;
    }
}
