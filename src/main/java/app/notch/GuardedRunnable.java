/*
 * Runnable holding a task and a BindingHost. Modes 0 and 1 hand the task to owner.post. Any other
 * mode runs it only if owner.isValid() is true and calls cancel() otherwise.
 */
package app.notch;

public final class GuardedRunnable implements Runnable {
    public final int mode;
    public final BindingHost owner;
    public final Runnable task;

    public GuardedRunnable(BindingHost owner, Runnable task, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.owner.post(this.task);
                return;
            case 1:
                this.owner.post(this.task);
                return;
            default: {
                Runnable task2 = this.task;
                BindingHost owner2 = this.owner;
                if (!owner2.isValid()) {
                    owner2.cancel();
                    return;
                }
                try {
                    task2.run();
                    return;
                } catch (Exception error) {
                    owner2.complete(false, error);
                    return;
                }
            }
        }
    }
}
