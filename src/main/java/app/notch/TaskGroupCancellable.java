/*
 * Removes one listener from a shared group on the main thread, checked first by checkMainThread.
 * When the last listener leaves while work is pending, every active action is cancelled and the
 * group is released.
 */
package app.notch;

import java.util.ArrayList;

public final class TaskGroupCancellable implements Cancelable {
    public final MultiNotifPage group;
    public final ErrorDispatcher callback;
    public boolean cancelled;

    public TaskGroupCancellable(MultiNotifPage group, ErrorDispatcher callback) {
        this.group = group;
        this.callback = callback;
    }

    @Override
    public final void cancel() {

        MultiNotifPage.checkMainThread();
        cancelled = true;
        group.listeners.remove(this);
        if (group.listeners.isEmpty() && group.pending) {

            // Iterating over a copy keeps the loop valid if an action's cancel changes
            // activeActions.
            for (Object action : new ArrayList<>(group.activeActions)) {
                ((Cancelable) action).cancel();
            }
            group.activeActions.clear();
            group.pending = false;
            group.release();
        }
    }
}
