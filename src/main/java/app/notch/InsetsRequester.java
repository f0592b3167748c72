package app.notch;

import android.view.View;

/** Asks a view to have the window insets dispatched to it again. */
public abstract class InsetsRequester {
    public static void requestInsets(View view) {
        view.requestApplyInsets();
    }
}
