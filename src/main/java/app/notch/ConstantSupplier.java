/*
 * Returns a static value chosen by kind, read at each get call: 0 gives RenderHelper.cachedTag, 1
 * gives Haptics.pendingQueue, and any other kind gives null.
 */
package app.notch;

import java.util.function.Supplier;

public final class ConstantSupplier implements Supplier<Object> {
    public final int kind;

    public ConstantSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 0: return RenderHelper.cachedTag;
            case 1: return Haptics.pendingQueue;
            default: return null;
        }
    }
}
