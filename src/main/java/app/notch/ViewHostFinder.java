package app.notch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Builds the small views of the settings sections that are made in code. */
public final class ViewHostFinder {
    private ViewHostFinder() {
    }

    public static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** A label in the theme's primary text colour; sizeSp is in sp. */
    public static TextView createLabel(Context context, String text, float sizeSp, boolean bold) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        label.setTypeface(label.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        try {
            if (attrs.hasValue(0)) {
                label.setTextColor(attrs.getColorStateList(0));
            }
        } finally {
            attrs.recycle();
        }
        return label;
    }

    /** One of several options sharing a row equally; ThemedTextLayout styles the selection. */
    public static TextView createOption(Context context, String text) {
        TextView option = createLabel(context, text, 13f, false);
        option.setGravity(Gravity.CENTER);
        option.setClickable(true);
        option.setFocusable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        int margin = dp(context, 4);
        params.setMargins(margin, margin, margin, margin);
        option.setLayoutParams(params);
        return option;
    }
}
