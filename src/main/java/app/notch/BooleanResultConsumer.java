/*
 * Handles a Boolean result for an IconLoadRequest in two stages picked by kind, and does nothing
 * when ensureValid returns false. Kind 0 on false shows the slot and runs the action at once. On
 * true it builds a kind 1 consumer and either passes it cachedFallback or wraps it with a
 * NotifSettingSupplier in a BackgroundTask run on the host's ioExecutor. Kind 1 shows the slot
 * only for true, then runs the action.
 */
package app.notch;

import android.view.View;

import java.util.Objects;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

/** 按 kind 处理布尔结果；两种情况都只在请求仍有效时才执行后续动作。 */
public final class BooleanResultConsumer implements Consumer<Boolean> {
    public final IconLoadRequest owner;
    public final int kind;
    public final NotchIconSlot argument;
    public final Runnable action;

    public BooleanResultConsumer(IconLoadRequest view, NotchIconSlot slot, Runnable success, int kind) {
        this.kind = kind;
        owner = view;
        argument = slot;
        action = success;
    }

    @Override
    public void accept(Boolean value) {
        switch (kind) {
            case 0:
                if (owner.ensureValid()) {
                    if (value) {
                        NotchIconSlot target = argument;
                        Runnable done = action;
                        NotificationPresenter2 host = owner.host;
                        BooleanResultConsumer colored = new BooleanResultConsumer(owner, target, done, 1);
                        // A cached value skips the background task and feeds stage two
                        // synchronously.
                        if (owner.cachedFallback != null) {
                            colored.accept(owner.cachedFallback);
                        } else {
                            AnimationPair state = host.hostState;
                            // A null hostState throws here, before any task is created or stored.
                            Objects.requireNonNull(state);
                            NotifSettingSupplier colorTask = new NotifSettingSupplier(state, 1);
                            FutureTask<Boolean> future = new FutureTask<>(new BackgroundTask(owner, colorTask,
                                    colored, 5));
                            // The future is stored on the request before it is submitted.
                            owner.task = future;
                            host.ioExecutor.execute(future);
                        }
                    } else {
                        NotchIconSlot target = argument;
                        Runnable done = action;
                        NotificationPresenter2 host = owner.host;
                        host.applyVisibility(target, View.VISIBLE);
                        done.run();
                    }
                }
                break;
            default:
                if (owner.ensureValid()) {
                    if (value) {
                        owner.host.applyVisibility(argument, View.VISIBLE);
                    }
                    // The action runs for false too, so completion is signalled even when the slot
                    // stays hidden.
                    action.run();
                }
                break;
        }
    }
}
