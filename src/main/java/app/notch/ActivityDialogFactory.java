package app.notch;

import android.app.Activity;
import android.content.Context;

public interface ActivityDialogFactory {
    /**
     * Two creation paths: one bound to an Activity, one that needs only a Context.
     */
    WindowMetricsInfo createActivityDialog(Activity activity, FractionProvider fractionProvider);

    WindowMetricsInfo createDialog(Context context, FractionProvider fractionProvider);
}
