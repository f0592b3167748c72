/*
 * Builds and shows the permission-flow dialogs (accessibility, privacy, all-set and
 * setting-denied) for one Activity. Each show method first returns if the activity is gone and
 * dismisses the previous dialog of the same kind. It then builds a new dialog with createDialog or
 * an AlertDialog builder, wires its buttons and passes it to showDialog, which records it. release
 * marks the controller destroyed and dismisses every recorded dialog; after that, each show method
 * returns without showing anything.
 */
package app.notch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView;
import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Controller диалогов разрешений accessibility и privacy.
 */
public final class PermissionDialogs2 {
    public final Activity activity;
    /**
     * Every dialog passed to showDialog, kept so release can dismiss them all.
     */
    public final ArrayList dialogs = new ArrayList();
    /**
     * Set once by release. isActivityGone treats it like a finished activity.
     */
    public boolean destroyed;
    public Dialog accessibilityDialog;
    public Dialog privacyDialog;
    public Dialog allSetDialog;
    public Dialog settingDenyDialog;
    public PermissionDialogs2(Activity activity) {
        if (activity == null) throw new IllegalArgumentException("Permission activity is required");
        this.activity = activity;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) dialog.dismiss();
    }

    public boolean isActivityGone() {
        // Checked by every show method before any dialog is built.
        return destroyed || activity.isFinishing() || activity.isDestroyed();
    }

    public static View findView(View root, int id) {
        View child = root.findViewById(id);
        // A missing view fails fast with IllegalStateException naming the id, instead of returning
        // null to callers that cast and use it.
        if (child == null) throw new IllegalStateException(StringFormatter.appendInt(id, "Missing original permission dialog view: "));
        return child;
    }

    public static View findDialogView(Dialog dialog, int id) {
        View child = dialog.findViewById(id);
        if (child == null) throw new IllegalStateException(StringFormatter.appendInt(id, "Missing original permission dialog view: "));
        return child;
    }

    public static void setDialogText(Dialog dialog, int id, String text) {
        TextView view = (TextView) findDialogView(dialog, id);
        if (view instanceof MyLanguageTextView) ((MyLanguageTextView) view).setResId(0);
        view.setText(text);
    }

    /**
     * Walks the view tree depth-first and cancels every LottieAnimationView found at any level.
     */
    public static void stopAnimations(View view) {
        if (view instanceof LottieAnimationView) ((LottieAnimationView) view).cancelAnimation();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) stopAnimations(group.getChildAt(i));
        }
    }

    public Dialog createDialog(int layoutId, int gravity, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
        dialog.requestWindowFeature(1);
        dialog.setContentView(layoutId);
        // Dialogs are cancelable by default, so only the false case needs a call.
        if (!cancelable) dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The transparent background
            // leaves only the layout's own drawing visible.
            window.setLayout(-1, -2);
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            // Flag 2 is FLAG_DIM_BEHIND, which makes the 0.82 dim amount take effect;
            // setAttributes then applies the changed gravity.
            window.addFlags(2);
            window.setDimAmount(0.82f);
            window.setAttributes(params);
        }
        return dialog;
    }

    public void showDialog(Dialog dialog) {
        // The dialog is recorded before show, so release can dismiss it even while it is showing.
        dialogs.add(dialog);
        dialog.setOnDismissListener(new DismissHandler(this, 5, dialog));
        dialog.show();
    }

    public void showAccessibilityDialog(boolean deninedByAndroid13, Runnable onSetting) {
        if (isActivityGone()) return;
        dismissDialog(accessibilityDialog);
        Dialog dialog = createDialog(R.layout.layout_accessibility, Gravity.CENTER, true);
        accessibilityDialog = dialog;
        // Literal strings replace the layout's texts; setDialogText throws IllegalStateException
        // if the layout lacks the id.
        setDialogText(dialog, R.id.txtDesc, "\u8d85\u7ea7\u5c9bPro\u9700\u8981\u5f00\u542f\u65e0\u969c\u788d\u670d\u52a1\uff0c\u624d\u80fd\u5728\u5c4f\u5e55\u9876\u90e8\u663e\u793a\u8d85\u7ea7\u5c9b\u3002\n\n1. \u70b9\u201c\u524d\u5f80\u8bbe\u7f6e\u201d\uff0c\u8fdb\u5165\u7cfb\u7edf\u65e0\u969c\u788d\u9875\u9762\uff0c\u5728\u201c\u5df2\u4e0b\u8f7d\u7684\u5e94\u7528\u201d\uff08\u90e8\u5206\u673a\u578b\u53eb\u201c\u66f4\u591a\u5df2\u4e0b\u8f7d\u7684\u670d\u52a1\u201d\uff09\u91cc\u70b9\u201c\u8d85\u7ea7\u5c9bPro\u201d\u3002\n2. \u6253\u5f00\u5f00\u5173\uff0c\u5728\u7cfb\u7edf\u63d0\u793a\u91cc\u70b9\u201c\u5141\u8bb8\uff0f\u786e\u5b9a\u201d\u3002\n3. \u7cfb\u7edf\u5141\u8bb8\u65f6\u4f1a\u81ea\u52a8\u56de\u5230\u672c\u9875\uff1b\u6ca1\u6709\u81ea\u52a8\u56de\u6765\uff0c\u5c31\u6309\u8fd4\u56de\u952e\u56de\u5230\u672c\u9875\uff0c\u5f00\u5173\u4f1a\u81ea\u52a8\u53d8\u6210\u5df2\u5f00\u542f\u3002");
        setDialogText(dialog, R.id.txtPositive, "\u524d\u5f80\u8bbe\u7f6e");
        findDialogView(dialog, R.id.txtHintAcceb).setVisibility(deninedByAndroid13 ? View.VISIBLE : View.GONE);
        findDialogView(dialog, R.id.txtNegative).setOnClickListener(new DismissClickListener(dialog, 6));
        // The negative button only dismisses, while the positive one hands the dialog and
        // onSetting to DialogClickListener.
        findDialogView(dialog, R.id.txtPositive).setOnClickListener(new DialogClickListener(dialog, onSetting, 1));
        showDialog(dialog);
    }

    public Dialog showAllSetDialog(Runnable onSetting) {
        if (isActivityGone()) return null;
        dismissDialog(allSetDialog);
        // Clearing the field before building keeps it from pointing at a dismissed dialog if
        // createDialog throws.
        allSetDialog = null;
        Dialog dialog = createDialog(R.layout.dialog_all_set, Gravity.CENTER, false);
        allSetDialog = dialog;
        findDialogView(dialog, R.id.btnContinueToApp).setOnClickListener(new DialogClickListener(dialog, onSetting, 0));
        showDialog(dialog);
        return dialog;
    }

    /**
     * Returns null when the activity is gone. fallbackService picks the platform AlertDialog over
     * the AppCompat one, and cancelable controls back and outside-touch dismissal.
     */
    public Dialog showDenyDialog(Action action, String message, boolean fallbackService, boolean cancelable) {
        if (isActivityGone()) return null;
        dismissDialog(settingDenyDialog);
        View msgView = LayoutInflater.from(activity).inflate(R.layout.dialog_setting_deny, null);
        TextView title = (TextView) findView(msgView, R.id.txtTitle);
        TextView desc = (TextView) findView(msgView, R.id.txtDesc);
        TextView positive = (TextView) findView(msgView, R.id.txtPositive);
        TextView negative = (TextView) findView(msgView, R.id.txtNegative);
        title.setText("Permission Needed!");
        desc.setText(message);
        // The txtPositive view is labelled Cancel and only dismisses, while txtNegative is
        // labelled Setting and runs the action through ClickDispatcher3.
        positive.setText("Cancel");
        negative.setText("Setting");
        Dialog dialog;
        if (fallbackService) {
            dialog = new AlertDialog.Builder(activity).setView(msgView).create();
        } else {
            dialog = new androidx.appcompat.app.AlertDialog.Builder(activity).setView(msgView).create();
        }
        // Stored before show so a later call can dismiss this one first.
        settingDenyDialog = dialog;
        dialog.setCancelable(cancelable);

        Window window = dialog.getWindow();
        if (window != null) {
            // Only the background is changed here; size and dim keep AlertDialog's defaults,
            // unlike dialogs from createDialog.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        positive.setOnClickListener(new DismissClickListener(dialog, 7));
        negative.setOnClickListener(new ClickDispatcher3(action, dialog, 28));
        showDialog(dialog);
        return dialog;
    }

    public void showPrivacyDialog(Runnable onSettings, Runnable onContinue) {
        if (isActivityGone()) return;
        dismissDialog(privacyDialog);
        // This dialog sits at the bottom, while the others are centered.
        Dialog dialog = createDialog(R.layout.dialog_privacy_respect, Gravity.BOTTOM, false);
        privacyDialog = dialog;
        // The close icon runs onSettings and the understand button runs onContinue. The dialog is
        // not cancelable, so back and outside touches do not dismiss it.
        findDialogView(dialog, R.id.imgCloseDialog).setOnClickListener(new DialogClickListener(dialog, onSettings, 2));
        findDialogView(dialog, R.id.btnDialogUndestand).setOnClickListener(new DialogClickListener(dialog, onContinue, 3));
        showDialog(dialog);
    }

    public void release() {
        // Repeated calls do nothing after the first.
        if (destroyed) {
            return;
        }
        destroyed = true;
        // Iterates a copy, so dismiss listeners that change dialogs during the loop cannot disturb
        // the iteration. The list and all dialog fields are cleared afterwards.
        Iterator iterator = new ArrayList(dialogs).iterator();
        while (iterator.hasNext()) dismissDialog((Dialog) iterator.next());
        dialogs.clear();
        accessibilityDialog = null;
        privacyDialog = null;
        allSetDialog = null;
        settingDenyDialog = null;
    }

}
