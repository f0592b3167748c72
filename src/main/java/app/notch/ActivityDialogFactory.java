/*
 * Builds a DialogHandle from an Activity or plain Context, each paired with a FractionProvider.
 */
package app.notch;

import android.app.Activity;
import android.content.Context;

public interface ActivityDialogFactory {
    DialogHandle createActivityDialog(Activity activity, FractionProvider fractionProvider);

    DialogHandle createDialog(Context context, FractionProvider fractionProvider);
}
