package app.notch;

import android.view.View;

/** Installs an insets callback on a view; a null callback removes the current one. */
public abstract class InsetsListeners {
    public static void setInsetsListener(View view, WindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener == null ? null : new WindowInsetsApplier(view, listener));
    }
}
