package app.notch;

/**
 * One step of the single notification page setup: which appearance work (kind 0 the page
 * lifecycle, any other the text style) DispatchTask7 kind 23 runs for the gate.
 */
public final class SingleNotifStep {
    public final QuickPermissionGate gate;
    public final int kind;

    public SingleNotifStep(QuickPermissionGate gate, int kind) {
        this.gate = gate;
        this.kind = kind;
    }
}
