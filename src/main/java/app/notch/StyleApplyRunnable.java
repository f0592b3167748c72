/*
 * Runnable that applies a named style to its TaggedHolder: kind 0 applies "glass", kind 1 applies
 * "edge" and any other kind applies "dual".
 */
package app.notch;

public final class StyleApplyRunnable implements Runnable {
    public final int kind;
    public final TaggedHolder target;

    public StyleApplyRunnable(TaggedHolder orbRenderer, int i) {
        this.kind = i;
        this.target = orbRenderer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                target.applyStyle("glass");
                return;
            case 1:
                target.applyStyle("edge");
                return;
            default:
                target.applyStyle("dual");
                return;
        }
    }
}
