/*
 * Handles a multiple-permission result map for one of two owners, a BluetoothPermissionController
 * or the permission page, chosen by the constructor used. For the controller it clears the request
 * flag and, if the activity can still show UI, applies the result once all required permissions
 * are held. Otherwise it may show a deny dialog and rebuilds the reported state. The page path
 * handles the settings and phone-permission results, keyed by kind.
 */
package app.notch;

import com.zentenix.notchscreenview.activity.PermissionActivity;

import java.util.Map;

public final class PermissionResultCallback implements ResultListener {
    public final BluetoothPermissionController controller;
    /** The permission page's launchers: kind 0 is its settings launcher, 1 its phone permissions. */
    public final PermissionActivity page;
    public final int kind;

    public PermissionResultCallback(BluetoothPermissionController controller) {
        this.controller = controller;
        this.page = null;
        // kind -1 marks the controller form; onResult checks page, not kind, to choose the path.
        this.kind = -1;
    }

    public PermissionResultCallback(PermissionActivity page, int kind) {
        this.controller = null;
        this.page = page;
        this.kind = kind;
    }

    /**
     * The page's pending flag is cleared first. Granted call permissions go on to the contacts
     * stage, granted contacts to the call-screening role; a refusal offers the app's details page.
     */
    private void onPageResult(Object data) {
        PermissionActivity page = this.page;
        if (kind == 0) {
            page.sensitiveRolePending = false;
            if (page.isActive()) page.refreshPermissionState();
            return;
        }
        page.sensitivePhonePending = false;
        if (!page.isActive()) return;
        boolean allGranted = true;
        // Every value must be Boolean.TRUE; an empty map leaves allGranted true.
        for (Object grantValue : ((Map) data).values()) {
            if (!Boolean.TRUE.equals(grantValue)) allGranted = false;
        }
        if (allGranted) {
            page.requestPhonePermissions();
            return;
        }
        if (!allGranted) {
            page.dialogHelper.showDenyDialog(new ResidentInputHandler(new PermissionAction(page, 1), 19),
                    "Click on Setting > Permission > allow all Permission ", false, false);
        }
        page.refreshPermissionState();
    }

    @Override
    public void onResult(Object data) {
        if (page != null) {
            onPageResult(data);
            return;
        }
        Map map = (Map) data;
        BluetoothPermissionController controller = this.controller;
        // Cleared before the alive check, so the flag does not stay set when the result is
        // dropped.
        controller.requesting = false;
        if (!controller.isAlive() || !CallLabels.canShowActivity(controller.activity)) {
            return;
        }

        boolean allGranted = true;
        for (Object grantValue : map.values()) {
            if (!Boolean.TRUE.equals(grantValue)) {
                allGranted = false;
            }
        }

        // A fully granted map is not enough: the required permissions are checked again on the
        // activity, and if any is still missing only the shown state is rebuilt.
        if (allGranted) {
            controller.resetPermissionFlags();
            if (CookPagePermissions2.hasAllPermissions(controller.activity, BluetoothPermissionController.requiredPermissions())) {
                controller.applyPermissionResult();
            } else {
                controller.statusReporter.bind(controller.buildState());
            }
        } else if (CookPagePermissions2.hasAllPermissions(controller.activity, BluetoothPermissionController.requiredPermissions())) {
            controller.applyPermissionResult();
        } else {
            // The settings prompt appears only when the controller's rationale check allows it;
            // the state is rebuilt either way.
            if (controller.shouldShowRationale()) {
                PermissionRunnable runnable = new PermissionRunnable(controller, 1);
                PermissionDialogs2 dialogs = controller.stateStore;
                dialogs.getClass();
                dialogs.showDenyDialog(new ResidentInputHandler(runnable, 19), "Click on Setting > Permission > allow all Permission ", false, false);
            }
            controller.statusReporter.bind(controller.buildState());
        }
    }
}
