/*
 * One-shot runnable that first removes itself from its owner's watchdog collection and then passes
 * the wrapped action to the owner's runIfCurrent. Because removal comes first, the entry is gone
 * even if the action throws.
 */
package app.notch;

import android.view.View;

public final class DeferredViewAction2 implements Runnable {

    public final View view;

    public final Runnable action;

    public final BluetoothMotionController owner;

    public DeferredViewAction2(BluetoothMotionController callhandler, View view, Runnable runnable) {
        this.owner = callhandler;
        this.view = view;
        this.action = runnable;
    }

    @Override
    public final void run() {
        BluetoothMotionController v = this.owner;
        v.watchdogs.remove(this);
        v.runIfCurrent(this.action);
    }
}
