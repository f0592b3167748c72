package app.notch;

import com.zentenix.notchscreenview.activity.PermissionActivity;

/**
 * The "continue" action of the all-set dialog shown to a quick-controls permission return: only
 * for the dialog of the given generation, it clears the pending return and closes the permission
 * page, which brings the user back to the quick controls page that opened it.
 */
public final class GateDialogAction implements Runnable {
    public final QuickPermissionGate gate;
    public final int generation;
    public final int kind;

    public GateDialogAction(QuickPermissionGate gate, int generation, int kind) {
        this.gate = gate;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void run() {
        QuickPermissionGate gate = this.gate;
        // A dialog from an earlier generation no longer speaks for the gate.
        if (gate.generation != generation) return;
        PermissionActivity owner = (PermissionActivity) gate.page;
        boolean valid = gate.hasValidReturn();
        gate.dismissDialog();
        if (owner == null || owner.isFinishing()) return;
        if (valid) QuickPermissionGate.clearPendingReturn(owner, (String) gate.pending);
        owner.finish();
    }
}
