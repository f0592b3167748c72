/*
 * Builds and starts an ActionState lazily when get() is called, wired in one of two ways fixed by
 * the constructor that ran. Both branches create the ActionState, start it with a PageRunnable
 * built from the stored dependencies, and return that state. The dependency fields are typed
 * Object and cast back in get(), so each branch must read them as its constructor stored them.
 */
package app.notch;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public final class DeferredSupplier implements Supplier {
    public final int mode;
    public final Object dependencyA;
    public final Object dependencyB;
    public final Object dependencyC;
    public final NativeScene host;
    public final boolean flag;
    public final ResultCallback12 callback;

    public DeferredSupplier(NativeScene host, LoadCompletionCallback callback, boolean flag, ValidityCheck a, CallbackDispatcher b, CallbackDispatcher c) {
        // Mode 0: dependencyA is a ValidityCheck and B and C are CallbackDispatchers. The
        // ActionState is created with false, and flag goes only to the PageRunnable.
        this.mode = 0;
        this.host = host;
        this.callback = callback;
        this.flag = flag;
        this.dependencyA = a;
        this.dependencyB = b;
        this.dependencyC = c;
    }

    public DeferredSupplier(NativeScene host, boolean flag, ResultCallback12 callback, ConstantSupplier a, NotificationActionTask b, BooleanSupplier c) {
        // Mode 1: A is a ConstantSupplier, B a NotificationActionTask and C a BooleanSupplier.
        // Flag is given both to the ActionState and to the PageRunnable.
        this.mode = 1;
        this.host = host;
        this.flag = flag;
        this.callback = callback;
        this.dependencyA = a;
        this.dependencyB = b;
        this.dependencyC = c;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // Only the two constructors set mode, to 0 or 1, so every value other than 0 takes the
        // default branch.
        switch (mode) {
            case 0: {
                NativeScene host = this.host;
                LoadCompletionCallback callback = (LoadCompletionCallback) this.callback;
                ActionState actionState = new ActionState(host, false, callback);
                ValidityCheck a = (ValidityCheck) this.dependencyA;
                CallbackDispatcher b = (CallbackDispatcher) this.dependencyB;
                CallbackDispatcher c = (CallbackDispatcher) this.dependencyC;
                boolean flag = this.flag;
                actionState.start(new PageRunnable(b, c, a, actionState, host, flag));
                return actionState;
            }
            default: {
                NativeScene host2 = this.host;
                ResultCallback12 callback2 = this.callback;
                boolean flag = this.flag;
                ActionState actionState2 = new ActionState(host2, flag, callback2);
                ConstantSupplier helper = (ConstantSupplier) this.dependencyA;
                NotificationActionTask scheduler = (NotificationActionTask) this.dependencyB;
                BooleanSupplier owner = (BooleanSupplier) this.dependencyC;
                // The TaskRunnable3 shares actionState2 and the same dependencies, and is handed
                // into the PageRunnable beside them.
                TaskRunnable3 r = new TaskRunnable3(host2, helper, actionState2, scheduler, owner, 3);
                actionState2.start(new PageRunnable(host2, flag, helper, r, actionState2, owner, scheduler));
                return actionState2;
            }
        }
    }
}
