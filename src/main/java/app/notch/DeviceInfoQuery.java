package app.notch;

import java.util.concurrent.Callable;

/**
 * Background check before a Bluetooth device page is started, answering whether it may show.
 * Kind 0 (a device connected on its own) needs the Bluetooth page switched on and the island
 * enabled; kind 1 (a session opened by a tap, pinned) needs only the island enabled. The session
 * snapshot taken when the query was built is kept with it.
 */
public final class DeviceInfoQuery implements Callable<Boolean> {
    public final BluetoothSession session;
    public final Object snapshot;
    public final int kind;

    public DeviceInfoQuery(BluetoothSession session, Object snapshot, int kind) {
        this.session = session;
        this.snapshot = snapshot;
        this.kind = kind;
    }

    @Override
    public final Boolean call() {
        return kind == 1 ? session.isIslandEnabled() : session.isBluetoothShown();
    }
}
