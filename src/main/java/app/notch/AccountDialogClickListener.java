package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Buttons of the WeChat login dialog. Built as (dialog, activity) it confirms: the dialog closes
 * and a WeChat login session is requested on a background thread. Built as (activity, dialog) it
 * only closes the dialog.
 */
public final class AccountDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ActivityReference activityRef;
    public final boolean confirm;

    public AccountDialogClickListener(Dialog dialog, ActivityReference activityRef) {
        this.dialog = dialog;
        this.activityRef = activityRef;
        this.confirm = true;
    }

    public AccountDialogClickListener(ActivityReference activityRef, Dialog dialog) {
        this.dialog = dialog;
        this.activityRef = activityRef;
        this.confirm = false;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (!confirm) {
            return;
        }
        Activity activity = activityRef.get();
        if (!Membership.isActivityAlive(activity)) {
            return;
        }
        // One login request at a time; the request clears the flag when it ends. The bumped
        // counter makes any older request's result stale.
        if (!ActivityStack.resuming.compareAndSet(false, true)) {
            return;
        }
        long request = ActivityStack.verifyCounter.incrementAndGet();
        new Thread(new DelayedTask5(activity.getApplicationContext(), request, activityRef),
                "cook-account-wechat-login").start();
    }
}
