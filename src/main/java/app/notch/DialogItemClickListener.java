/*
 * Forwards an item click in a dialog list to the host's click listener with the clicked position,
 * then closes the dialog unless the list is single-choice.
 */
package app.notch;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertParams host;
    public final AlertDialogController dialog;

    public DialogItemClickListener(AlertParams host, AlertDialogController dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        AlertParams alertParams = this.host;
        DialogInterface.OnClickListener listener = alertParams.onClickListener;
        // View and id are not used. The dialog passed on comes from the controller, not from the
        // parent view.
        listener.onClick(this.dialog.dialog, position);
        if (!alertParams.isSingleChoice) {
            this.dialog.dialog.dismiss();
        }
    }
}
