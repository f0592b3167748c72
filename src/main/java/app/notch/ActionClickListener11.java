/*
 * Closes a dialog on click and then, if the activity still exists and is not finishing, checks
 * membership for the stored package. A member goes to the membership branch; anyone else starts a
 * payment with the stored request code. All four values are fixed at construction.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class ActionClickListener11 implements View.OnClickListener {
    public final Dialog dialog;
    public final Activity activity;
    public final String packageName;
    public final int requestCode;

    public ActionClickListener11(Dialog dialog2, Activity activity2, String packageName2, int requestCode2) {
        this.dialog = dialog2;
        this.activity = activity2;
        this.packageName = packageName2;
        this.requestCode = requestCode2;
    }

    @Override
    public final void onClick(View view) {
        // The dismissal comes before the activity check, so the dialog closes even when the
        // activity is null or finishing.
        dialog.dismiss();
        Activity activity2 = this.activity;
        String packageName2 = this.packageName;
        if (activity2 != null && !activity2.isFinishing()) {
            // A lifetime member gets the membership notice and a service restart; otherwise it
            // starts the membership payment with requestCode.
            if (CookLauncherUtils.hasMembership(activity2, packageName2)) {
                CookLauncherUtils.showPaymentGate(activity2);
                Preconditions.initServices(activity2);
                return;
            }
            AppHolder.startMembershipPayment(activity2, packageName2, this.requestCode);
        }
    }
}
