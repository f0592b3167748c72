package app.notch;

import java.lang.ref.WeakReference;

/**
 * A weak reference to the island scene a music state slot belongs to, with the slot's kind (2 while
 * the controller is being built, 4 once it is bound to its scene).
 */
public final class ViewRef2 {
    public final int kind;
    public final WeakReference<NativeScene> host;

    public ViewRef2(int kind) {
        this.kind = kind;
        this.host = new WeakReference<>(null);
    }

    public ViewRef2(NativeScene host, int kind) {
        this.kind = kind;
        this.host = new WeakReference<>(host);
    }

    /** The scene, or null before binding or once it is gone. */
    public NativeScene get() {
        return host.get();
    }
}
