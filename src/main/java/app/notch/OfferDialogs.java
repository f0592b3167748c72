package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevia.cook.R;

/** The membership offer dialog (shown here as the debug preview of DialogTask): a caption and a button that only closes it. */
public final class OfferDialogs {
    private OfferDialogs() {
    }

    public static Dialog showMembershipOffer(Activity activity, String caption) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(true);
        boolean dark = SiriSettings.isDarkMode(activity);
        LinearLayout content = CookUiHelper.buildOptionDialogLayout(activity, dialog, dark, "会员优惠", caption);
        TextView button = CookUiHelper.createStyledText(activity, "知道了", R.dimen._12sdp, dark ? -1 : -16777216,
                R.font.ios_semi_bold);
        button.setOnClickListener(new DismissClickListener(dialog, 2));
        content.addView(button, new LinearLayout.LayoutParams(-2, -2));
        CookUiHelper.showStyledDialog(dialog);
        return dialog;
    }
}
