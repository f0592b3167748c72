package cook.feature.calls.ui;

import android.app.Dialog;
import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrevia.cook.R;

import app.notch.ActionRef;
import app.notch.QuickContactCaller;
import app.notch.BaseActivity;
import app.notch.ContactLease;
import app.notch.CookPagePermissions;
import app.notch.DismissListener2;
import app.notch.QuickContactRunnable;

import java.util.List;

/**
 * Transparent screen the island opens when a favourite contact is called on a device with several
 * SIMs and no default: it asks for the phone permissions if needed, shows the SIM chooser and
 * places the call through the contact lease named in the intent.
 */
public final class CookQuickContactActivity extends BaseActivity {
    public static final int MODE;
    /** Number of times this screen was created in the process. */
    public static int launchCount;

    private static final String TAG = "CookQuickContact";
    private static final int PERMISSION_REQUEST = 41;
    private static final String[] CALL_PERMISSIONS = {
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};

    static {
        MODE = 0;
    }

    public ContactLease lease;
    public String phoneNumber;
    public CallUiController callDispatcher;
    public View pageRoot;
    public QuickContactRunnable pendingLookup;
    public boolean dispatched;
    public Dialog confirmDialog;
    public View confirmDialogView;
    private int permissionRequests;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchCount++;
        Intent intent = getIntent();
        long leaseId = intent.getLongExtra("cook.quick.contact.lease", -1L);
        phoneNumber = intent.getStringExtra("phone_number");
        ContactLease active = QuickContactCaller.activeLease;
        // Only the lease that dispatched this intent, still open, may be served.
        if (!"show_choose_sim_dialog".equals(intent.getStringExtra("action_type"))
                || phoneNumber == null || phoneNumber.trim().isEmpty()
                || active == null || active.lease != leaseId || !active.isActive()) {
            Log.i(TAG, "stale or foreign request lease=" + leaseId);
            finish();
            return;
        }
        lease = active;
        lease.activity = this;
        callDispatcher = new CallUiController(lease);
        pageRoot = new FrameLayout(this);
        setContentView(pageRoot);
        if (hasCallPermissions()) {
            scheduleRefresh();
        } else if (new CookPagePermissions(this).hasRepeatedDenial(CALL_PERMISSIONS)) {
            showSettingsDialog();
        } else {
            requestAgain();
        }
    }

    public final boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /** Alive, with an open lease and its call UI. */
    public final boolean isReady() {
        return isAlive() && callDispatcher != null && lease != null && lease.isActive();
    }

    public final SharedPreferences getPermissionPrefs() {
        return new CookPagePermissions(this).getPermissionPrefs();
    }

    private boolean hasCallPermissions() {
        for (String permission : CALL_PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Runs refreshContact once the page root is attached (QuickContactRunnable kind 0). */
    private void scheduleRefresh() {
        if (pendingLookup != null) {
            return;
        }
        pendingLookup = new QuickContactRunnable(this, 0);
        pageRoot.post(pendingLookup);
    }

    /** Shows the chooser for the current SIMs, or calls at once when a choice is no longer needed. */
    public final void refreshContact() {
        if (!isReady() || dispatched) {
            return;
        }
        try {
            SubscriptionManager manager = getSystemService(SubscriptionManager.class);
            List<SubscriptionInfo> subscriptions =
                    manager == null ? null : manager.getActiveSubscriptionInfoList();
            if (subscriptions != null && subscriptions.size() > 1) {
                callDispatcher.showSimChooser(this, pageRoot, subscriptions, phoneNumber);
                return;
            }
            dispatched = true;
            callDispatcher.dispatchDefault(this, subscriptions);
        } catch (Exception e) {
            handleError(e);
        }
    }

    public final void onPermissionGranted() {
        scheduleRefresh();
    }

    /** One more request is allowed unless the user has already refused repeatedly. */
    public final boolean shouldRetry() {
        return isAlive() && permissionRequests < 2
                && !new CookPagePermissions(this).hasRepeatedDenial(CALL_PERMISSIONS);
    }

    public final void requestAgain() {
        permissionRequests++;
        requestPermissions(CALL_PERMISSIONS, PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        int requestsBefore = permissionRequests;
        new ActionRef(this, 0).onToggled(granted);
        // A refusal that asks no further leaves nothing to show on this transparent screen.
        if (!granted && permissionRequests == requestsBefore && isAlive()) {
            finish();
        }
    }

    /** Offers the app's system settings after the permissions were refused for good. */
    public final void showSettingsDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_setting_deny, null);
        TextView title = view.findViewById(R.id.txtTitle);
        TextView description = view.findViewById(R.id.txtDesc);
        TextView positive = view.findViewById(R.id.txtPositive);
        TextView negative = view.findViewById(R.id.txtNegative);
        if (title != null) title.setText("Permission Needed!");
        if (description != null) description.setText("Click on Setting > Permission > allow all Permission ");
        positive.setText("Cancel");
        negative.setText("Setting");
        Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        confirmDialog = dialog;
        confirmDialogView = view;
        positive.setOnClickListener(v -> dialog.dismiss());
        negative.setOnClickListener(v -> {
            dialog.dismiss();
            try {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
            } catch (Exception e) {
                Log.w(TAG, "application settings unavailable", e);
            }
        });
        dialog.setOnDismissListener(new DismissListener2(this, dialog, view, 1));
        dialog.show();
    }

    /** The settings dialog closing ends this screen unless a call is under way. */
    public final boolean shouldFinishOnDismiss() {
        return isAlive() && !dispatched;
    }

    /** A SIM chooser closed without a choice ends this screen. */
    public final boolean shouldFinish() {
        return isAlive() && !dispatched;
    }

    /** Called by the lease when it retires. */
    public final void finishActivity() {
        lease = null;
        if (isAlive()) {
            finish();
        }
    }

    /** A failure ends the lease with it as the cause; the lease then finishes this screen. */
    public final void handleError(Exception error) {
        Log.e(TAG, "quick contact call failed", error);
        ContactLease current = lease;
        lease = null;
        if (callDispatcher != null) {
            callDispatcher.lease = null;
        }
        if (current != null) {
            current.retire(error);
        } else if (isAlive()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (pageRoot != null && pendingLookup != null) {
            pageRoot.removeCallbacks(pendingLookup);
        }
        pendingLookup = null;
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (lease != null) {
            lease.activity = null;
        }
        lease = null;
        CallUiController controller = callDispatcher;
        callDispatcher = null;
        if (controller != null) {
            controller.close();
        }
        super.onDestroy();
    }
}
