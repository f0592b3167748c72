/*
 * Adapts a dialog's cancel event to an optional Runnable, running it on each cancel and doing
 * nothing when no Runnable was given.
 */
package app.notch;

import android.content.DialogInterface;

/**
 * DialogInterface.OnCancelListener implementation that delegates to a Runnable.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final Runnable callback;

    public DialogCancelListener(Runnable cancellable) {
        this.callback = cancellable;
    }

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
        Runnable runner = this.callback;
        if (runner != null) {
            runner.run();
        }
	}
}
