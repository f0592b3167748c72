/*
 * Runnable that steps the slider's volume down by one for mode 0 and up by one for any other mode.
 */
package app.notch;

public final class SignalRunnable implements Runnable {
    public final int mode;
    public final SiriSliderBinding owner;

    public SignalRunnable(SiriSliderBinding siriSliderBinding, int i) {
        this.mode = i;
        this.owner = siriSliderBinding;
    }

    @Override
    public final void run() {
        SiriSliderBinding siriSliderBinding = this.owner;
        // Any nonzero mode, not only 1, steps upward.
        switch (this.mode) {
            case 0:
                siriSliderBinding.stepVolume(-1);
                return;
            default:
                siriSliderBinding.stepVolume(1);
                return;
        }
    }
}
