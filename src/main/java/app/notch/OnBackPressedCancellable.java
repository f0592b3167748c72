/*
 * Cancelling removes the callback from dispatcher.b, clears dispatcher.c if it holds that
 * callback, and detaches this handle and its task from the callback.
 */
package app.notch;

public final class OnBackPressedCancellable implements CancelHandle {
    public final androidx.activity.b dispatcher;
    public final ListenerRegistry2 callback;

    public OnBackPressedCancellable(androidx.activity.b dispatcher, ListenerRegistry2 callback) {
        Preconditions.checkParameterNonNull(callback, "onBackPressedCallback");
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        this.dispatcher.b.remove(this.callback);
        // Only a matching value is cleared, so a different callback held in c is left alone.
        if (Preconditions.objectsEqual(this.dispatcher.c, this.callback)) {
            this.callback.getClass();
            this.dispatcher.c = null;
        }

        this.callback.cancellables.remove(this);
        // Any task held by the callback is read once through getValue before the reference is
        // cleared.
        AbstractTask task = this.callback.callback;
        if (task != null) {
            ((ValueSupplier4) task).getValue();
        }

        this.callback.callback = null;
    }
}
