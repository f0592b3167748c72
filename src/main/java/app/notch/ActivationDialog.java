package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevia.cook.R;

/** The account activation dialog; its button hands the click to the given listener (the preview closes). */
public final class ActivationDialog {
    private ActivationDialog() {
    }

    /** Null when the activity can no longer show a dialog. */
    public static Dialog show(Activity activity, View.OnClickListener listener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(true);
        boolean dark = SiriSettings.isDarkMode(activity);
        LinearLayout content = CookUiHelper.buildOptionDialogLayout(activity, dialog, dark, "激活账号",
                "登录后激活，会员权益才会生效。");
        TextView button = CookUiHelper.createStyledText(activity, "去激活", R.dimen._12sdp, dark ? -1 : -16777216,
                R.font.ios_semi_bold);
        button.setOnClickListener(listener);
        content.addView(button, new LinearLayout.LayoutParams(-2, -2));
        CookUiHelper.showStyledDialog(dialog);
        return dialog;
    }
}
