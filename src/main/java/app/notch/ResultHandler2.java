/*
 * Result callback for a NotchFeatureHelper whose three modes behave alike: each reads the helper's
 * controller and returns without acting on the value or the exception.
 */
package app.notch;

import java.util.concurrent.CancellationException;

public final class ResultHandler2 implements ResultCallback12 {
    public final int mode;
    public final NotchFeatureHelper owner;

    public ResultHandler2(NotchFeatureHelper notchFeatureHelper, int mode) {
        this.mode = mode;
        this.owner = notchFeatureHelper;
    }

    @Override
    public final void onResult(Object value, Exception exc) {
        // Void has no instances, so any non-null value throws ClassCastException here.
        Void result = (Void) value;
        int mode = this.mode;
        NotchFeatureHelper notchFeatureHelper = this.owner;
        switch (mode) {
            case 0:
                // getClass on a null controller throws NullPointerException; apart from the cast
                // above, that is the only effect this path can have.
                notchFeatureHelper.controller.getClass();
                if (exc != null) {
                    boolean cancelled = exc instanceof CancellationException;
                    return;
                }
                return;
            case 1:
                notchFeatureHelper.controller.getClass();
                if (exc != null) {
                    boolean cancelled2 = exc instanceof CancellationException;
                    return;
                }
                return;
            default:
                notchFeatureHelper.controller.getClass();
                if (exc != null) {
                    boolean cancelled3 = exc instanceof CancellationException;
                    return;
                }
                return;
        }
    }
}
