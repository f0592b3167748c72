package app.notch;

import android.view.HapticFeedbackConstants;
import android.view.View;

/** Gives the tap feedback of one view. */
public final class HapticUtil {
    public final View view;

    public HapticUtil(View view) {
        this.view = view;
    }

    public final void onTap() {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
