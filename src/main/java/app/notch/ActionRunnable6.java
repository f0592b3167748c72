/*
 * Runs in two phases for a DispatchingFutureTask whose owner is a TransitionSession. Kind 0 hands
 * a kind 1 copy to the session's runIfCurrent, and kind 1 passes the future's value to the
 * listener, reporting any exception to the session's fail.
 */
package app.notch;

import java.util.function.Consumer;

public final class ActionRunnable6 implements Runnable {
    public final int kind;
    public final Consumer listener;
    public final DispatchingFutureTask future;

    public ActionRunnable6(DispatchingFutureTask task, final Consumer consumer, final int transitionMode) {
        this.kind = transitionMode;
        this.future = task;
        this.listener = consumer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                final DispatchingFutureTask pendingTask = this.future;
                final ActionRunnable6 resultTask = new ActionRunnable6(pendingTask, this.listener, 1);
                ((TransitionSession) pendingTask.owner).runIfCurrent(resultTask);
                break;
            default:
                final Consumer resultConsumer = this.listener;
                try {
                    // The catch below covers an exception thrown by get as well as one thrown by
                    // the listener itself.
                    resultConsumer.accept(this.future.get());
                } catch (final Exception e2) {
                    ((TransitionSession) this.future.owner).fail(e2);
                }
        }
    }
}
