/*
 * Cancels one kind of pending work, chosen by a kind code, with target and extra giving the
 * objects it acts on. Kind 0 clears a queued reminder only if it is the same object. Kind 1 sets a
 * shared flag, then cancels whatever cancelable is held at that moment. Kind 2 drops handler work
 * tokened by extra, kind 3 removes a callback from a guarded list, and any other kind marks a
 * toggle visible and removes it from a request's waiters.
 */
package app.notch;

public final class CancelAction2 implements Cancelable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public CancelAction2(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void cancel() {
        switch (kind) {
            case 0: {
                ChargingWindowOwner owner = (ChargingWindowOwner) target;
                if (owner.queuedReminder == (QueuedReminder) extra) {
                    owner.queuedReminder = null;
                }
                return;
            }
            case 1: {
                ((boolean[]) target)[0] = true;
                Cancelable pending = ((Cancelable[]) extra)[0];
                if (pending != null) {
                    pending.cancel();
                }
                return;
            }
            case 2:
                ((ScreenLifecycle) target).handler.removeCallbacksAndMessages(extra);
                return;
            case 3: {
                MediaSessionHolder holder = (MediaSessionHolder) target;
                ResultCallback12 callback = (ResultCallback12) extra;
                // The list itself is the lock, so removal is serialised with other code that
                // synchronizes on it.
                synchronized (holder.pendingCommands) {
                    holder.pendingCommands.remove(callback);
                    return;
                }
            }
            default: {
                SmallWeatherController.checkMainThread();
                ToggleState2 state = (ToggleState2) target;
                state.visible = true;
                ((SmallWeatherRequest) extra).waiters.remove(state);
                return;
            }
        }
    }
}
