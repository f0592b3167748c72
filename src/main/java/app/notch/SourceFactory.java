/*
 * Builds a cancelable task for a scene by submitting a condition built from the key together with
 * a supplier that wraps the scene and the dispatcher. The mode only picks the number given to that
 * supplier: modes 0 through 9 pass mode plus one, and any other mode passes 0. Modes 2, 3, 5 and 8
 * also fail with NullPointerException on a null key before the condition is built.
 */
package app.notch;

import java.util.Objects;

public final class SourceFactory implements TaskFactory {
    public final int mode;
    public final NativeScene owner;
    public final RecordingTask key;

    public SourceFactory(NativeScene nativeScene, RecordingTask recordingTask, int mode) {
        this.mode = mode;
        this.owner = nativeScene;
        this.key = recordingTask;
    }

    @Override
    public final Cancelable createTask(ResultDispatcher rxSource) {
        switch (this.mode) {
            case 0:
                NativeScene scene = this.owner;
                // getClass only dereferences the scene, so a null owner fails with
                // NullPointerException before submit.
                scene.getClass();
                RecordingTask task = this.key;
                // The value from submit is cast to Cancelable, so a result of any other type
                // throws ClassCastException here.
                return (Cancelable) scene.submit(new ConditionCheck(task, 27), new DelegatingSupplier(scene, rxSource, 1));
            case 1:
                NativeScene scene2 = this.owner;
                scene2.getClass();
                RecordingTask task2 = this.key;
                return (Cancelable) scene2.submit(new ConditionCheck(task2, 27), new DelegatingSupplier(scene2, rxSource, 2));
            case 2:
                NativeScene scene3 = this.owner;
                scene3.getClass();
                RecordingTask task3 = this.key;
                // This mode and modes 3, 5 and 8 reject a null key up front; the other modes pass
                // it into the condition as is.
                Objects.requireNonNull(task3);
                return (Cancelable) scene3.submit(new ConditionCheck(task3, 27), new DelegatingSupplier(scene3, rxSource, 3));
            case 3:
                NativeScene scene4 = this.owner;
                scene4.getClass();
                RecordingTask task4 = this.key;
                Objects.requireNonNull(task4);
                return (Cancelable) scene4.submit(new ConditionCheck(task4, 27), new DelegatingSupplier(scene4, rxSource, 4));
            case 4:
                NativeScene scene5 = this.owner;
                scene5.getClass();
                RecordingTask task5 = this.key;
                return (Cancelable) scene5.submit(new ConditionCheck(task5, 27), new DelegatingSupplier(scene5, rxSource, 5));
            case 5:
                NativeScene scene6 = this.owner;
                scene6.getClass();
                RecordingTask task6 = this.key;
                Objects.requireNonNull(task6);
                return (Cancelable) scene6.submit(new ConditionCheck(task6, 27), new DelegatingSupplier(scene6, rxSource, 6));
            case 6:
                NativeScene scene7 = this.owner;
                scene7.getClass();
                RecordingTask task7 = this.key;
                return (Cancelable) scene7.submit(new ConditionCheck(task7, 27), new DelegatingSupplier(scene7, rxSource, 7));
            case 7:
                NativeScene scene8 = this.owner;
                scene8.getClass();
                RecordingTask task8 = this.key;
                return (Cancelable) scene8.submit(new ConditionCheck(task8, 27), new DelegatingSupplier(scene8, rxSource, 8));
            case 8:
                NativeScene scene9 = this.owner;
                scene9.getClass();
                RecordingTask task9 = this.key;
                Objects.requireNonNull(task9);
                return (Cancelable) scene9.submit(new ConditionCheck(task9, 27), new DelegatingSupplier(scene9, rxSource, 9));
            case 9:
                NativeScene scene10 = this.owner;
                scene10.getClass();
                RecordingTask task10 = this.key;
                return (Cancelable) scene10.submit(new ConditionCheck(task10, 27), new DelegatingSupplier(scene10, rxSource, 10));
            default:
                NativeScene scene11 = this.owner;
                scene11.getClass();
                RecordingTask task11 = this.key;
                // Any mode outside 0 to 9, negative values included, lands here with supplier
                // number 0.
                return (Cancelable) scene11.submit(new ConditionCheck(task11, 27), new DelegatingSupplier(scene11, rxSource, 0));
        }
    }
}
