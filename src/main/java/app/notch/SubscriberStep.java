package app.notch;

import java.util.function.Consumer;

/**
 * Starts a task set's restore chain for one subscriber once a background step has answered.
 * Kind 8 receives the options and starts at mode 0. Kind 9 receives the music setting: with music
 * on, the music session is restored first (startGuarded); otherwise the chain starts at mode 0.
 */
public final class SubscriberStep implements Consumer {
    public final int kind;
    public final PendingTaskSet owner;
    public final MainThreadSubscriber subscriber;
    public final NotifOptions options;

    public SubscriberStep(PendingTaskSet owner, MainThreadSubscriber subscriber, NotifOptions options, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.subscriber = subscriber;
        this.options = options;
    }

    @Override
    public final void accept(Object result) {
        switch (kind) {
            case 8:
                owner.startWithMode(subscriber, (NotifOptions) result, 0);
                return;
            default:
                if (((Boolean) result).booleanValue()) {
                    owner.startGuarded(subscriber, options);
                } else {
                    owner.startWithMode(subscriber, options, 0);
                }
                return;
        }
    }
}
