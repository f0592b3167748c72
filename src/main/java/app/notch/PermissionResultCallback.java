package app.notch;

import java.util.Map;

public final class PermissionResultCallback implements ResultListener {
    public final BluetoothPermissionController controller;

    public PermissionResultCallback(BluetoothPermissionController controller) {
        this.controller = controller;
    }

    /**
     * requesting is cleared before the liveness check, so a new request can start even when this
     * result is dropped. An empty result map counts as all granted.
     */
    @Override
    public void onResult(Object data) {
        Map map = (Map) data;
        BluetoothPermissionController controller = this.controller;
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

        if (allGranted) {
            controller.resetPermissionFlags();
            if (CookPagePermissions2.hasAllPermissions(controller.activity, BluetoothPermissionController.requiredPermissions())) {
                controller.applyPermissionResult();
            } else {
                controller.statusReporter.report(controller.buildState());
            }
        } else if (CookPagePermissions2.hasAllPermissions(controller.activity, BluetoothPermissionController.requiredPermissions())) {
            controller.applyPermissionResult();
        } else {
            if (controller.shouldShowRationale()) {
                PermissionRunnable runnable = new PermissionRunnable(controller, 1);
                PermissionDialogs2 dialogs = controller.stateStore;
                dialogs.getClass();
                dialogs.showDenyDialog(new ResidentInputHandler(runnable, 19), "Click on Setting > Permission > allow all Permission ", false, false);
            }
            controller.statusReporter.report(controller.buildState());
        }
    }
}
