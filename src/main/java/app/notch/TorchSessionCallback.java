package app.notch;

import java.util.function.BooleanSupplier;

/**
 * Guard of the task a torch mode change starts: it holds only while that change is still the
 * latest one and the torch is still in the state it reported (kind 0 on, kind 1 off).
 */
public final class TorchSessionCallback implements BooleanSupplier {
    public final TorchModeListener listener;
    public final long sessionId;
    public final int kind;

    public TorchSessionCallback(TorchModeListener listener, long sessionId, int kind) {
        this.listener = listener;
        this.sessionId = sessionId;
        this.kind = kind;
    }

    @Override
    public boolean getAsBoolean() {
        TorchController controller = (TorchController) listener.target;
        if (!controller.isFlashAvailable() || controller.lastTick != sessionId) {
            return false;
        }
        // suppressAnimation holds the torch state of the latest change.
        return kind == 0 ? controller.suppressAnimation : !controller.suppressAnimation;
    }
}
