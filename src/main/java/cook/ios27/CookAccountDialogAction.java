/*
 * Click handler for a dialog button that dismisses the dialog if it is showing. Only when built
 * with continueLogin and while the activity is not finishing does it continue the login through
 * CookAccountManager.
 */
package cook.ios27;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class CookAccountDialogAction implements View.OnClickListener {
    private final Activity activity;
    private final Dialog dialog;
    private final boolean continueLogin;

    CookAccountDialogAction(Activity activity, Dialog dialog, boolean continueLogin) {
        this.activity = activity;
        this.dialog = dialog;
        this.continueLogin = continueLogin;
    }

    @Override
    public void onClick(View ignored) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Dismissal happens first, so it still runs when continuing is skipped.
        if (!continueLogin || activity == null || activity.isFinishing()) return;
        CookAccountManager.continueWechatLogin(activity);
    }
}
