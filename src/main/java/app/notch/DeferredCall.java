package app.notch;

import java.util.function.Consumer;

/**
 * A task set step that runs once a background read has answered. Kind 23 receives the
 * dynamic_island_was_enabled setting: when the island was enabled, the task set restarts with the options.
 */
public final class DeferredCall implements Consumer {
    public final PendingTaskSet owner;
    public final int kind;
    public final NotifOptions options;

    public DeferredCall(PendingTaskSet owner, int kind, NotifOptions options) {
        this.owner = owner;
        this.kind = kind;
        this.options = options;
    }

    @Override
    public final void accept(Object result) {
        if (((Boolean) result).booleanValue()) {
            owner.restart(options);
        }
    }
}
