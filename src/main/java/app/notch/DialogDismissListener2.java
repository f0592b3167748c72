/*
 * Handles a SIM-picker dialog's dismissal. The host's pending SIM listener is taken and cleared
 * only while this dialog is still the host's current SIM dialog. The SIM list is then released and
 * the listener detached, and the taken listener runs only if the host is still active.
 */
package app.notch;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import cook.feature.calls.ui.CallActionWindows;

public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final Dialog dialog;
    public final CallActionWindows host;
    public final SimAdapter callback;
    public final RecyclerView recyclerView;

    public DialogDismissListener2(CallActionWindows callActionWindows, Dialog dialog, RecyclerView recyclerView, SimAdapter simAdapter) {
        this.host = callActionWindows;
        this.dialog = dialog;
        this.recyclerView = recyclerView;
        this.callback = simAdapter;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // A stale dialog from an earlier picker leaves the host's newer dialog and listener
        // untouched.
        boolean z = this.host.simDialog == this.dialog;
        QuickContactRunnable simListener = z ? this.host.simListener : null;
        if (z) {
            this.host.simDialog = null;
            this.host.simListener = null;
        }
        this.host.releaseSimList(this.recyclerView, this.callback);
        // Detaches itself so the listener does not keep the host, adapter and list reachable after
        // the dismiss.
        this.dialog.setOnDismissListener(null);
        if (simListener != null && this.host.isActive()) {
            simListener.run();
        }
    }
}
