package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** A plan row of the VIP dialog: the tap closes the dialog and starts the payment for that plan. */
public final class RowClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Activity activity;
    public final String plan;
    public final int entry;

    public RowClickListener(Dialog dialog, Activity activity, String plan, int entry) {
        this.dialog = dialog;
        this.activity = activity;
        this.plan = plan;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        AppHolder.startMembershipPayment(activity, plan, entry);
    }
}
