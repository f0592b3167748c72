/*
 * Clears a SliderBinding's prompt flag and resyncs its value. Mode 0 first passes pendingValue to
 * valueSetter when the binding can interact; any other mode only clears the flag and syncs.
 */
package app.notch;

public final class DelayedTaskRunnable implements Runnable {
    public final int mode;
    public final SliderBinding task;

    public DelayedTaskRunnable(SliderBinding binding, int flag) {
        this.mode = flag;
        this.task = binding;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                this.task.isPromptShown = false;
                if (this.task.canInteract()) {
                    this.task.valueSetter.accept(this.task.pendingValue);
                }

                // syncValue runs even when canInteract failed and the pending value was not
                // applied.
                this.task.syncValue();
                return;
            default:
                this.task.isPromptShown = false;
                this.task.syncValue();
        }
    }
}
