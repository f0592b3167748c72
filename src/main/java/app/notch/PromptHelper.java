package app.notch;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.function.BooleanSupplier;

/** Shows a short message prompt over an activity page. */
public final class PromptHelper {
    private PromptHelper() {
    }

    /** Shows message in a dialog with one OK button, only while canShow says the activity may show it. */
    public static AlertDialog show(Activity activity, String message, BooleanSupplier canShow) {
        if (message == null || !canShow.getAsBoolean()) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
