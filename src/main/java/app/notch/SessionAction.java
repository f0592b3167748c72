package app.notch;

import java.util.function.Consumer;

/**
 * Applies a settings-page change to the running notch. The argument is the page's
 * NotchAutoHideController; kind says which change was made.
 */
public final class SessionAction implements Consumer {
    public final int kind;

    public SessionAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        NotchAutoHideController controller = (NotchAutoHideController) value;
        if (!controller.isAutoHideAvailable()) {
            return;
        }
        NativeWindowOwner state = controller.notchState;
        switch (kind) {
            case 0:
                // Triple island state changed: the width follows the new notchWidth, then the
                // notch and its side windows are placed again.
                state.refreshPrefs();
                state.applyConfiguration(state.service, true);
                state.notifyWindowLayout();
                return;
            case 1:
                // Auto-hide at unused was turned off.
                controller.onContentToggle(false);
                return;
            case 2:
                // Position or width changed.
                state.applyConfiguration(state.service, true);
                state.updateNotchPosition();
                state.notifyWindowLayout();
                return;
            case 3:
                // The always-dual setting changes which decisions show the notch.
                state.postPendingUpdate();
                return;
            case 4:
                // Position reset, or the camera position setting changed.
                state.applyConfiguration(state.service, true);
                state.updateNotchPosition();
                return;
            case 5:
                // Hiding with a notification changes the idle-hide decision.
                state.postPendingUpdate();
                controller.notchManager.idleTimer.requestHideCheck();
                return;
            case 6:
                // A drag starts: the real notch is shown while it moves.
                if (controller.pendingTask != null) {
                    controller.pendingTask.cancel();
                    controller.pendingTask = null;
                }
                controller.autoHide(false);
                return;
            case 7:
                // The rounded window changed sides.
                state.updateNotchPosition();
                return;
            case 8:
                // Circle size changed: the circle is shown at its new size, then the notch
                // comes back after a second.
                controller.autoShow();
                controller.scheduleAutoHide();
                return;
            case 9:
                // Triple island toggled: only the side windows change.
                state.notifyWindowLayout();
                return;
            case 10:
                // The auto-hide delay changed: the idle timer is checked again.
                controller.notchManager.idleTimer.requestHideCheck();
                return;
            case 11:
                // Auto-hide at unused was turned on.
                controller.onContentToggle(true);
                return;
            default:
                throw new IllegalArgumentException("Unknown session action " + kind);
        }
    }
}
