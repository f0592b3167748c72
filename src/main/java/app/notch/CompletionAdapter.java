package app.notch;

import android.view.View;

import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

/**
 * Completion of a child step, checked against the generation it was started under so that a stale
 * result changes nothing. Three owners use it: a notification presentation (its next intake
 * step), a download step (its continuation, or its error consumer) and a music tap validation.
 */
public final class CompletionAdapter implements CallCallback {
    public final int kind;
    public final Object owner;
    public final long generation;
    public final boolean[] done;
    public final Object next;
    public final Object extra;

    public CompletionAdapter(PresentationController controller, long generation, boolean[] done, IntakeListener next) {
        this.kind = 0;
        this.owner = controller;
        this.generation = generation;
        this.done = done;
        this.next = next;
        this.extra = null;
    }

    public CompletionAdapter(CancellableTask2 task, long sequence, Consumer onError, Runnable onSuccess) {
        this.kind = 1;
        this.owner = task;
        this.generation = sequence;
        this.done = null;
        this.next = onSuccess;
        this.extra = onError;
    }

    public CompletionAdapter(MusicScene scene, boolean[] done, long token, View view) {
        this.kind = 2;
        this.owner = scene;
        this.generation = token;
        this.done = done;
        this.next = null;
        this.extra = view;
    }

    @Override
    public final void onResult(Object result, Exception error) {
        switch (this.kind) {
            case 0: {
                PresentationController controller = (PresentationController) this.owner;
                // Marked even when stale, so the caller does not keep a finished job.
                this.done[0] = true;
                if (controller.cancelled || this.generation != controller.generation) {
                    return;
                }
                controller.presentation = null;
                if (error != null) {
                    controller.finish(error);
                    return;
                }
                ((IntakeListener) this.next).accept(result);
                return;
            }
            case 1: {
                CancellableTask2 task = (CancellableTask2) this.owner;
                // Delivered on the main thread, where the task checks it is still running.
                task.post(() -> deliverToTask(task, error));
                return;
            }
            default: {
                MusicScene scene = (MusicScene) this.owner;
                MusicScene.checkMainThread();
                this.done[0] = true;
                if (this.generation == scene.token) {
                    scene.scheduledTask = null;
                }
                // Cancellation is expected and not logged.
                if (error != null && !(error instanceof CancellationException)) {
                    scene.scene.logActionFailure(error);
                }
                return;
            }
        }
    }

    public final void deliverToTask(CancellableTask2 task, Exception error) {
        // A newer child, task or abort has bumped the sequence: this result is stale.
        if (task.cancelled || this.generation != task.sequence) {
            return;
        }
        task.child = null;
        if (error != null) {
            ((Consumer) this.extra).accept(error);
            return;
        }
        ((Runnable) this.next).run();
    }
}
