/*
 * Cancellation handle for one pending multi-appearance bind on a MultiNotifPage.
 */
package app.notch;

import java.util.concurrent.CancellationException;

/**
 * 多外观加载的取消句柄：失败或取消时只通知一次观察者，并取消当前子任务。
 */
public final class MultiAppearanceCancellable implements Cancelable {
    public final MultiNotifPage owner;
    public final ResultCallback12 observer;
    public CancellableNativeTask subscription;
    public boolean cancelled;

    public MultiAppearanceCancellable(MultiNotifPage owner, ResultCallback12 observer) {
        this.owner = owner;
        this.observer = observer;
    }

    public void onFailure(Exception failure) {
        if (cancelled) {
            return;
        }
        // The flag is set first so the observer is told, and the handle leaves pendingBinds, at
        // most once.
        cancelled = true;
        owner.pendingBinds.remove(this);
        observer.onResult(null, failure);
    }

    @Override
    public void cancel() {
        if (cancelled) {
            return;
        }
        // The subscription is detached before onFailure and cancelled after it, so the observer
        // hears the cancellation before the child is cancelled.
        CancellableNativeTask current = subscription;
        subscription = null;
        onFailure(new CancellationException("Multi appearance cancelled"));
        if (current != null) {
            current.cancel();
        }
    }
}
