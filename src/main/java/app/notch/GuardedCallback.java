/*
 * One CallCallback type serves four owners; kind records which constructor was used and how the
 * generic source, consumer and extra slots are cast back. Each path drops a result that arrives
 * after its owner has moved on, by comparing the captured sequence or token with the owner's
 * current one. Kind 0 finishes a CancellableTask2 step, kind 1 handles a Boolean result for a
 * MusicScene and may start secondary input, kind 2 settles a ScheduledTask3 once, and kind 3 hands
 * the result to a DeferredCallback on the main thread.
 */
package app.notch;

import android.os.Looper;
import android.view.View;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/** 异步结果回调：按 kind 分派到四种调用方，只处理序号仍然匹配的结果。 */
public final class GuardedCallback implements CallCallback {
    /**
     * 0 CancellableTask2, 1 MusicScene, 2 ScheduledTask3, 3 PresentationController.
     */
    public final int kind;
    public final Object source;
    public final Object consumer;
    public final long sequence;
    public final Object extra;

    public GuardedCallback(CancellableTask2 source, long sequence, Consumer consumer, Runnable extra) {
        this.kind = 0;
        this.source = source;
        this.sequence = sequence;
        this.consumer = consumer;
        this.extra = extra;
    }

    /**
     * Kind 1 keeps the boolean[] flag in consumer and the anchor view in extra.
     */
    public GuardedCallback(MusicScene source, boolean[] pendingConsumed, long token, View self) {
        this.kind = 1;
        this.source = source;
        this.consumer = pendingConsumed;
        this.sequence = token;
        this.extra = self;
    }

    /**
     * Kind 2 keeps the once-only AtomicBoolean in extra.
     */
    public GuardedCallback(ScheduledTask3 source, AtomicBoolean settled, long sequence, Consumer callback) {
        this.kind = 2;
        this.source = source;
        this.extra = settled;
        this.sequence = sequence;
        this.consumer = callback;
    }

    public GuardedCallback(
        PresentationController presentationController,
        long sequence,
        boolean[] completed,
        Consumer consumer) {
        this.kind = 3;
        this.source = presentationController;
        this.sequence = sequence;
        this.extra = completed;
        this.consumer = consumer;
    }

    @Override
    public final void onResult(Object value, Exception error) {
        switch (this.kind) {
            case 0: {
                CancellableTask2 task = (CancellableTask2) this.source;
                long expected = this.sequence;
                Consumer consumer = (Consumer) this.consumer;
                Runnable fallback = (Runnable) this.extra;
                Void result = (Void) value;
                task.getClass();
                // The main thread is checked before any task state is read.
                DownloadIslandController.ensureMainThread();
                if (task.cancelled) return;
                // A stale sequence means a newer step started. Bumping the sequence afterwards
                // makes any other callback for this step stale too, and child is cleared because
                // the step is done.
                if (expected != task.sequence) return;
                task.sequence++;
                task.child = null;
                // Errors go to the consumer wrapped in ExceptionDispatch, success runs the
                // fallback; both pass through task.runIfActive.
                if (error != null) {
                    task.runIfActive(new ExceptionDispatch(consumer, error, 1));
                } else {
                    task.runIfActive(fallback);
                }
                return;
            }
            case 1: {
                Boolean granted = (Boolean) value;
                MusicScene scene = (MusicScene) this.source;
                scene.getClass();
                MusicScene.checkMainThread();
                ((boolean[]) this.consumer)[0] = true;
                scene.scheduledTask = null;
                if (!scene.isActive()) return;
                if (this.sequence != scene.token) return;
                NativeScene nativeScene = (NativeScene) scene.scene;
                if (error != null) {
                    // Cancellation is not logged; other errors go to logActionFailure.
                    if (error instanceof CancellationException) return;
                    nativeScene.logActionFailure(error);
                    return;
                }
                if (Boolean.TRUE.equals(granted)) {
                    MusicInputSession input = nativeScene.pagerOwner;
                    input.getClass();
                    MusicInputSession.requireMainThread();
                    MusicInputSession.requireMainThread();
                    MusicTapValidator pendingAction = input.pendingAction;
                    MusicTapValidator owner = null;
                    View anchor = (View) this.extra;
                    // The pending action is reused only if it has no callback yet, belongs to the
                    // same anchor view and is still valid.
                    if (pendingAction != null && pendingAction.callback == null
                            && pendingAction.anchorView == anchor
                            && pendingAction.isStillValid()) {
                        owner = input.pendingAction;
                    }
                    scene.scheduledTask = owner;
                    if (owner == null) return;
                    scene.scheduledTask = null;
                    try {
                        MusicInputSession secondary = nativeScene.pagerOwner;
                        MusicSceneCallback sceneCallback = new MusicSceneCallback(scene, 0);
                        secondary.getClass();
                        MusicInputSession.requireMainThread();
                        MusicTapValidator current = secondary.pendingAction;
                        // Rechecked right before starting because it may have been replaced. A
                        // mismatch is raised as cancellation and so is not logged.
                        if (current == null || current.callback != null || current.anchorView != anchor) {
                            throw new CancellationException("Secondary Music proof was replaced");
                        }
                        secondary.startInput(current, true, sceneCallback);
                    } catch (Exception recoveryError) {
                        if (recoveryError instanceof CancellationException) return;
                        nativeScene.logActionFailure(recoveryError);
                    }
                    return;
                }
                return;
            }
            case 2: {
                ScheduledTask3 task = (ScheduledTask3) this.source;
                AtomicBoolean settled = (AtomicBoolean) this.extra;
                long currentSequence = this.sequence;
                Consumer taskCallback = (Consumer) this.consumer;
                task.getClass();
                // compareAndSet lets only the first result settle this request; later calls from
                // any thread return early.
                if (!settled.compareAndSet(false, true)) return;
                if (!task.isActive()) return;
                // The sequence check and the clearing of pending happen under the task lock, so
                // they cannot interleave with another thread changing the sequence.
                synchronized (task) {
                    if (currentSequence != task.sequence) return;
                    task.pending = null;
                }
                // Error, callback and value are forwarded as a DispatchTask5 through
                // task.dispatch.
                task.dispatch(new DispatchTask5(task, error, taskCallback, value, 9));
                return;
            }
            default: {
                PresentationController controller = (PresentationController) this.source;
                controller.getClass();
                boolean[] generation = (boolean[]) this.extra;
                Consumer callback = (Consumer) this.consumer;
                long sequence = this.sequence;
                DeferredCallback action = new DeferredCallback(controller, sequence, generation, error,
                        callback, value);
                // Runs inline on the main thread, otherwise it is posted to the service's main
                // handler. A failed post throws rather than dropping the completion silently.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    action.run();
                    return;
                }
                if (!controller.service.mainHandler.post(action)) {
                    throw new IllegalStateException("Cannot deliver actual owner completion");
                }
                return;
            }
        }
    }
}
