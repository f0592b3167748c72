/*
 * Builds a fresh object from the NativeScene on each get(), passing the stored ResultDispatcher to
 * the factory chosen by kind. Nothing is cached between calls.
 */
package app.notch;

import java.util.function.Supplier;

/**
 * Calls a NativeScene factory on every get(). Kinds 0/5, 1/6, 2/7 and 3/9 call the same factory, 8
 * calls the music scope, and any other value, including negatives, takes the flashlight page out.
 */
public final class ValueSupplier2 implements Supplier {
    public final int kind;

    public final ResultDispatcher request;

    public final NativeScene scene;

    public ValueSupplier2(NativeScene controller, ResultDispatcher requestIn, int kindIn) {
        this.kind = kindIn;
        this.scene = controller;
        this.request = requestIn;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return this.scene.newCallOwner(this.request);
            case 1:
                return this.scene.newSimpleOwner(this.request);
            case 2:
                return this.scene.newWeatherLifecycle(this.request);
            case 3:
                return this.scene.newSourceScope(this.request);
            // Kind 4 calls newLoopOwner, a factory that no other kind reaches.
            case 4:
                return this.scene.newLoopOwner(this.request);
            case 5:
                return this.scene.newCallOwner(this.request);
            case 6:
                return this.scene.newSimpleOwner(this.request);
            case 7:
                return this.scene.newWeatherLifecycle(this.request);
            case 8:
                return this.scene.newMusicScope(this.request);
            case 9:
                return this.scene.newSourceScope(this.request);
            // Values outside 0 to 9, negatives included, fall through to newTaskScope; kind 12 and
            // kind -1 both end up here.
            default:
                return this.scene.newTaskScope(this.request);
        }
    }
}
