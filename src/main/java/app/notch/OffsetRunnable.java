/*
 * Runnable that moves a PrefToggle by a FloatPreference's step, read when it runs. Mode 0
 * subtracts the step and any other mode adds it.
 */
package app.notch;

public final class OffsetRunnable implements Runnable {
    public final int mode;
    public final PrefToggle target;
    public final FloatPreference source;

    public OffsetRunnable(PrefToggle target, FloatPreference source, int mode) {
        this.mode = mode;
        this.target = target;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                PrefToggle target2 = this.target;
                // getClass() makes a null target fail with NullPointerException before the step is
                // read.
                target2.getClass();
                target2.adjustBy(-source.step);
                return;
            }
            default:
                PrefToggle target3 = this.target;
                target3.getClass();
                target3.adjustBy(source.step);
                return;
        }
    }
}
