package app.notch;

import java.util.function.Consumer;

/**
 * The last read before a returning notification page shows (ConditionalStepConsumer kind 1): it
 * hears whether the device is locked. Locked while small notifications are not allowed on the lock
 * screen ends the request; otherwise the page shows as restoreNotifications shows it (DelayedTask3
 * kind 1, which also drops a superseded request).
 */
public final class ResultConsumer3 implements Consumer {
    public final IslandContext owner;
    public final long id;
    public final boolean allowedOnLock;
    public final ActionState handle;

    public ResultConsumer3(IslandContext owner, long id, Boolean allowedOnLock, ActionState handle) {
        this.owner = owner;
        this.id = id;
        this.allowedOnLock = allowedOnLock;
        this.handle = handle;
    }

    @Override
    public final void accept(Object value) {
        boolean locked = (Boolean) value;
        if (locked && !allowedOnLock) {
            handle.complete(null);
            return;
        }
        new DelayedTask3((NativeScene) owner, id, handle, locked, 1).run();
    }
}
