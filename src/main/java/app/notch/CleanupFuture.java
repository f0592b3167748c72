/*
 * A FutureTask that acts on its owner once it completes, is cancelled or fails. Kinds 0 to 5
 * remove this task from the owner's collection of pending tasks, and kinds 1 to 3 do so while
 * holding the owner's lock. Any other kind, including the 6 set by the single-argument
 * constructor, hands a LottieResult to the owner as a consumer.
 */
package app.notch;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import com.airbnb.lottie.LottieResult;

public final class CleanupFuture extends FutureTask {

    public Object owner;
    public final int kind;

    /**
     * With this constructor owner starts null; it must be set to a Consumer of LottieResult before
     * the task completes.
     */
    public CleanupFuture(Callable callable) {
        super(callable);
        this.kind = 6;
    }

    public CleanupFuture(Cancelable cancelable, Callable callable, int kind) {
        super(callable);
        this.kind = kind;
        this.owner = cancelable;
    }

    @Override
    public final void done() {
        switch (this.kind) {
            case 0:
                ((MainThreadSubscriber) this.owner).pendingTasks.remove(this);
                return;

            case 1:
                ServiceTask task = (ServiceTask) this.owner;
                synchronized (task) {
                    task.tasks.remove(this);
                    return;
                }
            case 2:
                RetrieverTask retriever = (RetrieverTask) this.owner;
                synchronized (retriever) {
                    retriever.tasks.remove(this);
                    return;
                }
            case 3:
                ScheduledTask3 pool = (ScheduledTask3) this.owner;
                synchronized (pool) {
                    pool.tasks.remove(this);
                    return;
                }
            case 4:
                ((RecordingTask) this.owner).pendingTasks.remove(this);
                return;

            case 5:
                ((BindingHost) this.owner).pendingTasks.remove(this);
                return;

            default:
                try {
                    // A cancelled task reports nothing. Otherwise get() returns at once, because
                    // done() runs only after completion. Failures are wrapped into the result.
                    // The owner is whatever takes the Lottie result.
                    if (!isCancelled()) {
                        Consumer<LottieResult> receiver = (Consumer<LottieResult>) this.owner;
                        try {
                            receiver.accept((LottieResult) this.get());
                        } catch (InterruptedException e) {
                            receiver.accept(new LottieResult(e));
                        } catch (ExecutionException e) {
                            receiver.accept(new LottieResult(e));
                        }
                    }
                } finally {
                    // owner is cleared whether or not a result was delivered, so the consumer is
                    // no longer referenced after completion.
                    this.owner = null;
                }
        }
    }
}
