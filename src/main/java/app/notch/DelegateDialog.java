package app.notch;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatDialog;

import com.telrevia.cook.R;

/**
 * AppCompat's dialog: content, title, menu and key handling all go through the AppCompat delegate
 * (AppCompatDialog.getDelegate()), created on first use.
 */
public abstract class DelegateDialog extends AppCompatDialog {

    public DelegateDialog(Context context, int themeResId) {
        // The theme is resolved here and again by AppCompatDialog for its delegate, so both get
        // the same id.
        super(context, resolveTheme(context, themeResId));
    }

    // A theme id of 0 falls back to the theme's dialogTheme attribute.
    private static int resolveTheme(Context context, int themeResId) {
        if (themeResId != 0) {
            return themeResId;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.dialogTheme, outValue, true);
        // If the attribute does not resolve, resourceId stays 0.
        return outValue.resourceId;
    }
}
