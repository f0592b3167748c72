/*
 * Dismiss listener that tears down one of three dialogs, chosen by kind, so the dismissed dialog's
 * views and listeners no longer point back at their owner. Kind 0 clears a call-actions bottom
 * sheet, kind 1 a quick-contact confirm dialog that may also finish its activity, and any other
 * kind a themed dialog's click targets. Each branch ends by removing this listener from its own
 * dialog.
 */
package app.notch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.zentenix.notchscreenview.customthemeviews.MyThemeLinearLayout;
import com.telrevia.cook.R;

import cook.feature.calls.ui.CallActionWindows;
import cook.feature.calls.ui.CookQuickContactActivity;

public final class DismissListener2 implements DialogInterface.OnDismissListener {
    public final KeyEvent.Callback viewRef;
    public final int kind;
    public final Object dialogRef;
    public final Object target;

    public DismissListener2(Object target, Object dialogRef, KeyEvent.Callback viewRef, int kind) {
        this.kind = kind;
        this.target = target;
        this.dialogRef = dialogRef;
        this.viewRef = viewRef;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                CallActionWindows callActionWindows = (CallActionWindows) target;
                BottomSheetDialog sheetDialog = callActionWindows.whatsAppSheet;
                BottomSheetDialog dismissedSheet = (BottomSheetDialog) dialogRef;
                // Owner fields are cleared only if they still point at the dismissed sheet and
                // view, so a newer sheet shown in the meantime keeps its references.
                if (sheetDialog == dismissedSheet) {
                    callActionWindows.whatsAppSheet = null;
                }
                View view = callActionWindows.whatsAppView;
                View sheetView = (View) viewRef;
                if (view == sheetView) {
                    callActionWindows.whatsAppView = null;
                }
                // Buttons are looked up by name; any that the sheet view lacks come back null and
                // are skipped.
                for (String str : new String[]{"btnWhatsApp", "btnWhatsAppBusiness", "btnClose"}) {
                    View button = CallActionWindows.findViewByName(sheetView, str);
                    if (button != null) {
                        button.setOnClickListener(null);
                    }
                }
                dismissedSheet.setOnDismissListener(null);
                return;
            case 1:
                final CookQuickContactActivity cookQuickContactActivity = (CookQuickContactActivity) target;
                Dialog confirmDialog = (Dialog) dialogRef;
                // Same identity check as for the sheet: fields that now belong to a replacement
                // dialog stay intact.
                if (cookQuickContactActivity.confirmDialog == confirmDialog) {
                    cookQuickContactActivity.confirmDialog = null;
                    cookQuickContactActivity.confirmDialogView = null;
                }
                View dialogView = (View) viewRef;
                dialogView.findViewById(R.id.txtPositive).setOnClickListener(null);
                dialogView.findViewById(R.id.txtNegative).setOnClickListener(null);
                confirmDialog.setOnDismissListener(null);
                // Whether dismissal also closes the activity is left to the activity itself.
                if (cookQuickContactActivity.shouldFinishOnDismiss()) {
                    cookQuickContactActivity.finish();
                    return;
                }
                return;
            default:
                ((ImageView) target).setOnClickListener(null);
                // In this branch dialogRef holds the array of themed rows and viewRef holds the
                // dialog.
                for (MyThemeLinearLayout myThemeLinearLayout : (MyThemeLinearLayout[]) dialogRef) {
                    myThemeLinearLayout.setOnClickListener(null);
                }
                ((Dialog) viewRef).setOnDismissListener(null);
                return;
        }
    }
}
