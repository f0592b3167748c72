package app.notch;

import java.util.function.Consumer;

/**
 * Hands a finished child's result to its owner on the main thread. A result whose token is no
 * longer the owner's current one is dropped; an error fails the owner, a value goes to consumer.
 * Kind 0 serves a MainThreadSubscriber, 3 a RecordingTask, 4 an ActionState, and 1 a
 * BluetoothMotionController's finished future.
 */
public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final long token;
    public final Exception error;
    public final Consumer consumer;
    public final Object value;

    public ResultRunnable(Object owner, long token, Exception error, Consumer consumer, Object value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.token = token;
        this.error = error;
        this.consumer = consumer;
        this.value = value;
    }

    public ResultRunnable(DispatchingFutureTask future, Consumer consumer, int kind) {
        this(future, 0L, null, consumer, null, kind);
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MainThreadSubscriber subscriber = (MainThreadSubscriber) owner;
                if (token != subscriber.sequence) return;
                synchronized (subscriber) {
                    subscriber.upstream = null;
                }
                if (error != null) {
                    subscriber.onError(error);
                } else {
                    subscriber.runSafely(() -> consumer.accept(value));
                }
                return;
            }
            case 1: {
                DispatchingFutureTask future = (DispatchingFutureTask) owner;
                BluetoothMotionController controller = (BluetoothMotionController) future.owner;
                if (controller.cancelled || controller.completed) return;
                try {
                    consumer.accept(future.get());
                } catch (Exception failure) {
                    controller.fail(failure);
                }
                return;
            }
            case 3: {
                RecordingTask task = (RecordingTask) owner;
                if (token != task.sequence) return;
                synchronized (task) {
                    task.activeChild = null;
                }
                if (error != null) {
                    task.fail(error);
                } else {
                    task.runSafely(() -> consumer.accept(value));
                }
                return;
            }
            case 4: {
                ActionState state = (ActionState) owner;
                if (state.cancelled || token != state.generation) return;
                state.pending = null;
                if (error != null) {
                    state.fail(error);
                } else {
                    consumer.accept(value);
                }
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown result runnable " + kind);
        }
    }
}
