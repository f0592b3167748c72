package app.notch;

import java.util.function.BooleanSupplier;

/**
 * checks whether the session stamped with timestamp is still current; kinds 0 to 2 share one check
 */
public final class TimedCheckSupplier implements BooleanSupplier {

    public final int kind;
    public final BluetoothSession owner;
    public final long timestamp;

    public TimedCheckSupplier(BluetoothSession owner, long timestamp, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (kind) {
            case 0:
                return owner.isCurrentSession(timestamp);
            case 1:
                return owner.isCurrentSession(timestamp);
            case 2:
                return owner.isCurrentSession(timestamp);
            default:
                {
                    // any other kind (the hide after a stop) needs a ready session whose epoch
                    // still equals timestamp exactly, so a newer start or stop makes it false
                    BluetoothSession owner = this.owner;
                    if (owner.isReady()) {
                        long connectedAt = owner.epoch;
                        if (timestamp == connectedAt) {
                            return true;
                        }
                    }
                    return false;
                }
        }
    }
}
