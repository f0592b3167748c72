/*
 * Task factory whose behaviour depends on kind, and both paths wrap the source task in a
 * ConditionCheck and return the created task as the Cancelable. With kind 0, the controller's
 * overlay torch creates the task, which is then submitted with a preference supplier and a color
 * mapping consumer. With any other kind, a RecordingTask is built on the scene's main handler and
 * runs an offer check through runSafely.
 */
package app.notch;

import android.os.Handler;

public final class ChainedTransformer implements TaskFactory {
    public final RecordingTask source;
    public final int kind;
    public final TorchController owner;

    public ChainedTransformer(TorchController controller, RecordingTask recordingTask, int i) {
        this.kind = i;
        this.owner = controller;
        this.source = recordingTask;
    }

    @Override // app.notch.TaskFactory
    public final Cancelable createTask(ResultDispatcher resultDispatcher) {
        switch (kind) {
            case 0:
                MotionHost motionHost = owner.overlay;
                ConditionCheck check = new ConditionCheck(source, 27);
                // getClass() here serves only as an implicit null check, throwing
                // NullPointerException before the host is used.
                motionHost.getClass();
                CallbackDispatcher3 callback = new CallbackDispatcher3(resultDispatcher, 6);
                RecordingTask task = motionHost.torch.createTask(check, callback);
                task.submit(new NotchPreferenceSupplier(motionHost, 1), new ColorMappingConsumer(motionHost, task));
                return task;
            default:
                TorchController controller = owner;
                controller.getClass();
                ConditionCheck check2 = new ConditionCheck(source, 27);
                NativeScene scene = controller.host;
                Handler handler = scene.mainHandler;
                RecordingTask task2 = new RecordingTask(scene, handler, check2, resultDispatcher);
                OfferCheckTask offerTask = new OfferCheckTask(scene, task2, 3);
                task2.runSafely(offerTask);
                return task2;
        }
    }
}
