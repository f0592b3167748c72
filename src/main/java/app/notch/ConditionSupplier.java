/*
 * Answers a yes-or-no condition: whatever its kind, it is true only when the gate is available and
 * the probe is valid.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class ConditionSupplier implements BooleanSupplier {

    public final int kind;

    public final RecordingBindings gate;

    public final NotifEvent probe;

    public ConditionSupplier(RecordingBindings gate, NotifEvent probe, int kind) {
        this.kind = kind;
        this.gate = gate;
        this.probe = probe;
    }

    @Override
    public boolean getAsBoolean() {
        // Every kind evaluates the same expression. && short-circuits, so probe is not queried
        // when the gate is unavailable.
        switch (kind) {
            case 0: return gate.isAvailable() && probe.isValid();
            case 1: return gate.isAvailable() && probe.isValid();
            default: return gate.isAvailable() && probe.isValid();
        }
    }
}
