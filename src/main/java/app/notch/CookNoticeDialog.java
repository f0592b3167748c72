/*
 * Shows at most one confirmation dialog at a time for an anchor view's activity, and reports the
 * dialog's end back to the caller. showConfirmDialog builds the dialog from named resources and
 * stores onCancel as the pending dismissal callback. While the dialog is up, an attach-state
 * listener stays on the anchor and activity lifecycle callbacks stay registered. onDialogDismissed
 * is the single teardown point: it forgets the dialog, unregisters those listeners and runs the
 * stored callback once.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public final class CookNoticeDialog {
    public final ViewAttachListener attachListener = new ViewAttachListener(this, 9);
    public final Activity activity;
    public final View anchor;
    public final ActivityCallbacks lifecycleCallbacks = new ActivityCallbacks(this, 1);
    public Dialog dialog;
    public boolean listening;
    public Runnable onDismiss;

    /**
     * Looks up a resource by name in the activity's own package; getIdentifier returns 0 when
     * nothing matches.
     */
    public final int resourceId(String name, String _defType) {
        return activity.getResources().getIdentifier(name, _defType, activity.getPackageName());
    }

    public final void dismissDialog() {
        Dialog current = dialog;
        if (current == null) return;

        // Cleanup runs right away instead of waiting for the dismiss listener; once dialog is
        // cleared, any later call for this dialog returns early.
        current.dismiss();
        onDialogDismissed(current);
    }

    public final boolean isAnchorAttached() {
        // The null check covers an anchor whose context yielded no activity.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && anchor.isAttachedToWindow();
    }

    public final void onDialogDismissed(Dialog owner) {
        // Ignores the dismissal of a dialog that was already replaced or torn down.
        if (dialog != owner) return;

        dialog = null;
        // The callback is cleared before it runs, so it fires at most once per dialog.
        Runnable callback = onDismiss;
        onDismiss = null;

        // listening is set only after registration, so unregistering runs only for listeners that
        // were actually added.
        if (listening) {
            listening = false;
            anchor.removeOnAttachStateChangeListener(attachListener);
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        if (callback != null) {
            callback.run();
        }
    }

    public final void showConfirmDialog(String title, String message, String negativeText, String primaryText, Runnable onConfirm, Runnable onCancel) {
        if (dialog != null && dialog.isShowing()) return;

        // A detached anchor or a finishing activity counts as a cancel and is reported
        // immediately.
        if (!isAnchorAttached()) {
            onCancel.run();
            return;
        }

        Activity currentActivity = activity;
        Dialog cookDialog = new Dialog(currentActivity);
        dialog = cookDialog;
        // Stored before the layout is built, so a failure in the try block still reports onCancel
        // when the catch dismisses the dialog.
        onDismiss = onCancel;
        cookDialog.setOnDismissListener(new DismissHandler(this, 3, cookDialog));

        try {
            cookDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            int layoutId = resourceId("dialog_cook_system_island_confirm", "layout");
            cookDialog.setContentView(layoutId);
            cookDialog.setCancelable(true);

            TextView titleView = cookDialog.findViewById(resourceId("cook_system_island_dialog_title", "id"));
            TextView messageView = cookDialog.findViewById(resourceId("cook_system_island_dialog_message", "id"));
            TextView negativeView = cookDialog.findViewById(resourceId("cook_system_island_dialog_negative", "id"));
            TextView positiveView = cookDialog.findViewById(resourceId("cook_system_island_dialog_positive", "id"));

            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);

            messageView.setText(message);
            messageView.setGravity(Gravity.CENTER);


            int blueColorId = currentActivity.getResources().getColor(resourceId("blue", "color"), currentActivity.getTheme());

            negativeView.setText(negativeText);
            negativeView.setTextColor(blueColorId);
            negativeView.setOnClickListener(new ClickDispatcher3(this, cookDialog, 20));

            positiveView.setText(primaryText);
            positiveView.setTextColor(blueColorId);
            positiveView.setOnClickListener(new ActionClickListener6(this, cookDialog, onConfirm, 3));

            cookDialog.show();
            Window window = cookDialog.getWindow();

            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, over a transparent
                // window background.
                window.setLayout(-1, -2);
            }

            listening = true;
            anchor.addOnAttachStateChangeListener(attachListener);
            currentActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (RuntimeException e) {
            dismissDialog();
            Log.w("CookLiquidGlassNotice", "enable notice unavailable", e);
        }
    }

    public CookNoticeDialog(View anchor) {
        this.anchor = anchor;
        activity = SiriSettings.findActivity(anchor.getContext());
    }
}
