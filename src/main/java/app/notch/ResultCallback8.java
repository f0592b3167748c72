package app.notch;

import android.os.Handler;

import java.util.concurrent.CompletableFuture;

public final class ResultCallback8 implements CallCallback {
    public final int mode;
    public final NotchBinder owner;

    public ResultCallback8(NotchBinder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onResult(Object value, Exception error) {
        NotchBinder owner = this.owner;
        switch (mode) {
            case 0: {
                CompletionTask task = new CompletionTask(owner, error, 0);
                // isDone is checked on the caller's thread when the result arrives; the future can
                // still complete before the posted RunnableTask runs.
                if (!((CompletableFuture) owner.host).isDone()) {
                    ((Handler) owner.state).post(new RunnableTask(owner, 23, task));
                }
                return;
            }
            default: {
                // The two modes differ only in the mode given to CompletionTask.
                CompletionTask task = new CompletionTask(owner, error, 1);
                if (!((CompletableFuture) owner.host).isDone()) {
                    ((Handler) owner.state).post(new RunnableTask(owner, 23, task));
                }
                return;
            }
        }
    }
}
